/*
 * Stand-in for the ad network's SDK, which is not rebuilt here: a banner view that never loads an
 * ad, so it takes no room and shows nothing.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setVisibility(GONE);
    }

    public void loadAd() {
    }
}
