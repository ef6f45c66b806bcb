/*
 * Counts finished ad image preloads on the splash activity and marks ads available in
 * SessionManager once every expected image has arrived. The splash timer reads that flag when it
 * ends.
 */
package com.ui.activity;

import android.support.annotation.NonNull;

import unnamed.ImageTarget;
import unnamed.LoadResult;
import unnamed.SessionManager;

final class PreloadTarget extends ImageTarget<Object> {
    final SplashActivity activity;

    PreloadTarget(SplashActivity splashActivity) {
        super();
        this.activity = splashActivity;
    }

    @Override
    public void onResourceReady(@NonNull Object resource, @NonNull LoadResult loadResult) {
        // Only successful loads reach this method, so the total is reached only if every banner
        // and logo loads.
        this.activity.imageLoadedCount += 1;
        if (this.activity.imageLoadTotal == this.activity.imageLoadedCount) {
            SessionManager sessionManager = SessionManager.getInstance();
            sessionManager.setAdvertiseAvailable(true);
        }

    }
}
