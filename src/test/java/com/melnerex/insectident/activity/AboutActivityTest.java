/*
 * Starts AboutActivity through its full lifecycle and checks the app name and version shown in its
 * two text views.
 */
package com.melnerex.insectident.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.melnerex.insectident.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsNameAndVersion() {
        // setup runs create, start and resume, so the layout is inflated before any views are
        // looked up.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Insect Ident", ((TextView) activity.findViewById(R.id.about_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
    }
}
