// Stand-in for Play Billing's ConsumeResponseListener: told how consuming a purchase token went.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
