/*
 * Dialog button handler that opens the paired-device picker through the print task's owning
 * activity. It uses request code 1 to match the returned result.
 */
package com.calmeto.app.btprinter;

import android.content.DialogInterface;
import android.content.Intent;

class OpenDeviceListListener implements DialogInterface.OnClickListener {
  final MainActivity.PrintTask holder;

  OpenDeviceListListener(MainActivity.PrintTask holder) {
    this.holder = holder;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent serverIntent = new Intent(holder.owner.context, DeviceListActivity.class);
    holder.owner.startActivityForResult(serverIntent, 1);
  }
}
