/*
 * Stand-in for the ad service's banner view. It is an empty FrameLayout that layouts can hold;
 * loading a banner shows nothing, since no ad service is reached.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
