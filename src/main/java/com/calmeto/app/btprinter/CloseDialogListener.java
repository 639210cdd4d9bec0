/*
 * Dialog button handler that dismisses the clicked dialog without cancelling it, so no cancel
 * listener runs.
 */
package com.calmeto.app.btprinter;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  CloseDialogListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
