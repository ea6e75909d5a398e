/*
 * Opens the settings screen, checks that the picture service preference shows its default address,
 * edits it through the preference's own dialog, and checks that the new value lands in the default
 * shared preferences under picture_service.
 */
package com.melnerex.insectident.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.melnerex.insectident.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void showsAndEditsThePictureService() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Runs pending main-thread work so the preference fragment is attached before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.preferences);
        EditTextPreference pref = (EditTextPreference) fragment.findPreference("picture_service");
        assertEquals("https://en.wikipedia.org/w/api.php", pref.getText());

        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Clicking the list row opens the edit dialog; the row index is the preference's order
        // plus any header rows the list has.
        fragment.getPreferenceScreen().onItemClick(list, null, pref.getOrder() + list.getHeaderViewsCount(), 0);
        pref.getEditText().setText("http://127.0.0.1:8089/w/api.php");
        ((AlertDialog) pref.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handling finish, so the value is stored before it is read
        // back.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http://127.0.0.1:8089/w/api.php",
                PreferenceManager.getDefaultSharedPreferences(activity).getString("picture_service", null));
    }
}
