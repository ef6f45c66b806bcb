/*
 * Ten-second countdown shown while the ad panel is up: it writes the remaining whole seconds into
 * the activity's countdown text each second, then shows zero and opens the main screen.
 */
package com.ui.activity;

import android.os.CountDownTimer;

import com.nra.biodatamaker.R;

final class SkipCountdownTimer extends CountDownTimer {
    final SplashActivity activity;

    SkipCountdownTimer(SplashActivity splashActivity) {
        super(10000L, 1000L);
        this.activity = splashActivity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors the remaining time, e.g. 6500 ms left shows 6.
        String remTime = String.format(this.activity.getString(R.string.text_int), millisUntilFinished / 1000L);
        this.activity.countDownText.setText(remTime);
    }

    @Override
    public void onFinish() {
        String remTime = String.format(this.activity.getString(R.string.text_int), 0);
        this.activity.countDownText.setText(remTime);
        // The skip button cancels this timer before opening the main screen itself, so this runs
        // only when nobody skipped.
        this.activity.openMainActivity();
    }
}
