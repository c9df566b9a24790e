/*
 * Holds one quiz entry: four option strings a to d, explicacao, rcerta, titulo and perguntaid, all
 * as strings.
 */
package app.bible.model;

public class QuizOption {

    public String a;
    public String b;
    public String c;
    public String d;
    public String explicacao;
    public String rcerta;
    public String titulo;
    public String perguntaid;

    public QuizOption() {
    }

    /**
     * The parameters match the field order one to one. The empty constructor leaves every field
     * null.
     */
    public QuizOption(String a, String b, String c, String d, String explicacao, String rcerta, String titulo, String perguntaid) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.explicacao = explicacao;
        this.rcerta = rcerta;
        this.titulo = titulo;
        this.perguntaid = perguntaid;
    }

}
