/*
 * Receives print outcome messages, closes the activity's progress dialog, and shows the message
 * object's text as a long toast.
 */
package com.calmeto.app.btprinter;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class PrintResultHandler extends Handler {
  final MainActivity activity;

  PrintResultHandler(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message message) {
    activity.progressDialog.dismiss();
    Toast.makeText(activity, message.obj.toString(), Toast.LENGTH_LONG).show();
  }
}
