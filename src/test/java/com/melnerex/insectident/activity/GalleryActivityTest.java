/*
 * Tests GalleryActivity's history and favourites tabs against real SQLite tables, written through
 * HistoryDbHelper and FavoritesDbHelper. Rows are inserted before the activity is built, so the
 * lists show them from the start. The helpers below delete a row, open and leave the detail
 * fragment, and clear a list through the toolbar action and its confirmation dialog. The main
 * looper is idled after each step because fragment transactions and dialogs are posted, not run at
 * once.
 */
package com.melnerex.insectident.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.melnerex.insectident.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

import app.tallera.FavoritesDbHelper;
import app.tallera.HistoryDbHelper;
import app.ui.InsectDetailFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
    /**
     * Built inside each test, after its rows are inserted.
     */
    private GalleryActivity activity;
    /**
     * insert compares against this instance by identity to decide whether a row needs the history
     * columns.
     */
    private final HistoryDbHelper history = new HistoryDbHelper(RuntimeEnvironment.getApplication());
    private final FavoritesDbHelper favorites = new FavoritesDbHelper(RuntimeEnvironment.getApplication());

    /**
     * Runs every task posted to the main thread, so pending fragment and dialog work finishes
     * before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both tables get resid and name, but only history rows also get a PNG photo and a date.
     */
    private void insert(SQLiteOpenHelper helper, String table, String resid) {
        ContentValues values = new ContentValues();
        values.put("resid", resid);
        values.put("name", resid);
        if (helper == history) {
            // The photo is 40×30, wider than tall, so a quarter turn shows up as a width of 30.
            Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, png);
            values.put("photo", png.toByteArray());
            values.put("date", "2026-12-16 10:00");
        }
        helper.getWritableDatabase().insert(table, null, values);
        // The helper is closed after each insert, and count opens it again for reading.
        helper.close();
    }

    /**
     * Counts the table's rows straight from the database, apart from what the list shows.
     */
    private static long count(SQLiteOpenHelper helper, String table) {
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Deletes the first row, opens the detail from the other and comes back; returns the rows. */
    private ViewGroup deleteOneAndOpenOther(int root, int card) {
        // Each tab root holds its own container, with one child view per row.
        ViewGroup rows = activity.findViewById(root).findViewById(R.id.container);
        assertEquals(2, rows.getChildCount());
        // The row's view goes at once, since the count is checked without idling.
        rows.getChildAt(0).findViewById(R.id.delete_button_layout).performClick();
        assertEquals(1, rows.getChildCount());
        // Tapping the card replaces the tab's content with InsectDetailFragment, which is checked
        // after idling.
        rows.getChildAt(0).findViewById(card).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(root) instanceof InsectDetailFragment);
        // Back pops the detail, and the container is looked up again rather than reusing the old
        // reference.
        activity.onBackPressed();
        idle();
        return activity.findViewById(root).findViewById(R.id.container);
    }

    private void clearAll(int root) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // only the shown tab's list offers its clear action
        assertEquals(1, toolbar.getMenu().size());
        toolbar.getMenu().performIdentifierAction(R.id.action_clear, 0);
        idle();
        // The confirmation is a DialogFragment found by its tag, and its positive button performs
        // the clear.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ClearDialogFragment");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, ((ViewGroup) activity.findViewById(root).findViewById(R.id.container)).getChildCount());
        // Once the list is cleared, its empty view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(root).findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void clearingEmptyListsKeepsTheirEmptyViews() {
        // Nothing is inserted, so this checks that clearing an empty list keeps its empty view
        // visible.
        activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        idle();
        clearAll(R.id.root_his);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        clearAll(R.id.root_fav);
    }

    @Test
    public void historyListsDeletesClearsAndOpensDetail() {
        // two photos of one insect: deleting one row keeps the other
        insert(history, "history_table", "apis mellifera");
        // The same resid is stored twice, so deleting by row must not remove both.
        insert(history, "history_table", "apis mellifera");
        activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        idle();
        ViewGroup rows = deleteOneAndOpenOther(R.id.root_his, R.id.cardview_his);
        // Only the deleted row left the table.
        assertEquals(1, count(history, "history_table"));
        View row = rows.getChildAt(0);
        assertEquals("apis mellifera", text(row, R.id.menu));
        // The row shows the English common name under the scientific name.
        assertEquals("Western honey bee", text(row, R.id.menu_lang_nat));
        assertEquals("2026-12-16 10:00", text(row, R.id.menu_date));
        // the stored photo is shown turned a quarter
        assertEquals(30, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.menu_image)).getDrawable()).getBitmap().getWidth());

        clearAll(R.id.root_his);
        assertEquals(0, count(history, "history_table"));
    }

    @Test
    public void favouritesListDeletesClearsAndOpensDetail() {
        // A history row with the same name shows that clearing favourites leaves history
        // untouched.
        insert(history, "history_table", "apis mellifera");
        insert(favorites, "favorite_table", "vanessa atalanta");
        insert(favorites, "favorite_table", "apis mellifera");
        activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        // Showing the favourites tab hides the history root.
        assertEquals(View.GONE, activity.findViewById(R.id.root_his).getVisibility());
        ViewGroup rows = deleteOneAndOpenOther(R.id.root_fav, R.id.cardview_fav);
        assertEquals(1, count(favorites, "favorite_table"));
        assertEquals("vanessa atalanta", text(rows.getChildAt(0), R.id.menu));
        // The subtitle puts "Also called:" before the common name.
        assertEquals("Also called: Red admiral", text(rows.getChildAt(0), R.id.menu_sub));

        clearAll(R.id.root_fav);
        assertEquals(0, count(favorites, "favorite_table"));
        assertEquals(1, count(history, "history_table"));
    }
}
