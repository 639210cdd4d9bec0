/*
 * Carries a pin dialog's state: target file, stored encrypted pin, and save flag. Once the dialog
 * is shown, it replaces the positive button's handler with PinVerifyListener. The button exists
 * only after show, and a wrong pin then keeps the dialog open.
 */
package com.calmeto.app.btprinter;

import android.app.AlertDialog;
import android.content.DialogInterface;

class PinDialogShowListener implements DialogInterface.OnShowListener {
  final MainActivity activity;
  final AlertDialog dialog;
  final String pin;
  final boolean save;
  final String fileName;

  PinDialogShowListener(
      MainActivity activity, AlertDialog dialog, String pin, boolean save, String fileName) {
    this.activity = activity;
    this.dialog = dialog;
    this.pin = pin;
    this.save = save;
    this.fileName = fileName;
  }

  @Override
  public void onShow(DialogInterface dialogInterface) {
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PinVerifyListener(this));
  }
}
