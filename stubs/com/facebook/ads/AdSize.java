/*
 * Stand-in for the ad network's SDK, which is not rebuilt here: no ad ever loads.
 */
package com.facebook.ads;

public final class AdSize {
    /** The banner size the app asks for. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
