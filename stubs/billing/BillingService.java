// Stand-in for the app store's billing service. It charges nothing and answers every purchase unpaid; only a
// test's own call to answerNextPurchasePaid() makes the next purchase answer paid. A purchase it reports paid
// stays on its records (its own preferences file), as the store keeps it.
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class BillingService {
    private static boolean answerPaid;
    private final SharedPreferences purchases;

    public BillingService(Context context) {
        purchases = context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
    }

    /** For tests only. */
    public static void answerNextPurchasePaid() {
        answerPaid = true;
    }

    /** Runs the purchase of the product; true when it was paid. */
    public boolean purchase(Activity activity, String productId) {
        boolean paid = answerPaid;
        answerPaid = false;
        if (paid) {
            purchases.edit().putBoolean(productId, true).apply();
        }
        return paid;
    }

    public boolean isPurchased(String productId) {
        return purchases.getBoolean(productId, false);
    }
}
