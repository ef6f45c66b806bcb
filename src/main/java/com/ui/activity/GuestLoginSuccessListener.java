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
        GuestLoginResponse guestLoginResponse = response;
        String sessionToken = guestLoginResponse.getResponse().getSessionToken();
        if (sessionToken != null && sessionToken.length() > 0) {
            SessionManager sessionManager = SessionManager.getInstance();
            sessionManager.setSessionToken(guestLoginResponse.getResponse().getSessionToken());
            this.activity.fetchAds();
        }

    }
}
