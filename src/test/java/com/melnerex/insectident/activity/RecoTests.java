package com.melnerex.insectident.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnerex.insectident.R;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.tallera.HistoryDbHelper;

/** Steps shared by the recognition screens' tests. */
class RecoTests {
    /** "name percent" of each card, once the background work has shown one (at most 10 s). */
    static List<String> cards(RecyclerView list) throws InterruptedException {
        for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            cards.add(((TextView) card.findViewById(R.id.menu_reco)).getText() + " "
                    + ((TextView) card.findViewById(R.id.menu_proba)).getText());
        }
        return cards;
    }

    static void assertOnlyCard(RecyclerView list, String name) throws InterruptedException {
        List<String> cards = cards(list);
        assertEquals(1, cards.size());
        assertTrue(cards.get(0), cards.get(0).matches(name + " (9\\d|100)%"));
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, action == MotionEvent.ACTION_DOWN ? 0 : 50, action, x, y, 0));
    }

    /** Taps the only card, name at 90% or more, and checks the history row it saves and the detail it opens. */
    static void tapOnlyCard(FragmentActivity activity, RecyclerView list, String name) throws InterruptedException {
        assertOnlyCard(list, name);
        tapCard(activity, list, 0, name);
    }

    /** Taps the card at the position, named so, and checks the history row it saves and the detail it opens. */
    static void tapCard(FragmentActivity activity, RecyclerView list, int position, String name) {
        View card = list.getChildAt(position);
        touch(list, MotionEvent.ACTION_DOWN, card.getLeft() + 9, card.getTop() + 9);
        touch(list, MotionEvent.ACTION_UP, card.getLeft() + 9, card.getTop() + 9);
        ShadowLooper.idleMainLooper();
        try (Cursor c = new HistoryDbHelper(activity).getReadableDatabase().rawQuery(
                "select name, date, latitude, longitude, photo from history_table where name = ?", new String[] {name})) {
            assertTrue(c.moveToFirst());
            assertEquals(name, c.getString(0));
            assertTrue(c.getString(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
            assertEquals("0.0 0.0", c.getDouble(2) + " " + c.getDouble(3));
            assertEquals((byte) 0xD8, c.getBlob(4)[1]);
            assertEquals(1, c.getCount());
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(name).isAdded());
    }

    /** Closes the screen; its progress bar then stands still. */
    static void assertProgressStopsOnDestroy(ActivityController<?> screen) throws InterruptedException {
        ProgressBar bar = screen.get().findViewById(R.id.detected_progressbar);
        screen.pause().stop().destroy();
        Thread.sleep(50);
        int progress = bar.getProgress();
        Thread.sleep(300);
        assertEquals(progress, bar.getProgress());
    }

    /** A PNG file of the given colours side by side, 16x16 pixels each. */
    static File png(File dir, String name, int... colours) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16 * colours.length, 16, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < 16; y++) bitmap.setPixel(x, y, 0xFF000000 | colours[x / 16]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Files.write(new File(dir, name).toPath(), out.toByteArray()).toFile();
    }
}
