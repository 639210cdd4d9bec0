/*
 * Dialog button handler that, for any button pressed, asks the owning MainActivity to print,
 * passing null as the text.
 */
package com.calmeto.app.btprinter;

import android.content.DialogInterface;

class PreviewPrintListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  PreviewPrintListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.printText(null);
  }
}
