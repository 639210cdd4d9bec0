/*
 * Reloads the activity's interstitial ad with a fresh request each time it is closed, so another
 * ad can be ready.
 */
package com.calmeto.app.btprinter;

import com.google.android.gms.ads.AdRequest;

class AdLoadListener extends com.google.android.gms.ads.AdListener {
  final MainActivity activity;

  AdLoadListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAdClosed() {
    activity.interstitialAd.loadAd(new AdRequest.Builder().build());
  }
}
