/*
 * Dialog button handler that dismisses the clicked dialog directly, skipping any cancel listener.
 */
package com.calmeto.app.btprinter;

import android.content.DialogInterface;

class DismissAlertListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  DismissAlertListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
