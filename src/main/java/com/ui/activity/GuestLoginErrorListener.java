/*
 * Handles a failed guest login request by building a message from the error and dropping it, so
 * nothing on screen changes and the splash countdown decides what comes next.
 */
package com.ui.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class GuestLoginErrorListener implements Response.ErrorListener {
    final SplashActivity activity;

    GuestLoginErrorListener(SplashActivity splashActivity) {
        super();
        this.activity = splashActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        new StringBuilder("doGuestLoginRequest Response:").append(error.getMessage());
    }
}
