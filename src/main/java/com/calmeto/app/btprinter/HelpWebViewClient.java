/*
 * Keeps link navigation inside the WebView: every requested URL is loaded into the same view and
 * reported as handled.
 */
package com.calmeto.app.btprinter;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelpWebViewClient extends WebViewClient {
  final MainActivity activity;

  HelpWebViewClient(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    view.loadUrl(url);
    return true;
  }
}
