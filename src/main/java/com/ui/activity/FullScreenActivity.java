/*
 * Shows one image file full screen. The orientation is locked from the intent before the layout is
 * inflated, then ImageLoaderImpl loads the file's URI into the image view. When no path is given,
 * the loader drawable is shown instead.
 */
package com.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.nra.biodatamaker.R;

import unnamed.FileUtils;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoaderImpl;

/**
 * The saved card (extra "img_path") full screen, in the orientation it was made in (extra
 * "orientation", a Configuration.ORIENTATION_* value). A tap closes it.
 */
public class FullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = getIntent().getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT);
        // Any value other than ORIENTATION_LANDSCAPE, including a missing extra, locks portrait,
        // so rotating the device does not change the screen.
        setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_full_screen);
        ImageView fullImage = (ImageView) findViewById(R.id.fullImage);
        String imagePath = getIntent().getStringExtra("img_path");
        if (imagePath != null) {
            new ImageLoaderImpl(getApplicationContext()).loadFullSize(fullImage,
                    FileUtils.getImageUri(imagePath).toString(), new ImageLoadCallback() {
                        @Override
                        public boolean onResourceReady(Object resource) {
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed() {
                            return false;
                        }
                    });
        } else {
            fullImage.setImageResource(R.drawable.app_img_loader);
        }
        // The whole image acts as the close target; finish returns to the previous screen.
        fullImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
