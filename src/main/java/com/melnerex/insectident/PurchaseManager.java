package com.melnerex.insectident;

import android.app.Activity;
import android.content.Context;

import billing.BillingService;

/**
 * The app's side of the store's billing service, for its one product: the spots map.
 */
public class PurchaseManager {

    public static final String SPOTS = "spots_unlock";

    private final BillingService billing;
    private boolean purchased;

    public PurchaseManager(Context context) {
        billing = new BillingService(context);
        purchased = billing.isPurchased(SPOTS);
    }

    /** Asks the store again on each visit, so a purchase it reports shows here. */
    public void recordVisit(Activity activity) {
        purchased = billing.isPurchased(SPOTS);
    }

    /** True once the store has reported the purchase paid. */
    public boolean isPurchased() {
        return purchased;
    }

    /** Runs the store's purchase; true when spots are bought. */
    public boolean buy(Activity activity) {
        purchased = billing.purchase(activity, SPOTS) || purchased;
        return purchased;
    }
}
