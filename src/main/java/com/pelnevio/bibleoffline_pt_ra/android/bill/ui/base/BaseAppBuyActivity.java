package com.pelnevio.bibleoffline_pt_ra.android.bill.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.PurchasePassportActivity;

/**
 * A screen that sends the user to the purchase screen of the no-ads item; the outcome comes back
 * to onActivityResult under {@link #PURCHASE_REQUEST}.
 */
public abstract class BaseAppBuyActivity extends Activity {

    public static final int PURCHASE_REQUEST = 2012;

    private final Navigator navigator = new Navigator();

    protected void displayMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    protected Navigator navigator() {
        return navigator;
    }

    /**
     * Opens the screens this one leads to.
     */
    public class Navigator {

        public void startPurchaseForResult() {
            startActivityForResult(new Intent(BaseAppBuyActivity.this, PurchasePassportActivity.class),
                    PURCHASE_REQUEST);
        }
    }
}
