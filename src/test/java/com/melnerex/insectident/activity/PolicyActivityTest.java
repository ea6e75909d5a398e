/*
 * Checks that PolicyActivity loads the bundled HTML asset into its WebView, then opens that asset
 * to confirm it contains "Privacy policy". The shadow WebView records the URL it loads but renders
 * nothing, so the content is read from the asset instead.
 */
package com.melnerex.insectident.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.melnerex.insectident.R;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolicyActivityTest {

    @Test
    public void loadsTheBundledPolicy() throws Exception {
        PolicyActivity activity = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.privacyPolicy)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy-policy.html", url);
        try (InputStream in = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The "\\A" delimiter makes Scanner return the whole stream as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Privacy policy"));
        }
    }
}
