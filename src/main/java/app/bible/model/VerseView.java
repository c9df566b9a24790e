package app.bible.model;

import android.graphics.Typeface;
import android.text.Spanned;
import android.widget.LinearLayout;

public class VerseView {

    public String capitulo;
    public String versiculo;
    public String livro;
    public String texto;
    public String rver;
    public String textoadd;
    public Float fonte;
    public Typeface tyfontes;
    public Integer modo;
    public String cores;
    public String anotacoes;
    public String titulo;
    public Boolean copyright;
    public Boolean readchapter;
    public Integer cap;
    public String linguaBan;
    public String readkey;
    public String readtotalkey;
    public Boolean read;
    public Boolean nvt;
    public String noti;
    public String note;
    public Integer notc;
    public int visibilidade;
    public int audiobar;
    /**
     * tup holds a live LinearLayout, so a VerseView keeps that view, and the Context it
     * references, reachable for as long as the VerseView is kept.
     */
    public LinearLayout tup;
    public boolean personagens;
    public boolean ofertas;
    public boolean estudos;
    public String aponote;
    public Boolean publicidade;
    public Boolean audiocopy;
    /**
     * corAccent, getBookmarkBack and getTextColor are plain int fields despite the get prefix.
     * They hold whatever ints the caller passes.
     */
    public int corAccent;
    public int getBookmarkBack;
    public int getTextColor;
    public Spanned textoHTML;
    public Spanned notiHTML;

    /**
     * The first two parameters are versiculo then capitulo, the reverse of the field order, so
     * swapping them at a call site silently exchanges the two values. publicidade and audiocopy
     * arrive as primitive booleans and are boxed, so a constructed view never holds null there.
     */
    public VerseView(String versiculo, String capitulo, String livro, String texto, String rver, String textoadd,
                     Float fonte, Typeface tyfontes, Integer modo, String cores, String anotacoes,
                     String titulo, Boolean copyright, Boolean readchapter, Integer cap, String linguaBan,
                     String readkey, String readtotalkey, Boolean read, Boolean nvt, String noti,
                     String note, Integer notc, int visibilidade, int audiobar, LinearLayout tup,
                     boolean personagens, boolean ofertas, boolean estudos, String aponote,
                     boolean publicidade, boolean audiocopy, int corAccent, int getBookmarkBack, int getTextColor,
                     Spanned textoHTML, Spanned notiHTML) {
        this.capitulo = capitulo;
        this.versiculo = versiculo;
        this.livro = livro;
        this.texto = texto;
        this.rver = rver;
        this.textoadd = textoadd;
        this.fonte = fonte;
        this.tyfontes = tyfontes;
        this.modo = modo;
        this.cores = cores;
        this.anotacoes = anotacoes;
        this.titulo = titulo;
        this.copyright = copyright;
        this.readchapter = readchapter;
        this.cap = cap;
        this.linguaBan = linguaBan;
        this.readkey = readkey;
        this.readtotalkey = readtotalkey;
        this.read = read;
        this.nvt = nvt;
        this.noti = noti;
        this.note = note;
        this.notc = notc;
        this.visibilidade = visibilidade;
        this.audiobar = audiobar;
        this.tup = tup;
        this.personagens = personagens;
        this.ofertas = ofertas;
        this.estudos = estudos;
        this.aponote = aponote;
        this.publicidade = publicidade;
        this.audiocopy = audiocopy;
        this.corAccent = corAccent;
        this.getBookmarkBack = getBookmarkBack;
        this.getTextColor = getTextColor;
        this.textoHTML = textoHTML;
        this.notiHTML = notiHTML;
    }

    /**
     * Leaves every reference field null and every int or boolean field at 0 or false, so callers
     * fill the fields directly afterwards.
     */
    public VerseView() {

    }
}
