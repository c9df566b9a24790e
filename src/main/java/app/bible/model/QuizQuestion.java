/*
 * Holds a question's alternativa, pergunta, rcerta, explicacao and perguntaNumero as strings, so
 * the question number is kept as text rather than as an int.
 */
package app.bible.model;

public class QuizQuestion {

    public String alternativa;
    public String pergunta;
    public String rcerta;
    public String explicacao;
    public String perguntaNumero;

    // Class constructor
    public QuizQuestion() {
    }

    public QuizQuestion(String alternativa, String pergunta, String rcerta, String explicacao, String perguntaNumero) {
        this.alternativa = alternativa;
        this.pergunta = pergunta;
        this.rcerta = rcerta;
        this.explicacao = explicacao;
        this.perguntaNumero = perguntaNumero;
    }

}
