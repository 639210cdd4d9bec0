// Stand-in for the Google Mobile Ads SDK's AdListener, which no registry here serves. With no ad
// ever shown, nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
