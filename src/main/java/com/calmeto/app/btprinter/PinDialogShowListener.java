package com.calmeto.app.btprinter;

import android.app.AlertDialog;
import android.content.DialogInterface;

class PinDialogShowListener implements DialogInterface.OnShowListener {
  final MainActivity activity;
  final AlertDialog dialog;
  final String pin;
  final boolean save;
  final String filePath;

  PinDialogShowListener(
      MainActivity activity, AlertDialog dialog, String pin, boolean save, String filePath) {
    this.activity = activity;
    this.dialog = dialog;
    this.pin = pin;
    this.save = save;
    this.filePath = filePath;
  }

  @Override
  public void onShow(DialogInterface dialogInterface) {
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PinVerifyListener(this));
  }
}
