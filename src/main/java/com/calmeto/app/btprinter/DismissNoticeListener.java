/*
 * Dialog button handler whose only action is dismissing the dialog it was clicked on.
 */
package com.calmeto.app.btprinter;

import android.content.DialogInterface;

class DismissNoticeListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  DismissNoticeListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
