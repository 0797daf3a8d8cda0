/*
 * Holds the entry point for the pack purchase dialog. It takes a context, a checkout wrapper and
 * the pack's SKU, and the private constructor keeps the class from being instantiated.
 */
package com.taldavan.ui;

import android.content.Context;

import com.taldavan.application.ActivityCheckoutWrapper;
import com.taldavan.model.PackSku;

public final class AuxDialogsBuy {

    private AuxDialogsBuy() {
    }

    public static void showBuyDialog(final Context context, final ActivityCheckoutWrapper checkoutWrapper, final PackSku packSku) {
    }

}
