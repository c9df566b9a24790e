/*
 * Holds one event's nome, desc, uid, endereco, start and end values as longs, place name and id,
 * image URL and a boxed freq.
 */
package app.bible.model;

public class Event {

    public String nome;
    public String desc;
    public String uid;
    public String endereco;
    public long dataini;
    public long datafim;
    public String place_name;
    public String place_id;
    public String url_image;
    public Integer freq;

    // Class constructor
    public Event() {
    }

    /**
     * The arguments are not in field order: url_image comes before place_id here. Callers must
     * pass those two in this order, or the two strings are silently swapped.
     */
    public Event(String nome, String desc, String uid, String endereco, long dataini, long datafim, String place_name, String url_image, String place_id, Integer freq) {
        this.nome = nome;
        this.desc = desc;
        this.uid = uid;
        this.endereco = endereco;
        this.dataini = dataini;
        this.datafim = datafim;
        this.place_name = place_name;
        this.place_id = place_id;
        this.url_image = url_image;
        this.freq = freq;
    }

}
