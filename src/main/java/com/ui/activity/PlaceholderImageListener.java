/*
 * Callback for the ad banner load: success changes nothing, and a failed load puts the loader
 * drawable into the banner so the ad panel never shows an empty image.
 */
package com.ui.activity;

import android.support.annotation.Nullable;

import com.nra.biodatamaker.R;

import unnamed.ImageLoadCallback;

final class PlaceholderImageListener implements ImageLoadCallback {
    final SplashActivity activity;

    PlaceholderImageListener(SplashActivity splashActivity) {
        super();
        this.activity = splashActivity;
    }

    @Override
    public boolean onResourceReady(@Nullable Object resource) {
        return false;
    }

    @Override
    public boolean onLoadFailed() {
        this.activity.bannerImage.setImageResource(R.drawable.app_img_loader);
        return false;
    }
}
