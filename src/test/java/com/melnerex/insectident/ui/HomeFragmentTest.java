/*
 * Exercises the home screen's bubbles on MainActivity. Some bubbles open a choice dialog whose
 * buttons start the photo chooser or the camera screen with a KIND extra; others start the wiki or
 * gallery directly. A touch locks further touches, and the tests release the lock by pausing and
 * resuming the activity or by cancelling the dialog. The touch helper goes through the bubble
 * layout, which the last test bypasses on purpose.
 */
package com.melnerex.insectident.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.melnerex.insectident.R;
import com.melnerex.insectident.activity.GalleryActivity;
import com.melnerex.insectident.activity.MainActivity;
import com.melnerex.insectident.activity.RecognizeCameraActivity;
import com.melnerex.insectident.activity.RecognizePhotoChooserActivity;
import com.melnerex.insectident.activity.WikiActivity;
import com.melnerex.insectident.bubble.BubbleLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BubbleLayout bubbles;

    @Before
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        bubbles = activity.findViewById(R.id.bubble_layout);
    }

    /** A tap on the bubble, through the home layout as the screen delivers it. */
    private void touch(int bubble) {
        // Coordinates are the child's centre in the layout's own space, worked out from its edges.
        View v = bubbles.getChildAt(bubble);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and UP share one time stamp and one point, as a tap does.
            bubbles.dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                    (v.getLeft() + v.getRight()) / 2f, (v.getTop() + v.getBottom()) / 2f, 0));
        }
        // Idles so any dialog or started activity the tap triggers is in place before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back on the home screen from the one a touch started, as the user comes back. */
    private Intent choose(int bubble, int button) {
        // Pausing and resuming first stands for returning to home, which a new touch is expected
        // to need after the previous one.
        controller.pause().resume();
        touch(bubble);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each call consumes the started intent, so the next call sees only newer ones.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bubblesOpenTheirScreens() {
        // Bubble 0's positive button opens the photo chooser for butterflies.
        Intent gallery = choose(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(RecognizePhotoChooserActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("BUTTERFLY", gallery.getStringExtra("KIND"));
        // Bubble 3's negative button opens the camera for spiders, and bubble 4's does the same
        // for others.
        Intent camera = choose(3, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(RecognizeCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("SPIDER", camera.getStringExtra("KIND"));
        assertEquals("OTHERS", choose(4, DialogInterface.BUTTON_NEGATIVE).getStringExtra("KIND"));

        controller.pause().resume();
        // Bubbles 1 and 5 start their screens without a dialog.
        touch(1);
        assertEquals(WikiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume();
        touch(5);
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aQuickDoubleTapOnTheWikiBubbleStartsItOnce() {
        // There is no pause and resume between the taps, so the second tap meets the lock.
        touch(1);
        touch(1);
        assertEquals(WikiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // null here means the second tap started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void touchesWhileLockedDoNothingUntilTheDialogIsCancelled() {
        View bubble = bubbles.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // straight to the bubble, so the layout does not clear the lock
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Dialog first = ShadowDialog.getLatestDialog();
        // The repeated DOWN shows no new dialog, and bubble 5 starts nothing while the lock holds.
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertSame(first, ShadowDialog.getLatestDialog());
        bubbles.getChildAt(5).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Cancelling the dialog and idling releases the lock, so the next DOWN opens a new dialog.
        first.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }
}
