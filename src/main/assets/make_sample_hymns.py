#!/usr/bin/env python3
"""Writes the sample hymnals asset that app/database/DatabaseHelper unpacks: a gzip'd SQLite file
with one table per hymnal code the app knows (hc, cc, nc, hcc, ccb, adv), columns id, titulo, texto
(one row per hymn; the lines of the hymn in texto). Text: a few stanzas of public-domain hymns.
Run from anywhere: python3 src/main/assets/make_sample_hymns.py"""
import gzip, os, sqlite3, tempfile

HERE = os.path.dirname(os.path.abspath(__file__))

HYMNS = [
    ("Castelo forte",
     "Castelo forte é nosso Deus,\nEspada e bom escudo;\nCom seu poder defende os seus\nEm todo o transe agudo."),
    ("Santo! Santo! Santo!",
     "Santo! Santo! Santo! Deus onipotente!\nCedo de manhã cantaremos teu louvor."),
    ("Doxologia",
     "A Deus, supremo Benfeitor,\nAnjos e homens deem louvor;\nA Deus o Filho, a Deus o Pai,\nA Deus Espírito, glória dai."),
]
TABLES = ["hc", "cc", "nc", "hcc", "ccb", "adv"]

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
