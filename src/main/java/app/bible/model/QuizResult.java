/*
 * Holds a quiz result: foto, id, subtitulo, titulo and perguntalast strings, plus two double
 * scores, pontuacaop and pontuacaopT.
 */
package app.bible.model;

public class QuizResult {

    public String foto;
    public String id;
    public String subtitulo;
    public String titulo;
    public String perguntalast;
    public double pontuacaop;
    public double pontuacaopT;

    // Class constructor
    public QuizResult() {
    }

    /**
     * Both scores are doubles, so fractional points are kept. The empty constructor leaves them at
     * 0.0 and the strings null.
     */
    public QuizResult(String foto, String id, String subtitulo, String titulo, String perguntalast, double pontuacaop, double pontuacaopT) {
        this.foto = foto;
        this.id = id;
        this.subtitulo = subtitulo;
        this.titulo = titulo;
        this.perguntalast = perguntalast;
        this.pontuacaop = pontuacaop;
        this.pontuacaopT = pontuacaopT;
    }

}
