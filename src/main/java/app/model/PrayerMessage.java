/*
 * Plain data record for a prayer entry, shaped for Firebase Realtime Database mapping: public
 * fields, a no-argument constructor for reading snapshots, and a full constructor for building one
 * to write.
 */
package app.model;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Lets stored records carry keys with no matching field without failing the mapping.
 */
@IgnoreExtraProperties
public class PrayerMessage {
    public String oracao;
    public String emailfrom;
    public String nome;
    public long data;
    public boolean lida;
    public boolean notificacao;
    public String tokenid;

    public PrayerMessage() {

    }

    public PrayerMessage(String oracao, String emailfrom, String nome, long data, boolean lida, String tokenid, boolean notificacao) {
        this.oracao = oracao;
        this.data = data;
        this.emailfrom = emailfrom;
        this.nome = nome;
        this.lida = lida;
        this.tokenid = tokenid;
        this.notificacao = notificacao;
    }

}
