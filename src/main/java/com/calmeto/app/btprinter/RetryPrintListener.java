/*
 * Dialog button handler that starts a new PrintTask on the owning activity for the device label
 * the earlier task held.
 */
package com.calmeto.app.btprinter;

import android.content.DialogInterface;

class RetryPrintListener implements DialogInterface.OnClickListener {
  final MainActivity.PrintTask holder;

  RetryPrintListener(MainActivity.PrintTask holder) {
    this.holder = holder;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    holder.owner.new PrintTask().execute(holder.deviceLabel);
  }
}
