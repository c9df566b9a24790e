/*
 * Holds a video entry: texto, vtexto, a video string, vlivro and vver as strings, and vcap as a
 * boxed Integer that stays null under the empty constructor.
 */
package app.bible.model;

public class VideoItem2 {

    public String texto;
    public String vtexto;
    public String video;
    public String vlivro;
    public String vver;
    public Integer vcap;

    // Class constructor
    public VideoItem2() {
    }

    public VideoItem2(String texto, String vtexto, String video, String vlivro, String vver, Integer vcap) {
        this.texto = texto;
        this.vtexto = vtexto;
        this.video = video;
        this.vlivro = vlivro;
        this.vver = vver;
        this.vcap = vcap;
    }
}
