/*
 * Holds one reading entry as acap, alivro, aver and tipo, three String-to-String maps for link,
 * titulo and texto, two boxed integers aatimen and aatimep, and a key.
 */
package app.bible.model;

import java.util.Map;

public class ReadingItem {
    public Integer acap;
    public String alivro;
    public Integer aver;
    public String tipo;
    public Map<String, String> link;
    public Map<String, String> titulo;
    public Map<String, String> texto;
    public Integer aatimen;
    public Integer aatimep;
    public String key;

    // Class constructor
    public ReadingItem() {
    }

    /**
     * The three maps are stored by reference, so later changes to the caller's maps show through
     * this item. Under the empty constructor every boxed field stays null.
     */
    public ReadingItem(Integer acap, String alivro, Integer aver, String tipo, Map<String, String> link, Map<String, String> titulo, Map<String, String> texto, Integer aatimen, Integer aatimep, String key) {
        this.acap = acap;
        this.alivro = alivro;
        this.aver = aver;
        this.tipo = tipo;
        this.link = link;
        this.titulo = titulo;
        this.texto = texto;
        this.aatimen = aatimen;
        this.aatimep = aatimep;
        this.key = key;
    }
}
