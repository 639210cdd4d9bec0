package com.calmeto.app.btprinter;

import android.content.DialogInterface;

class OpenSelectedFileListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  OpenSelectedFileListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    MainActivity.requestStoragePermission(activity.activity);
  }
}
