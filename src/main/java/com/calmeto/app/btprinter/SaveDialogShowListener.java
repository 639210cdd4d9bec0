/*
 * After the save dialog is shown, swaps its positive button's handler for SaveDialogClickListener.
 * The dialog then stays open unless saving succeeds.
 */
package com.calmeto.app.btprinter;

import android.app.AlertDialog;
import android.content.DialogInterface;

class SaveDialogShowListener implements DialogInterface.OnShowListener {
  final MainActivity activity;
  final AlertDialog dialog;

  SaveDialogShowListener(MainActivity activity, AlertDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onShow(DialogInterface dialogInterface) {
    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        .setOnClickListener(new SaveDialogClickListener(this));
  }
}
