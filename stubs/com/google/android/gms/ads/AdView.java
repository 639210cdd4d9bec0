// Stand-in for the Google Mobile Ads SDK's AdView, which no registry here serves. A plain view
// that a layout can hold; no ad ever loads into it, as with no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
