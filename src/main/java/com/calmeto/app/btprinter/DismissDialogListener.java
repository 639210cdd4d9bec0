/*
 * Dismisses the AlertDialog captured at construction, not the DialogInterface passed to onClick.
 * This lets it close a dialog other than the one clicked.
 */
package com.calmeto.app.btprinter;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
  final MainActivity.PrintTask holder;
  final AlertDialog dialog;

  DismissDialogListener(MainActivity.PrintTask holder, AlertDialog dialog) {
    this.holder = holder;
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.dialog.dismiss();
  }
}
