/*
 * Keeps both lists attached at all times, each in its own container, and switches tabs by hiding
 * one container and showing the other rather than swapping fragments. A fresh start adds both
 * fragments under the tags "his" and "fav". After recreation the fragment manager has already
 * restored them, so they are looked up by those tags. showTab reads both fields, so it must run
 * only after they are set.
 */
package com.melnerex.insectident.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.melnerex.insectident.R;

import app.ui.FavoriteFragment;
import app.ui.HistoryFragment;

/**
 * History and favourites on two tabs: HistoryFragment in R.id.root_his, FavoriteFragment in
 * R.id.root_fav. Only the shown tab's list puts its clear action in the toolbar.
 */
public class GalleryActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
    private Fragment history;
    private Fragment favorites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Adding only on a fresh start matters because restored fragments are already back in
        // their containers, and adding them again would stack a second copy in each.
        if (savedInstanceState == null) {
            history = new HistoryFragment();
            favorites = new FavoriteFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root_his, history, "his")
                    .add(R.id.root_fav, favorites, "fav")
                    .commit();
        } else {
            // These tags must match the ones passed to add above, or the fields stay null and
            // showTab fails on them.
            history = getSupportFragmentManager().findFragmentByTag("his");
            favorites = getSupportFragmentManager().findFragmentByTag("fav");
        }
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(this);
        // Brings the containers and menus in line with the tab selected right now, since the
        // listener only covers later selections.
        showTab(tabs.getSelectedTabPosition());
    }

    /**
     * Position 0 shows history and 1 shows favourites; any other position hides both. Turning off
     * a hidden fragment's menu visibility keeps its clear action out of the toolbar.
     */
    private void showTab(int position) {
        findViewById(R.id.root_his).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.root_fav).setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        history.setMenuVisibility(position == 0);
        favorites.setMenuVisibility(position == 1);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
