/*
 * Shows the bundled policy page in a WebView and offers Up navigation from the toolbar.
 */
package com.melnerex.insectident.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import tools.UiUtils;

import com.melnerex.insectident.R;

/**
 * An {@link android.app.Activity} showing a copy of the app privacy policy in
 * a local asset HTML file.
 */
public class PolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle transfer) {
        super.onCreate(transfer);

        UiUtils.applyTheme(this);
        setContentView(R.layout.activity_policy);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Title font white
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        WebView wv = findViewById(R.id.privacyPolicy);
        wv.loadUrl("file:///android_asset/privacy-policy.html");

        ActionBar bar = getSupportActionBar();
        // getSupportActionBar can return null, so Up is enabled only when a bar exists.
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to the parent activity declared for this one and ends this screen; any
                // other item falls through to the default handling.
                NavUtils.navigateUpFromSameTask(PolicyActivity.this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
