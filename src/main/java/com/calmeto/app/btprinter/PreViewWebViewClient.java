/*
 * Makes links clicked in the preview load in the same WebView, returning true so the platform does
 * not open them elsewhere.
 */
package com.calmeto.app.btprinter;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PreViewWebViewClient extends WebViewClient {
  final MainActivity activity;

  PreViewWebViewClient(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    view.loadUrl(url);
    return true;
  }
}
