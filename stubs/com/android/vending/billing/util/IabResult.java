// Stand-in for com.android.vending.billing.util.IabResult (the legacy in-app billing v3 helper, not served by any registry):
// the outcome of an in-app billing operation.
package com.android.vending.billing.util;

public class IabResult {
    /** BILLING_RESPONSE_RESULT_OK of in-app billing v3. */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() { return response; }

    public String getMessage() { return message; }

    public boolean isSuccess() { return response == BILLING_RESPONSE_RESULT_OK; }

    public boolean isFailure() { return !isSuccess(); }

    @Override public String toString() { return "IabResult: " + message; }
}
