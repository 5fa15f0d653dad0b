package com.zenrimex.cyvabex.billing.util;

/**
 * The outcome of a billing call: the store's response code and a message for logs. Code 0 is
 * success.
 */
public final class BillingResult {

    public final int responseCode;
    public final String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return responseCode == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (" + responseCode + ")";
    }
}
