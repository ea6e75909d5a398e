/*
 * Taps IAPActivity's buy button twice: first when the store's answer is not paid, then after
 * BillingService.answerNextPurchasePaid. Each time it checks the unlock flag on the application
 * and the status text, and after the paid tap also the button state. A new PurchaseManager at the
 * end checks that the purchase is found again.
 */
package com.melnerex.insectident.activity;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.melnerex.insectident.InsectIdent;
import com.melnerex.insectident.PurchaseManager;
import com.melnerex.insectident.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import billing.BillingService;

@RunWith(RobolectricTestRunner.class)
public class IAPActivityTest {

    @Test
    public void buyIsUnpaidUntilTheStoreAnswersPaid() {
        InsectIdent app = (InsectIdent) RuntimeEnvironment.getApplication();
        IAPActivity iap = Robolectric.buildActivity(IAPActivity.class).setup().get();
        TextView status = iap.findViewById(R.id.iap_status);

        // Without a paid answer prepared, the tap leaves the feature locked.
        iap.findViewById(R.id.iap_buy).performClick();
        assertFalse(app.isSpotsUnlocked());
        assertEquals(iap.getString(R.string.iap_not_completed), status.getText().toString());

        BillingService.answerNextPurchasePaid();
        iap.findViewById(R.id.iap_buy).performClick();
        assertTrue(app.isSpotsUnlocked());
        assertEquals(iap.getString(R.string.iap_unlocked), status.getText().toString());
        // The buy button is disabled once the feature is unlocked.
        assertFalse(iap.findViewById(R.id.iap_buy).isEnabled());
        // for good: a later start asks the store again
        assertTrue(new PurchaseManager(app).isPurchased());
    }
}
