/*
 * Holds one card's caption, comment, imagem, link and tipo strings as public fields with plain
 * getters. The empty constructor leaves every field null, and the five-argument constructor sets
 * each field from the argument of the same name.
 */
package app.bible.model;

public class CardItem2 {

    public String caption;
    public String comment;
    public String imagem;
    public String link;
    public String tipo;

    // Class constructor
    public CardItem2() {
    }

    public String getCaption() {
        return caption;
    }

    public String getComment() {
        return comment;
    }

    public String getImagem() {
        return imagem;
    }

    public String getLink() {
        return link;
    }

    public String getTipo() {
        return tipo;
    }

    public CardItem2(String caption, String comment, String imagem, String link, String tipo) {
        this.caption = caption;
        this.comment = comment;
        this.imagem = imagem;
        this.link = link;
        this.tipo = tipo;
    }

}
