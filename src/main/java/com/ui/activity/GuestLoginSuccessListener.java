/*
 * Handles a successful guest login: stores the returned session token and asks the splash activity
 * to fetch the ad list again, now with that token.
 */
package com.ui.activity;

import com.android.volley.Response;

import unnamed.GuestLoginResponse;
import unnamed.SessionManager;

final class GuestLoginSuccessListener implements Response.Listener<GuestLoginResponse> {
    final SplashActivity activity;

    GuestLoginSuccessListener(SplashActivity splashActivity) {
        super();
        this.activity = splashActivity;
    }

    @Override
    public void onResponse(GuestLoginResponse response) {
        String sessionToken = response.getResponse().getSessionToken();
        // A null or empty token leaves the session untouched and starts no second fetch, so the
        // splash timer simply opens the main screen without an ad.
        if (sessionToken != null && sessionToken.length() > 0) {
            SessionManager sessionManager = SessionManager.getInstance();
            sessionManager.setSessionToken(response.getResponse().getSessionToken());
            this.activity.fetchAds();
        }

    }
}
