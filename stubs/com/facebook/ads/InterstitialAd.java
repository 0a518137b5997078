/*
 * Stand-in for the ad network's SDK, which is not rebuilt here: an interstitial that never loads,
 * so it is never shown.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    /** Loads the ad. */
    public void loadAd() {
    }

    /** Whether an ad is loaded. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Shows the ad if one is loaded. */
    public boolean show() {
        return false;
    }

    public void setAdListener(InterstitialAdListener listener) {
    }
}
