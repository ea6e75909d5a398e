/*
 * Shows a settings screen: onCreate applies the theme, makes the toolbar the action bar, and puts
 * a PreferencesFragment built from R.xml.preferences into the R.id.preferences container; the home
 * button then navigates up to the declared parent activity in the same task.
 */
package com.melnerex.insectident.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import tools.UiUtils;

import com.melnerex.insectident.R;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.applyTheme(this);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(this.getResources().getColor(android.R.color.white));

        // Using replace rather than add means that after recreation the restored fragment is
        // swapped out instead of having a second one stacked on it.
        getFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.preferences,
                        new PreferencesFragment())
                .commit();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the up arrow enabled in onCreate; returning true marks the
        // selection handled.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Static so the framework can re-create the fragment without an outer activity instance.
     */
    public static class PreferencesFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }
    }

}
