package com.melnerex.insectident.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melnerex.insectident.R;

import app.ui.InsectListFragment;

/**
 * The insect encyclopedia: the searchable list of all insects in R.id.container. The details
 * opened from it stack in the same container, and back pops them.
 */
public class WikiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new InsectListFragment())
                    .commit();
        }
    }
}
