/*
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads). A request built by
 * AdRequest.Builder; the stand-in ad views take it and load nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
