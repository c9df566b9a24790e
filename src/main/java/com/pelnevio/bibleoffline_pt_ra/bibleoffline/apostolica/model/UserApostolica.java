/*
 * Plain holder for one purchase record, with public mutable fields and no behavior.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model;

public class UserApostolica {
    public String orderId;
    public String packageName;
    public String productId;
    public long purchaseTime;
    public int purchaseState;
    public String purchaseToken;
    public boolean autoRenewing;
    public String tipo;
    public boolean ativado;
    public String tokenid;

    /**
     * The empty constructor lets an instance be created first and its public fields filled in
     * afterwards.
     */
    public UserApostolica() {
    }

    /**
     * Copies each argument into the field of the same name, in declaration order.
     */
    public UserApostolica(String orderId, String packageName, String productId, long purchaseTime, int purchaseState, String purchaseToken, boolean autoRenewing, String tipo, boolean ativado, String tokenid) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.autoRenewing = autoRenewing;
        this.tipo = tipo;
        this.ativado = ativado;
        this.tokenid = tokenid;
    }
}
