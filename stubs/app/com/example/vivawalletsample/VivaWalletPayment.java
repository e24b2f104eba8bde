// Stand-in for the Viva Wallet payment service, which is not rebuilt here: it takes no payment, so it
// answers unpaid and calls no listener. Only a test's own call of setPaidForTests makes it pay.
package com.example.vivawalletsample;

import android.app.Dialog;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public class VivaWalletPayment {

    private static boolean paid;
    private static double requestedAmount;

    public static void initPaymentFlow(FragmentManager fragmentManager, double amount, String email,
                                       ArrayList<String> items, Dialog dialog, OnPaymentCompletedListener listener) {
        requestedAmount = amount;
        if (paid) {
            listener.onPaymentSuccess();
        }
    }

    /** For tests only. */
    public static void setPaidForTests(boolean paidForTests) {
        paid = paidForTests;
    }

    /** The amount of the last payment flow, in pence. */
    public static double getRequestedAmount() {
        return requestedAmount;
    }
}
