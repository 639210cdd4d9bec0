/*
 * Dialog button handler that asks for storage permission again, giving MainActivity's static
 * request method the activity's own activity field.
 */
package com.calmeto.app.btprinter;

import android.content.DialogInterface;

class RequestPermissionListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  RequestPermissionListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    MainActivity.requestStoragePermission(activity.activity);
  }
}
