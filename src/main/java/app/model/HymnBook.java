package app.model;

import java.util.List;

/**
 * One hymn book of the hymns JSON: its songs, each with title and lyrics.
 */
public class HymnBook {

    public List<Song> musicas;

    public static class Song {
        public String titulo;
        public String letra;
    }
}
