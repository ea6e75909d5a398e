/*
 * Tests the five-use trial of the spots feature and the purchase that unlocks it. registerCall
 * counts one use and says whether it is allowed, the count survives onCreate, and showPurchaseFlow
 * starts IAPActivity only once the trial is spent. All tests share the one application object from
 * Robolectric, and within a test callCount carries over from call to call.
 */
package com.melnerex.insectident;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.melnerex.insectident.activity.IAPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import billing.BillingService;

@RunWith(RobolectricTestRunner.class)
public class SpotsTrialTest {
    private final InsectIdent app = (InsectIdent) RuntimeEnvironment.getApplication();

    @Test
    public void fiveFreeUsesKeptAcrossStarts() {
        // Uses one to four are all allowed.
        for (int use = 1; use <= 4; use++) assertTrue(app.registerCall());
        // Zeroing the field before onCreate shows that the 4 read back comes from stored state,
        // not from the field.
        app.callCount = 0;
        app.onCreate();
        assertEquals(4, app.callCount);
        assertTrue(app.hasMapAccess());
        // The fifth use is still allowed, and after it saveCallCountAndCheck reports the trial as
        // spent.
        assertTrue(app.registerCall());
        assertFalse(app.saveCallCountAndCheck());
        // A sixth use is refused and does not raise the count past 5.
        assertFalse(app.registerCall());
        assertEquals(5, app.callCount);
        assertFalse(app.hasMapAccess());
    }

    @Test
    public void purchaseOfferedOnceAfterTheTrial() {
        Activity main = Robolectric.buildActivity(Activity.class).get();
        app.showPurchaseFlow(main);
        // With callCount below 5, no screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());
        app.callCount = 5;
        app.showPurchaseFlow(main);
        // At the limit, the purchase screen is started once, and a second call starts nothing.
        assertEquals(IAPActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        app.showPurchaseFlow(main);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void onlyAPaidPurchaseUnlocksAfterTheTrial() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        app.callCount = 5;
        // Without a paid answer from BillingService, buy returns false and the feature stays
        // locked.
        assertFalse(app.getPurchaseManager().buy(activity));
        assertFalse(app.registerCall());
        // Only the next purchase is answered as paid.
        BillingService.answerNextPurchasePaid();
        assertTrue(app.getPurchaseManager().buy(activity));
        assertTrue(app.registerCall());
        assertTrue(app.hasMapAccess());
        // Unlocking gives access without counting more uses: the count stays at 5.
        assertEquals(5, app.callCount);
    }
}
