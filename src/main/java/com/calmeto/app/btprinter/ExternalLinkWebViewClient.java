package com.calmeto.app.btprinter;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ExternalLinkWebViewClient extends WebViewClient {
  final MainActivity activity;

  ExternalLinkWebViewClient(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    view.loadUrl(url);
    return true;
  }
}
