/*
 * Billing placeholder: the constructor and initBilling do nothing, and getInstance always returns
 * null.
 */
package com.taldavan.application;

import android.content.Context;

/**
 * Empty billing data stub
 */
public class BillingData {

    public static BillingData getInstance() {
        return null;
    }

    public BillingData(Context context) {
    }

    void initBilling() {

    }
}
