/*
 * Image callback that ignores both outcomes; it is paired with the preload loads, where
 * PreloadTarget does the counting instead.
 */
package com.ui.activity;

import android.support.annotation.Nullable;

import unnamed.ImageLoadCallback;

final class NoopImageListener implements ImageLoadCallback {
    final SplashActivity activity;

    NoopImageListener(SplashActivity splashActivity) {
        super();
        this.activity = splashActivity;
    }

    @Override
    public boolean onResourceReady(@Nullable Object resource) {
        return false;
    }

    @Override
    public boolean onLoadFailed() {
        return false;
    }
}
