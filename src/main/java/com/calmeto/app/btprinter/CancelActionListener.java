/*
 * Dialog button handler that cancels the clicked dialog, so the dialog's cancel listener fires
 * before it closes.
 */
package com.calmeto.app.btprinter;

import android.content.DialogInterface;

class CancelActionListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  CancelActionListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
