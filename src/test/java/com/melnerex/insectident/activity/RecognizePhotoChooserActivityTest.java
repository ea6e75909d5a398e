/*
 * Tests the photo chooser and the photo recognition screen it leads to, against a media provider
 * registered under the media authority and backed by an in-memory SQLite table. The chooser must
 * list the image files that exist, newest first, open the file screen on long press and the
 * recognition screen on tap. The recognition screen must reorder its cards as scores rise, even
 * when results arrive off the main thread, and must stop its progress when destroyed.
 */
package com.melnerex.insectident.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.melnerex.insectident.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import result.Detection;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognizePhotoChooserActivityTest {
    /**
     * Each test gets a fresh folder for its generated PNG files, deleted afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The device's image store: a file path and the time it was added, a row each. */
    public static class Media extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) opens an in-memory database, so the table lives only as long
         * as this provider instance.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // A row holds the file path in _data and the time it was added.
            db.execSQL("create table images (_data text, date_added integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The URI is ignored: every query hits the one table, and the caller's projection,
            // filter and sort order are passed straight through, which is how a newest-first order
            // reaches the database.
            return db.query("images", columns, selection, args, null, null, order);
        }

        /**
         * Writes through the provider are not used; rows go in through db directly.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private RecognizePhotoChooserActivity open() {
        // Grants the media read permission before the screen starts, since the chooser reads the
        // image store.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecognizePhotoChooserActivity.class)
                .putExtra("KIND", "BUTTERFLY");
        return Robolectric.buildActivity(RecognizePhotoChooserActivity.class, intent).setup().get();
    }

    @Test
    public void listsImagesNewestFirstTapRecognizesLongPressCrops() throws Exception {
        File old = RecoTests.png(dir.getRoot(), "old.png", 0xD50000);
        File recent = RecoTests.png(dir.getRoot(), "new.png", 0xFFD600);
        // setupContentProvider registers the provider under the media authority and returns it, so
        // rows go straight into its table. The middle row names a file that is never written.
        Robolectric.setupContentProvider(Media.class, "media").db.execSQL("insert into images values (?, 100), (?, 300), (?, 200)",
                new Object[]{old.getPath(), dir.getRoot() + "/gone.png", recent.getPath()});
        RecognizePhotoChooserActivity activity = open();
        GridView grid = activity.findViewById(R.id.photoGrid);
        // The missing file is dropped, leaving two, and the newest remaining date (200) comes
        // first.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(recent, grid.getAdapter().getItem(0));

        // A long press on position 0 starts the file screen with that image's path.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(recent.getPath(), next.getStringExtra("path"));

        // A tap on position 1 picks the older image and starts recognition on it.
        grid.performItemClick(null, 1, 1);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(old.getPath(), next.getStringExtra("path"));
        // The started intent is replayed to build the recognition screen, which must show one card
        // for that image.
        RecognizePhotoActivity photo = Robolectric.buildActivity(RecognizePhotoActivity.class, next).setup().get();
        RecoTests.tapOnlyCard(photo, photo.findViewById(R.id.recognized_list), "vanessa atalanta");
    }

    @Test
    public void raisedScoresReorderTheCardsAndProgressStopsOnClose() throws Exception {
        File grey = RecoTests.png(dir.getRoot(), "grey.png", 0x808080);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecognizePhotoActivity.class)
                .putExtra("path", grey.getPath()).putExtra("KIND", "BUTTERFLY");
        ActivityController<RecognizePhotoActivity> screen = Robolectric.buildActivity(RecognizePhotoActivity.class, intent).setup();
        List<String> labels = Arrays.asList("background", "vanessa atalanta");
        // apis mellifera is not among the labels yet still forms a card, and it starts ahead at
        // 95% against 92%.
        screen.get().onRecognitionResult(Arrays.asList(new Detection("vanessa atalanta", .92f), new Detection("apis mellifera", .95f)), null, labels);
        // both scores rise on the analyzer's thread before the screen shows them
        Thread analyzer = new Thread(() -> screen.get().onRecognitionResult(Arrays.asList(
                new Detection("vanessa atalanta", .97f), new Detection("apis mellifera", .96f)), null, labels));
        // join makes sure the call on the other thread has returned before the cards are read.
        analyzer.start();
        analyzer.join();
        // vanessa atalanta rising to 97% overtakes apis mellifera at 96%.
        assertEquals(Arrays.asList("vanessa atalanta 97%", "apis mellifera 96%"), RecoTests.cards(screen.get().findViewById(R.id.recognized_list)));
        RecoTests.assertProgressStopsOnDestroy(screen);
    }

    @Test
    public void showsTheEmptyViewWithoutImages() {
        // The provider's table is empty, so the grid has nothing to show and the empty view must
        // be visible.
        Robolectric.setupContentProvider(Media.class, "media");
        assertEquals(View.VISIBLE, open().findViewById(R.id.noImagesFound).getVisibility());
    }
}
