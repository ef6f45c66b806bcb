/*
 * Portrait counterpart of the sticker host, showing the same fragment. On a successful 1712 result
 * it reads the returned orientation. It names either the portrait or the landscape editor in the
 * result intent, then finishes.
 */
package com.ui.fragment.sticker.new_ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.nra.biodatamaker.R;
import com.ui.activity.EditorActivity;
import com.ui.activity.LandScapEditorActivity;

import unnamed.StickerMainFragment;

public class StickerActivityPortrait extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Bundle bundle = in.getBundleExtra("bundle");
        setContentView(R.layout.activity_temp);
        StickerMainFragment stickerMainFragment = new StickerMainFragment();
        stickerMainFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layoutFHostFragment, stickerMainFragment, stickerMainFragment.getClass().getName());
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Masking drops the fragment index the support library puts in the upper 16 bits, so 67248
        // becomes 1712.
        int activityRequestCode = 65535 & requestCode;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onActivityResult : ");
        stringBuilder.append(65535 & activityRequestCode);
        // Both the request code and RESULT_OK must match; cancelled or other results fall through
        // with no result set here.
        if (activityRequestCode == 1712 && resultCode == RESULT_OK) {
            if (data != null) {
                // Defaults to portrait when the extra is absent, so a result without an
                // orientation still names EditorActivity.
                int orientation = data.getIntExtra("orientation",Configuration.ORIENTATION_PORTRAIT);
                if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    Intent intent = new Intent(this, EditorActivity.class);
                    intent.putExtra("img_path", data.getStringExtra("img_path"));
                    intent.putExtra("orientation", orientation);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else{
                    // Any value other than portrait, not just landscape, selects this branch, and
                    // the orientation travels on unchanged.
                    Intent intent = new Intent(this, LandScapEditorActivity.class);
                    intent.putExtra("img_path", data.getStringExtra("img_path"));
                    intent.putExtra("orientation", orientation);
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
