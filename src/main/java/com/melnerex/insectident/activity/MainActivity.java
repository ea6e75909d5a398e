/*
 * Builds the home screen: a toolbar with a navigation drawer whose entries each open another
 * activity. onNavigationItemSelected maps the chosen id to an Intent, launches it and closes the
 * drawer. The spots entry depends on counters kept by the InsectIdent application object.
 * registerCall decides between the map and the purchase screen, and saveCallCountAndCheck decides
 * at creation whether the entry is drawn struck through. Each resume re-checks runtime
 * permissions, and destroying this activity closes the application's static database.
 */
package com.melnerex.insectident.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import tools.PermissionUtils;
import tools.UiUtils;

import com.google.android.material.navigation.NavigationView;
import com.melnerex.insectident.InsectIdent;
import com.melnerex.insectident.R;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {


    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reaches the purchase manager through the application context, so the app's Application class
     * must be InsectIdent or the cast throws ClassCastException.
     */
    public void recordWikiVisit(){
        ((InsectIdent)this.getApplicationContext()).getPurchaseManager().recordVisit(this);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Holds the KIND extra. The three recognition entries all open RecognizeCameraActivity and
        // differ only in this value.
        String string;
        Intent intent;
        if (id == R.id.recognize_butterfly) {
            intent = new Intent(this, RecognizeCameraActivity.class);
            string = "BUTTERFLY";
            intent.putExtra("KIND", string);
        } else if (id == R.id.wiki) {
            // The visit is recorded every time the wiki entry is chosen, before the activity is
            // started.
            recordWikiVisit();
            intent = new Intent(this, WikiActivity.class);
        } else if (id == R.id.spots) {
            // Spot map
            InsectIdent application = ((InsectIdent)getApplicationContext());
            // A true result opens the map and a false one sends the user to the purchase screen
            // instead.
            if (application.registerCall()){
                if (!application.isSpotsUnlocked()){
                    // Uses callCount as it stands after registerCall, clamped at zero. For
                    // example, callCount 3 shows "remaining 2 use", and callCount 7 gives -2,
                    // which is shown as 0.
                    int remaining_use = 5 - application.callCount;
                    if(remaining_use < 0){
                        remaining_use = 0;
                    }
                    showToast("remaining " + remaining_use + " use");
                }
                intent = new Intent(this, MapActivity.class);
            }else{
                // Purchase flow
                intent = new Intent(this, IAPActivity.class);
            }
        } else if (id == R.id.recognize_spider) {
            intent = new Intent(this, RecognizeCameraActivity.class);
            string = "SPIDER";
            intent.putExtra("KIND", string);
        } else if (id == R.id.recognize_others) {
            intent = new Intent(this, RecognizeCameraActivity.class);
            string = "OTHERS";
            intent.putExtra("KIND", string);
        } else if (id == R.id.gallery) {
            intent = new Intent(this, GalleryActivity.class);
        } else if (id == R.id.nav_setting) {
            // 設定
            intent = new Intent(this, SettingActivity.class);
        } else if (id == R.id.nav_about) {
            // 概要
            intent = new Intent(this, AboutActivity.class);
        } else if (id == R.id.nav_privacy) {
            intent = new Intent(this, PolicyActivity.class);
        } else {
            // An unrecognised id only closes the drawer, but still returns true, so the selection
            // counts as handled.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
        // Every launched screen gets FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onCreate(Bundle transfer) {
        super.onCreate(transfer);

        // Runs before setContentView, so anything it changes is already in place when the layout
        // is inflated.
        UiUtils.applyTheme(this);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Title font white
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        UiUtils.styleNavigationView(navigationView);


        // Strike through the spots entry when it is not available
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.spots);
        // This is decided once per creation. The span covers the whole title, from 0 to its
        // length.
        if (!((InsectIdent)this.getApplicationContext()).saveCallCountAndCheck()) {
            SpannableString spanString = new SpannableString(menuItem.getTitle());
            spanString.setSpan(new StrikethroughSpan(), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menuItem.setTitle(spanString);
        }

        // Links the toolbar's drawer icon to the drawer. syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        ((InsectIdent) getApplicationContext()).showPurchaseFlow(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Closes the database held in a static field of InsectIdent whenever this activity is
        // destroyed.
        InsectIdent.database.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // if permissions are not granted start permission activity
        if(PermissionUtils.getMissingPermissions(this).size() > 0){
            startActivity(new Intent(this, PermissionsActivity.class));
        }else{
            UiUtils.handlePermissionsGranted(this);
        }
    }
}
