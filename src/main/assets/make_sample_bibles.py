#!/usr/bin/env python3
"""Writes the two sample Bible assets that app/database/BibleDbHelper unpacks: gzip'd SQLite files
with the tables and columns the app's SQL reads (bible, titulos, introducao, prefacio).
Text: a few public-domain chapters (Almeida, revista e corrigida, 1898; King James Version).
Run from anywhere: python3 src/main/assets/make_sample_bibles.py"""
import gzip, os, sqlite3, tempfile

HERE = os.path.dirname(os.path.abspath(__file__))

PT = {
    ("01O", 1): ["No princípio criou Deus os céus e a terra.",
                 "E a terra era sem forma e vazia; e havia trevas sobre a face do abismo; e o Espírito de Deus se movia sobre a face das águas.",
                 "E disse Deus: Haja luz; e houve luz.",
                 "E viu Deus que era boa a luz; e fez Deus separação entre a luz e as trevas.",
                 "E Deus chamou à luz Dia; e às trevas chamou Noite. E foi a tarde e a manhã, o dia primeiro."],
    ("01O", 2): ["Assim os céus, e a terra e todo o seu exército foram acabados.",
                 "E havendo Deus acabado no dia sétimo a sua obra, que tinha feito, descansou no sétimo dia de toda a sua obra, que tinha feito."],
    ("19O", 23): ["O Senhor é o meu pastor, nada me faltará.",
                  "Deitar-me faz em verdes pastos, guia-me mansamente a águas tranquilas.",
                  "Refrigera a minha alma; guia-me pelas veredas da justiça, por amor do seu nome."],
    ("40N", 1): ["Livro da geração de Jesus Cristo, filho de Davi, filho de Abraão."],
    ("43N", 3): ["E havia entre os fariseus um homem chamado Nicodemos, príncipe dos judeus.",
                 "<J>Porque Deus amou o mundo de tal maneira que deu o seu Filho unigênito, para que todo aquele que nele crê não pereça, mas tenha a vida eterna.</J>"],
    ("66N", 22): ["E mostrou-me o rio puro da água da vida, claro como cristal, que procedia do trono de Deus e do Cordeiro."],
}
EN = {
    ("01O", 1): ["In the beginning God created the heaven and the earth.",
                 "And the earth was without form, and void; and darkness was upon the face of the deep. And the Spirit of God moved upon the face of the waters.",
                 "And God said, Let there be light: and there was light.",
                 "And God saw the light, that it was good: and God divided the light from the darkness.",
                 "And God called the light Day, and the darkness he called Night. And the evening and the morning were the first day."],
    ("01O", 2): ["Thus the heavens and the earth were finished, and all the host of them.",
                 "And on the seventh day God ended his work which he had made; and he rested on the seventh day from all his work which he had made."],
    ("19O", 23): ["The LORD is my shepherd; I shall not want.",
                  "He maketh me to lie down in green pastures: he leadeth me beside the still waters.",
                  "He restoreth my soul: he leadeth me in the paths of righteousness for his name's sake."],
    ("40N", 1): ["The book of the generation of Jesus Christ, the son of David, the son of Abraham."],
    ("43N", 3): ["There was a man of the Pharisees, named Nicodemus, a ruler of the Jews:",
                 "<J>For God so loved the world, that he gave his only begotten Son, that whosoever believeth in him should not perish, but have everlasting life.</J>"],
    ("66N", 22): ["And he shewed me a pure river of water of life, clear as crystal, proceeding out of the throne of God and of the Lamb."],
}
EXTRA = {  # titles, book introduction, preface
    "pt": ("A criação", "Gênesis é o livro das origens.", "Texto de exemplo, em domínio público."),
    "en": ("The creation", "Genesis is the book of beginnings.", "Sample text, in the public domain."),
}


def write(name, chapters, lang):
    fd, tmp = tempfile.mkstemp(suffix=".db")
    os.close(fd)
    os.remove(tmp)
    db = sqlite3.connect(tmp)
    db.executescript("""
        CREATE TABLE android_metadata (locale TEXT);
        CREATE TABLE bible (capitulo INTEGER, _id INTEGER PRIMARY KEY, livro TEXT, texto TEXT, versiculo INTEGER);
        CREATE TABLE titulos (livro TEXT, capitulo INTEGER, versiculo INTEGER, texto TEXT, textoadd TEXT);
        CREATE TABLE introducao (livro TEXT, texto TEXT);
        CREATE TABLE prefacio (texto TEXT);
        PRAGMA user_version = 1;""")
    db.execute("INSERT INTO android_metadata VALUES (?)", ("pt_BR" if lang == "pt" else "en_US",))
    for (book, chapter), verses in chapters.items():
        for number, text in enumerate(verses, 1):
            db.execute("INSERT INTO bible (capitulo, livro, texto, versiculo) VALUES (?,?,?,?)",
                       (chapter, book, text, number))
    title, intro, preface = EXTRA[lang]
    db.execute("INSERT INTO titulos VALUES (?,?,?,?,?)", ("01O", 1, 1, title, ""))
    db.execute("INSERT INTO introducao VALUES (?,?)", ("01O", intro))
    db.execute("INSERT INTO prefacio VALUES (?)", (preface,))
    db.commit()
    db.close()
    with open(tmp, "rb") as src, gzip.GzipFile(os.path.join(HERE, name), "wb", mtime=0) as dst:
        dst.write(src.read())
    os.remove(tmp)


write("bible_pt_ra.jpg", PT, "pt")
write("kjv_apocrypha.jpg", EN, "en")
