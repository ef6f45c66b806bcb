/*
 * Hosts the background catalog fragment full screen and passes a chosen image path back to the
 * screen that started this one. onCreate gives the launching intent's "bundle" extra to a new
 * BgCatalogFragment, which is added under its class-name tag. onActivityResult finishes with the
 * image path when request 3112 succeeds. It forwards any other result to that same tagged
 * fragment.
 */
package com.ui.fragment.background.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.nra.biodatamaker.R;
import com.ui.activity.LandScapEditorActivity;

import unnamed.BgCatalogFragment;

public class BackgroundActivityLandscape extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Bundle bundle = in.getBundleExtra("bundle");
        setContentView( R.layout.activity_temp);
        BgCatalogFragment mBgCatalogFragment = new BgCatalogFragment();
        mBgCatalogFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag must equal the class name looked up in onActivityResult, or results meant for
        // the fragment are never forwarded to it.
        transaction.replace(R.id.layoutFHostFragment, mBgCatalogFragment, mBgCatalogFragment.getClass().getName());
        transaction.commit();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keeps the low 16 bits, where the support library leaves a fragment's own request code.
        // For example, 68648 (fragment index 1 in the upper bits plus 3112) becomes 3112.
        int activityRequestCode = requestCode & 65535;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onActivityResult : ");
        stringBuilder.append(activityRequestCode & 65535);
        if (activityRequestCode == 3112) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // This intent is never started; it only carries the image path back to the
                    // caller as result data.
                    Intent intent = new Intent(this, LandScapEditorActivity.class);
                    intent.putExtra("img_path", data.getStringExtra("img_path"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else {
            BgCatalogFragment fragment = (BgCatalogFragment)getSupportFragmentManager().findFragmentByTag(BgCatalogFragment.class.getName());
            if (fragment != null) {
                    fragment.onActivityResult(activityRequestCode, resultCode, data);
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
