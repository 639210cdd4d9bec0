/*
 * Closes the clicked dialog with dismiss, so cancel listeners are not notified.
 */
package com.calmeto.app.btprinter;

import android.content.DialogInterface;

class DismissPromptListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  DismissPromptListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
