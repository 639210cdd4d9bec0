/*
 * Handles a tap on a row of the saved-file list. The tapped index picks a FileInfo from the same
 * list that backs the dialog. A pin-protected file is handed to the activity's pin dialog. Any
 * other file is read from storage into the title and content fields, and then the list dialog
 * closes.
 */
package com.calmeto.app.btprinter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.calmeto.app.btprinter.model.FileInfo;
import com.calmeto.app.btprinter.storage.BtStorage;

import java.util.ArrayList;

class ApplyFileListener implements AdapterView.OnItemClickListener {
  final MainActivity activity;
  final ArrayList<FileInfo> files;
  final AlertDialog dialog;

  ApplyFileListener(MainActivity activity, ArrayList<FileInfo> files, AlertDialog dialog) {
    this.activity = activity;
    this.files = files;
    this.dialog = dialog;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    FileInfo selectedFile = files.get(i);
    String fileName = selectedFile.getFileName();
    // A non-null pin marks the file as protected. Its content is then loaded only after the pin
    // dialog accepts the entry, and this list stays open for now.
    boolean needsPin = selectedFile.getPin() != null;
    if (needsPin) {
      activity.showPinDialog(selectedFile.getPin(), fileName, false);
      return;
    }
    String content = BtStorage.readPrintFile(fileName);
    activity.documentTitleText.setText(fileName);
    activity.contentInput.setText(content);
    Toast.makeText(
            activity.context,
            activity.getString(R.string.file_applied_succe),
            Toast.LENGTH_SHORT)
        .show();
    // Marks the loaded document as unprotected, the opposite of what a successful pin open sets.
    activity.pinProtected = false;
    dialog.dismiss();
    // The counter advances only while an ad is loaded, because of short-circuit evaluation. The ad
    // shows on every fifth such apply, at counter values 4, 9, 14 and so on.
    if (activity.interstitialAd.isLoaded() && activity.adCounter++ % 5 == 4)
      activity.interstitialAd.show();
  }
}
