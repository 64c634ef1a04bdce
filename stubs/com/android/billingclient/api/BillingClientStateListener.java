package com.android.billingclient.api;

/**
 * Stand-in for the Play billing client's BillingClientStateListener.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
