package com.calmeto.app.btprinter;

import android.content.DialogInterface;

class ResetFileListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  ResetFileListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.printText(null);
  }
}
