/*
 * Handler for the language dialog's negative button that cancels the dialog, which triggers its
 * cancel listener.
 */
package com.calmeto.app.btprinter;

import android.content.DialogInterface;

class CancelLanguageListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  CancelLanguageListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int i) {
    dialog.cancel();
  }
}
