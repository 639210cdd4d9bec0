/*
 * Dialog button handler that calls the activity's Bluetooth check with the argument 2 when
 * pressed.
 */
package com.calmeto.app.btprinter;

import android.content.DialogInterface;

class ShowPickerListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  ShowPickerListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.checkBluetooth(2);
  }
}
