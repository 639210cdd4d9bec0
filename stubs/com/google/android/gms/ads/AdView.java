// Stand-in for the Google Mobile Ads SDK's AdView, which no registry here serves. An empty
// container that a layout can hold; no ad ever loads into it, as with no network, so with
// wrap_content it takes no room on the screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
