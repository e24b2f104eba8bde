// Stand-in for the Viva Wallet payment library: called once a payment is taken.
package com.example.vivawalletsample;

public interface OnPaymentCompletedListener {

    void onPaymentSuccess();
}
