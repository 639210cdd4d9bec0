/*
 * Dialog button handler that writes the editor's text, as it stands, to storage under the title
 * field's text, then confirms with a toast.
 */
package com.calmeto.app.btprinter;

import android.content.DialogInterface;
import android.widget.Toast;

import com.calmeto.app.btprinter.storage.BtStorage;

class SaveFileListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  SaveFileListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    try {
      BtStorage.writePrintFile(
          activity.documentTitleText.getText().toString(),
          activity.contentInput.getText().toString());
      Toast.makeText(
              activity.context,
              activity.getString(R.string.save_success_msg),
              Toast.LENGTH_SHORT)
          .show();
    } catch (Exception e) {
      // A failed write shows no toast; the exception is only printed.
      e.printStackTrace();
    }
  }
}
