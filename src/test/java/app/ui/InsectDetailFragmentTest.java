/*
 * Searches in WikiActivity, taps the first result row and checks the detail fragment placed in the
 * container: name, synonym, classification and description texts, the picture pager, the Wikipedia
 * view and the favourite button. Pictures arrive asynchronously, so pictureColours polls the main
 * looper and reads one pixel of each loaded bitmap to tell the pictures apart by colour.
 * Label-only species get their pictures from NameSplitter.serviceUrl, which the tests point at the
 * server PictureServer starts or at a path it does not serve.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melnerex.insectident.PictureServer;
import com.melnerex.insectident.R;
import com.melnerex.insectident.activity.WikiActivity;
import com.melnerex.insectident.activity.WikiActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

import app.lookup.NameSplitter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InsectDetailFragmentTest {
    private WikiActivity activity;

    /** The detail of the first wiki row that query finds, opened by a tap. */
    private View open(String query) {
        // A fresh activity on every call, so a reopening shows stored state and not views left
        // from before.
        activity = Robolectric.buildActivity(WikiActivity.class).setup().get();
        WikiActivityTest.tap(WikiActivityTest.search(activity, query), 0);
        // requireView throws if the tap put no fragment with a view into the container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).requireView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The colours of the pictures the pager shows, once they are loaded. */
    private static Set<Integer> pictureColours(View root) throws InterruptedException {
        ViewPager pager = root.findViewById(R.id.view_pager);
        Set<Integer> colours = new HashSet<>();
        // Polls up to 100 rounds of 50 ms, about 5 s, stopping once there are as many colours as
        // pager children; the set is rebuilt each round, so it holds only pictures loaded by then.
        for (int i = 0; i < 100 && colours.size() < pager.getChildCount(); i++) {
            Thread.sleep(50);
            // Runs the main-thread work queued meanwhile, such as handing a loaded picture to its
            // view.
            shadowOf(Looper.getMainLooper()).idle();
            colours.clear();
            for (int p = 0; p < pager.getChildCount(); p++) {
                if (((ImageView) pager.getChildAt(p)).getDrawable() instanceof BitmapDrawable) {
                    // Reads the pixel at (1,1); a drawable that is not yet a bitmap is passed over
                    // until a later round.
                    colours.add(((BitmapDrawable) ((ImageView) pager.getChildAt(p)).getDrawable()).getBitmap().getPixel(1, 1));
                }
            }
        }
        return colours;
    }

    @Test
    public void showsNamesClassificationDescriptionAndPicture() throws Exception {
        View root = open("apis");
        assertEquals("Western honey bee", text(root, R.id.text_name));
        assertEquals("apis mellifera", text(root, R.id.text_lang_nat));
        assertEquals("Also called: Western honey bee", text(root, R.id.text_sinonim));
        assertEquals("Family:Apidae; Genus:Apis; Species:mellifera; Order:Hymenoptera", text(root, R.id.text_class));
        assertTrue(text(root, R.id.text_descr).startsWith("A social bee living in colonies"));
        // An insect from the database shows no Wikipedia button.
        assertEquals(View.GONE, root.findViewById(R.id.gotoWikipedia).getVisibility());
        // One picture, in the honey bee's colour.
        assertEquals(Set.of(0xFF2962FF), pictureColours(root));
    }

    @Test
    @Config(qualifiers = "fr")
    public void showsTheTranslation() {
        View root = open("apis");
        assertEquals("Abeille domestique", text(root, R.id.text_name));
        assertEquals("Also called: Abeille domestique,Abeille mellifère", text(root, R.id.text_sinonim));
    }

    @Test
    public void labelOnlySpeciesShowsServicePicturesSlideshowAndWikipedia() throws Exception {
        // Points picture lookups at the started server, which holds two pictures for the
        // label-only species.
        NameSplitter.serviceUrl = PictureServer.start();
        View root = open("aglais");
        assertEquals(Set.of(0xFFAA00FF, 0xFF7C4DFF), pictureColours(root));
        // In place of an English name the title shows the wiki string resource.
        assertEquals(activity.getString(R.string.wiki), text(root, R.id.text_name));

        root.findViewById(R.id.gotoWikipedia).performClick();
        // Clicking the button loads the species' Wikipedia page, spaces in the name turned into
        // underscores, into the web view.
        assertEquals("https://en.wikipedia.org/wiki/aglais_io",
                shadowOf((WebView) root.findViewById(R.id.wikipedia)).getLastLoadedUrl());

        // the pager adds each page at index 0, so its first child is the second picture
        ViewPager pager = root.findViewById(R.id.view_pager);
        // Tapping the second picture opens the slideshow on item 1.
        pager.getChildAt(0).performClick();
        // Runs the queued fragment transaction so the slideshow fragment exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        SlideshowFragment slideshow = (SlideshowFragment) activity.getSupportFragmentManager().findFragmentByTag("slideshow");
        ViewPager slides = slideshow.requireView().findViewById(R.id.slideshow_pager);
        assertEquals(2, slides.getAdapter().getCount());
        assertEquals(1, slides.getCurrentItem());
    }

    @Test
    public void failingServiceShowsOnePlaceholderPicture() throws Exception {
        // A path the server does not serve makes the picture lookup fail.
        NameSplitter.serviceUrl = PictureServer.start().replace("/w/api.php", "/none");
        View root = open("bombus");
        ViewPager pager = root.findViewById(R.id.view_pager);
        // On that failure the pager falls back to a single page showing the no_image drawable.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(R.drawable.no_image, shadowOf(((ImageView) pager.getChildAt(0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void favouriteTogglePersists() {
        View root = open("apis");
        ImageView fab = root.findViewById(R.id.fab);
        // The first click marks the insect as favourite, shown by the filled icon.
        fab.performClick();
        assertEquals(R.drawable.ic_favorite_white_48dp, shadowOf(fab.getDrawable()).getCreatedFromResId());
        // The filled icon in a new activity shows the choice was stored; the next click clears it,
        // and the following opening shows the outline icon.
        root = open("apis");
        fab = root.findViewById(R.id.fab);
        assertEquals(R.drawable.ic_favorite_white_48dp, shadowOf(fab.getDrawable()).getCreatedFromResId());
        fab.performClick();
        root = open("apis");
        assertEquals(R.drawable.ic_favorite_border_white_48dp,
                shadowOf(((ImageView) root.findViewById(R.id.fab)).getDrawable()).getCreatedFromResId());
    }
}
