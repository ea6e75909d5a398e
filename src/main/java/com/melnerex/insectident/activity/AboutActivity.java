/*
 * Sets up the about screen: themed layout, toolbar, the installed version name in the
 * about_version text, and an up button that returns to the parent activity.
 */
package com.melnerex.insectident.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import tools.UiUtils;

import com.melnerex.insectident.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the inflated views pick up the theme.
        UiUtils.applyTheme(this);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        String version;
        try {
            // Version name read from the package manager for this app's own package.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to an empty version so the text is still set when the package lookup
            // fails.
            version = "";
        }
        TextView versionView = findViewById(R.id.about_version);
        // about_version is a format string, and the version fills its placeholder.
        versionView.setText(getString(R.string.about_version, version));

        ActionBar bar = getSupportActionBar();
        // getSupportActionBar can return null, hence the check before enabling the up arrow.
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home arrow goes up to the parent activity in the same task instead of
            // just finishing.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
