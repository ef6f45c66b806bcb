/*
 * Portrait variant of the background picker host, with the same fragment setup and result
 * forwarding. On a successful 3112 result it also reads the returned orientation. It then chooses
 * which editor the result intent names, so the caller can tell a portrait design from a landscape
 * one.
 */
package com.ui.fragment.background.new_ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.nra.biodatamaker.R;
import com.ui.activity.EditorActivity;
import com.ui.activity.LandScapEditorActivity;

import unnamed.BgCatalogFragment;

public class BackgroundActivityPortrait extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Bundle bundle = in.getBundleExtra("bundle");
        setContentView( R.layout.activity_temp);
        BgCatalogFragment mBgCatalogFragment = new BgCatalogFragment();
        mBgCatalogFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Uses the same class-name tag that onActivityResult uses to find the fragment again.
        transaction.replace(R.id.layoutFHostFragment,mBgCatalogFragment,mBgCatalogFragment.getClass().getName());
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Strips the fragment index the support library stores above the low 16 bits, so 3112
        // matches whether or not the request came through a fragment.
        int activityRequestCode = requestCode & 65535;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onActivityResult : ");
        stringBuilder.append(activityRequestCode & 65535);
        if (activityRequestCode != 3112) {
            BgCatalogFragment fragment = (BgCatalogFragment)getSupportFragmentManager().findFragmentByTag(BgCatalogFragment.class.getName());
            if (fragment != null) {
                // Results other than 3112 reach the fragment with the masked code rather than the
                // raw one.
                fragment.onActivityResult(activityRequestCode, resultCode, data);
            }
        } else if (resultCode == RESULT_OK) {
            if (data != null) {
                // A missing extra counts as portrait, so only an explicit non-portrait value, such
                // as landscape, takes the else branch.
                int orientation = data.getIntExtra("orientation",Configuration.ORIENTATION_PORTRAIT);
                if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    Intent intent = new Intent(this, EditorActivity.class);
                    intent.putExtra("img_path", data.getStringExtra("img_path"));
                    intent.putExtra("orientation", orientation);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                else{
                    // The orientation is copied onto the result in both branches, so the caller
                    // receives it unchanged.
                    Intent intent = new Intent(this, LandScapEditorActivity.class);
                    intent.putExtra("img_path", data.getStringExtra("img_path"));
                    intent.putExtra("orientation", orientation);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
