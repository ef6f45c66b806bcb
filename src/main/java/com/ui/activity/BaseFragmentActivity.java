/*
 * A shell activity takes a ready-made Fragment instance from its intent and places it in
 * layoutFHostFragment. The fragment then drives the toolbar title and the shared progress bar. It
 * is added only on first creation; after recreation the fragment manager restores it.
 * onActivityResult forwards activity-level results to whatever fragment occupies the host
 * container at that moment.
 */
package com.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.nra.biodatamaker.R;

/**
 * Hosts the fragment passed as the Serializable extra "EXTRA_FRAGMENT_SIGNUP" under a toolbar
 * whose title the fragment sets. Results of requests the activity itself started (such as the
 * billing buy intent, request code 10001) are handed to that fragment.
 */
public class BaseFragmentActivity extends AppCompatActivity {

    public static final String EXTRA_FRAGMENT = "EXTRA_FRAGMENT_SIGNUP";

    private Toolbar toolbar;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Skipped on recreation so the restored fragment is not replaced by a second copy; a
        // missing extra leaves the container empty.
        if (savedInstanceState == null) {
            Fragment fragment = (Fragment) getIntent().getSerializableExtra(EXTRA_FRAGMENT);
            if (fragment != null)
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.layoutFHostFragment, fragment)
                        .commit();
        }
    }

    /**
     * Called by the hosted fragment; does nothing if no action bar is set.
     */
    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    /**
     * GONE rather than INVISIBLE, so the bar takes no space while hidden.
     */
    public void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests started by a fragment carry its index in the upper bits and were dispatched
        // by super; the others were started on the activity for the hosted fragment.
        if ((requestCode & 0xffff0000) == 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layoutFHostFragment);
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
