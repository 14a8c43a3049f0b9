/*
 * Pairs a service response code with a readable message. Success means exactly RESPONSE_OK, and
 * toString renders as "message (response N)".
 */
package com.talbetra.work_indefinite.billing;

/**
 * The store's answer to one billing request, and what it means.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (response " + response + ")";
    }
}
