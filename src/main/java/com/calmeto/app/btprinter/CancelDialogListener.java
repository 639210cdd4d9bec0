/*
 * Dialog button handler that cancels its dialog, running any cancel listener rather than only
 * dismissing it.
 */
package com.calmeto.app.btprinter;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  CancelDialogListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
