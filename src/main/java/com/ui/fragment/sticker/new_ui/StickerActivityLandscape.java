/*
 * Hosts the sticker fragment and returns the chosen image path to the caller. onCreate gives the
 * launching intent's "bundle" extra to a new StickerMainFragment. onActivityResult acts only on a
 * successful request 1712, finishing with the path. For any other code it does nothing beyond the
 * base class call.
 */
package com.ui.fragment.sticker.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.nra.biodatamaker.R;
import com.ui.activity.LandScapEditorActivity;

import unnamed.StickerMainFragment;

public class StickerActivityLandscape extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Bundle bundle = in.getBundleExtra("bundle");
        setContentView(R.layout.activity_temp);
        StickerMainFragment stickerMainFragment = new StickerMainFragment();
        // If the launching intent had no "bundle" extra, the fragment gets null arguments.
        stickerMainFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layoutFHostFragment, stickerMainFragment, stickerMainFragment.getClass().getName());
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keeps only the low 16 bits. A request that went through the fragment arrives with its
        // index above them, so 67248 (index 1 plus 1712) masks to 1712.
        int activityRequestCode = 65535 & requestCode;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onActivityResult : ");
        stringBuilder.append(65535 & activityRequestCode);
        if (activityRequestCode == 1712) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Built only as result data for the caller, and no editor is started from
                    // here. A null data result leaves this activity open.
                    Intent intent = new Intent(this, LandScapEditorActivity.class);
                    intent.putExtra("img_path", data.getStringExtra("img_path"));
                    setResult(RESULT_OK, intent);
                    finish();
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
