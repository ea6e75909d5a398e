/*
 * Checks the insect wiki list: its rows, the search filter and the detail page a tapped row opens.
 * search and tap are public helpers that drive the real toolbar SearchView and touch dispatch.
 * search then forces a layout, so rows exist as child views that text can read. Each test reuses
 * one activity across several searches, so every filter must start from the full list.
 */
package com.melnerex.insectident.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melnerex.insectident.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.InsectDetailFragment;

@RunWith(RobolectricTestRunner.class)
public class WikiActivityTest {

    /** Opens the wiki and types query into its search field; returns the list. */
    public static RecyclerView search(WikiActivity activity, String query) {
        // Runs queued main-thread work so the toolbar menu with the search item exists.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // false changes the query text without submitting it.
        searchView.setQuery(query, false);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A RecyclerView creates no child rows until it is measured and laid out; 320x2000 gives
        // it an exact size to fill.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list;
    }

    /** Taps the list's row i as a finger would. */
    public static void tap(RecyclerView list, int i) {
        View row = list.getChildAt(i);
        // Aims at the row's centre in the list's coordinates.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // An UP 50 ms after the DOWN at the same point completes a click; idling then runs the
        // handlers it posted.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int i, int id) {
        // i is a child index of the laid-out list, not an adapter position.
        return ((TextView) ((RecyclerView) root).getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void listsAllInsectsFiltersAndOpensDetail() {
        WikiActivity activity = Robolectric.buildActivity(WikiActivity.class).setup().get();
        RecyclerView list = search(activity, "");
        // 8 insects of the database and 3 species only the label files name, sorted by name
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("aglais io", text(list, 0, R.id.menu));
        // A species without an English name shows Unknown, with no space after the colon, unlike
        // the named ones.
        assertEquals("English name:Unknown", text(list, 0, R.id.menu_lang_nat));
        assertEquals("English name: Western honey bee", text(list, 1, R.id.menu_lang_nat));

        list = search(activity, "A");
        // Four rows match A, the count of names that begin with a, although other names contain it
        // too.
        assertEquals(4, list.getAdapter().getItemCount());
        list = search(activity, "api");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("apis mellifera", text(list, 0, R.id.menu));

        tap(list, 0);
        // The detail fragment's tag joins the scientific name and the English name line with a
        // semicolon.
        InsectDetailFragment detail = (InsectDetailFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("apis mellifera;English name: Western honey bee");
        // The detail view shows the English name without its prefix.
        assertEquals("Western honey bee", ((TextView) detail.requireView().findViewById(R.id.text_name)).getText().toString());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back removes the detail fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("apis mellifera;English name: Western honey bee"));
    }

    @Test
    public void clearingTheSearchRestoresEveryRowInOrder() {
        WikiActivity activity = Robolectric.buildActivity(WikiActivity.class).setup().get();
        // Two narrowing searches come first, so a filter that dropped rows from the base list
        // would show up here.
        search(activity, "p");
        search(activity, "s");
        RecyclerView list = search(activity, "");
        assertEquals(11, list.getAdapter().getItemCount());
        String[] expected = {"aglais io", "apis mellifera", "araneus diadematus", "argiope bruennichi",
                "bombus terrestris", "coccinella septempunctata", "danaus plexippus", "papilio machaon",
                "pisaura mirabilis", "salticus scenicus", "vanessa atalanta"};
        // The restored rows come back in alphabetical order of scientific name.
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(list, i, R.id.menu));
        }
    }
}
