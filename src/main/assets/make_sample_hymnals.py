#!/usr/bin/env python3
"""Writes the sample hymnal asset that app/database/DatabaseHelper unpacks: a gzip'd SQLite file with
one table per hymnal the app knows (cc, hc, nc, hcc, ccb, adv), each (id, titulo, texto), one row per
hymn with ids from 1. Text: psalms of the Almeida translation (revista e corrigida, 1898, public
domain) standing in for the hymns. Run from anywhere: python3 src/main/assets/make_sample_hymnals.py"""
import gzip, os, sqlite3, tempfile

HERE = os.path.dirname(os.path.abspath(__file__))

HYMNS = [
    ("O Senhor é o meu pastor",
     "O Senhor é o meu pastor, nada me faltará.\n"
     "Deitar-me faz em verdes pastos, guia-me mansamente a águas tranquilas.\n"
     "Refrigera a minha alma; guia-me pelas veredas da justiça, por amor do seu nome."),
    ("Louvai ao Senhor, todas as nações",
     "Louvai ao Senhor todas as nações, louvai-o todos os povos.\n"
     "Porque a sua benignidade é grande para conosco, e a verdade do Senhor dura para sempre. Louvai ao Senhor."),
    ("Celebrai com júbilo ao Senhor",
     "Celebrai com júbilo ao Senhor, todos os moradores da terra.\n"
     "Servi ao Senhor com alegria; e entrai diante dele com canto.\n"
     "Entrai pelas portas dele com louvor, e em seus átrios com hinos; louvai-o, e bendizei o seu nome."),
]
TABLES = ["cc", "hc", "nc", "hcc", "ccb", "adv"]

fd, tmp = tempfile.mkstemp(suffix=".db")
os.close(fd)
os.remove(tmp)
db = sqlite3.connect(tmp)
db.execute("CREATE TABLE android_metadata (locale TEXT)")
db.execute("INSERT INTO android_metadata VALUES (?)", ("pt_BR",))
for table in TABLES:
    db.execute("CREATE TABLE %s (id INTEGER PRIMARY KEY, titulo TEXT, texto TEXT)" % table)
    for number, (title, text) in enumerate(HYMNS, 1):
        db.execute("INSERT INTO %s (id, titulo, texto) VALUES (?,?,?)" % table, (number, title, text))
db.execute("PRAGMA user_version = 1")
db.commit()
db.close()
with open(tmp, "rb") as src, gzip.GzipFile(os.path.join(HERE, "hinarios.jpg"), "wb", mtime=0) as dst:
    dst.write(src.read())
os.remove(tmp)
