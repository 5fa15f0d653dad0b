/*
 * Checked exception that packs a response code and message into a BillingResult kept in result,
 * and passes that result's message on as the exception message.
 */
package com.zenrimex.cyvabex.billing.util;

public final class BillingException extends Exception {

    BillingResult result;

    private BillingException(BillingResult r, Exception cause) {
        // Taking the message from the result keeps getMessage equal to the stored result's
        // message.
        super(r.message, cause);
        result = r;
    }

    private BillingException(BillingResult r) {
        this(r, null);
    }

    public BillingException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public BillingException(int response, String msg, Exception cause) {
        this(new BillingResult(response, msg), cause);
    }
}
