/*
 * Builds one page for each permission that PermissionUtils reports missing and shows the pages in
 * a ViewPager. It listens for the local broadcast "PERMISSION_GRANTED_BROADCAST" from onCreate to
 * onDestroy. Each broadcast triggers a fresh permission check, and the activity finishes once
 * nothing is missing. Results of requests made by the pages come back to
 * onRequestPermissionsResult and are passed to PermissionRequest.handleResult.
 */
package com.melnerex.insectident.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.permission.PermissionRequest;
import app.ui.CameraPermissionFragment;
import app.ui.LocationPermissionFragment;
import app.ui.PermissionFragment;
import app.ui.PhotosPermissionFragment;
import tools.PermissionUtils;

import com.melnerex.insectident.R;

/**
 * One page per missing permission. Closes once a grant leaves nothing missing.
 */
public class PermissionsActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate before the adapter is set. The adapter and the scroll listener both
     * index into it, so its order is the page order.
     */
    private final List<PermissionFragment> pages = new ArrayList<>();

    private final BroadcastReceiver grantedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's content is ignored and every permission is checked again, so a grant
            // that still leaves, say, photos missing keeps the screen open.
            if (PermissionUtils.getMissingPermissions(PermissionsActivity.this).isEmpty())
                finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        List<String> missing = PermissionUtils.getMissingPermissions(this);
        // This array sets the page order. A page is kept only if its getPermission value is in the
        // missing list, so with only location missing there is a single page.
        for (PermissionFragment page : new PermissionFragment[]{new CameraPermissionFragment(), new LocationPermissionFragment(), new PhotosPermissionFragment()}) {
            if (missing.contains(page.getPermission()))
                pages.add(page);
        }

        ViewPager viewPager = findViewById(R.id.viewPager);
        // With this behaviour only the page on screen reaches the resumed state, while its
        // neighbours stay started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        // The page leaving fades out as the one coming in slides and fades in.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left and positionOffset is how far, from 0 to 1, the
                // view has moved toward the next page. Halfway between pages 0 and 1 both get 0.5,
                // and at rest the current page gets 1. The bound check keeps the last page from
                // reaching past the list.
                pages.get(position).applyProgress(1 - positionOffset);
                if (position + 1 < pages.size())
                    pages.get(position + 1).applyProgress(positionOffset);
            }
        });

        // The action string has to match the one the sender uses, or the activity never closes by
        // itself.
        LocalBroadcastManager.getInstance(this).registerReceiver(grantedReceiver, new IntentFilter("PERMISSION_GRANTED_BROADCAST"));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; LocalBroadcastManager would otherwise keep
        // holding the receiver and, through it, this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(grantedReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragments ask through this activity, so the results arrive here.
        PermissionRequest.handleResult(this, requestCode, permissions, grantResults);
    }
}
