/*
 * Plain holder for a purchase record, with public mutable fields and no behavior; identifiers and
 * the millisecond-named times are kept as long values.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model;

public class UserApostolicaIOS {
    public String tipo;
    public boolean ativado;
    public String tokenid;
    public long expirationDateMs;
    public boolean is_in_intro_offer_period;
    public boolean is_trial_period;
    public long original_purchase_date_ms;
    public long original_transaction_id;
    public long purchase_date_ms;
    public long transaction_id;
    public long web_order_line_item_id;

    /**
     * The empty constructor lets an instance be created first and its public fields set
     * afterwards.
     */
    public UserApostolicaIOS() {
    }

    /**
     * Takes all eleven fields in declaration order and copies each argument into its namesake
     * field; swapping two of the six long arguments still compiles because they share a type.
     */
    public UserApostolicaIOS(String tipo, boolean ativado, String tokenid, long expirationDateMs, boolean is_in_intro_offer_period, boolean is_trial_period, long original_purchase_date_ms, long original_transaction_id, long purchase_date_ms, long transaction_id, long web_order_line_item_id) {
        this.tipo = tipo;
        this.ativado = ativado;
        this.tokenid = tokenid;
        this.expirationDateMs = expirationDateMs;
        this.is_in_intro_offer_period = is_in_intro_offer_period;
        this.is_trial_period = is_trial_period;
        this.original_purchase_date_ms = original_purchase_date_ms;
        this.original_transaction_id = original_transaction_id;
        this.purchase_date_ms = purchase_date_ms;
        this.transaction_id = transaction_id;
        this.web_order_line_item_id = web_order_line_item_id;
    }
}
