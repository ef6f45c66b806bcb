/*
 * Hides the splash activity's progress spinner once the ad logo load ends, whether it succeeded or
 * failed. Both callbacks return false.
 */
package com.ui.activity;

import android.support.annotation.Nullable;
import android.view.View;

import unnamed.ImageLoadCallback;

final class HideProgressListener implements ImageLoadCallback {
    final SplashActivity activity;

    HideProgressListener(SplashActivity splashActivity) {
        super();
        this.activity = splashActivity;
    }

    @Override
    public boolean onResourceReady(@Nullable Object resource) {
        // The spinner was made visible just before the logo load started, so both outcomes must
        // hide it.
        this.activity.progressBar.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onLoadFailed() {
        this.activity.progressBar.setVisibility(View.GONE);
        return false;
    }
}
