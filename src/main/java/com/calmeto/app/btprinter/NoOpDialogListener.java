/*
 * Dialog button handler with an empty body. Pressing the button only triggers the AlertDialog's
 * default close.
 */
package com.calmeto.app.btprinter;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  NoOpDialogListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {}
}
