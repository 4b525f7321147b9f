// Plain stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads-lite 22.0.0, which is
// not served here) for local runs and tests: only the members the app calls, by their real names.
package com.google.android.gms.ads;

import android.content.Context;

/** A request for an ad, made with AdRequest.Builder. */
public class AdRequest {

    private AdRequest() {
    }

    /** No device is an ad test device here. */
    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
