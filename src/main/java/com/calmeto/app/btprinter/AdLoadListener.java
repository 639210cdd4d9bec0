package com.calmeto.app.btprinter;

import com.google.android.gms.ads.d_2;

class AdLoadListener extends com.google.android.gms.ads.b_2 {
  final MainActivity activity;

  AdLoadListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void a() {
    activity.interstitialAd.a(new d_2.a_2().a());
  }
}
