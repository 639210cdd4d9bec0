/*
 * Positive-button handler for the save dialog. It passes the typed file name to saveFile, along
 * with the typed pin only when the pin box is checked. The dialog closes only if saveFile returns
 * true.
 */
package com.calmeto.app.btprinter;

import android.view.View;

class SaveDialogClickListener implements View.OnClickListener {
  final SaveDialogShowListener state;

  SaveDialogClickListener(SaveDialogShowListener state) {
    this.state = state;
  }

  @Override
  public void onClick(View v) {
    try {
      String pin =
          state.activity.pinCheckBox.isChecked()
              ? state.activity.pinInput.getText().toString()
              : null;
      if (state.activity.saveFile(
          state.activity.fileNameInput.getText().toString(), true, pin))
        state.dialog.dismiss();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
