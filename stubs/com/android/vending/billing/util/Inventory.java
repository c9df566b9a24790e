// Stand-in for com.android.vending.billing.util.Inventory (the legacy in-app billing v3 helper): the purchases owned, by SKU (none: the
// stand-in store owns nothing).
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) { return purchases.get(sku); }
}
