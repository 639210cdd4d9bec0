package com.calmeto.app.btprinter;

import android.content.DialogInterface;

class StartScanListener implements DialogInterface.OnClickListener {
  final MainActivity.PrintTask holder;

  StartScanListener(MainActivity.PrintTask holder) {
    this.holder = holder;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    holder.owner.new PrintTask().execute(holder.deviceLabel);
  }
}
