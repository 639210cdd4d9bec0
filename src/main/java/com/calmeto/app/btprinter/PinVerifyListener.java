/*
 * Checks the pin typed into the activity's pin field against the stored encrypted pin, then takes
 * one of two paths chosen by the save flag. On save, the editor content is encrypted with the
 * entered pin and written under the title. Otherwise, the named file is read, decrypted with the
 * entered pin, and loaded into the editor. A wrong pin leaves the dialog open and shows an error.
 * Any exception shows a generic open-failure toast.
 */
package com.calmeto.app.btprinter;

import android.view.View;
import android.widget.Toast;

import com.calmeto.app.btprinter.storage.AesCipher;
import com.calmeto.app.btprinter.storage.BtStorage;

class PinVerifyListener implements View.OnClickListener {
  final PinDialogShowListener state;

  PinVerifyListener(PinDialogShowListener state) {
    this.state = state;
  }

  @Override
  public void onClick(View v) {
    try {
      String enteredPin = state.activity.pinInput.getText().toString();
      // The stored pin is kept in encrypted form, so the entered pin is encrypted before comparing
      if (state.pin.equals(new AesCipher().encrypt(enteredPin, "!!!tamizh!!!"))) {
        // Uses the same ad pacing as a plain file apply. The shared counter advances only while an
        // ad is loaded, and the ad shows on every fifth count.
        if (state.activity.interstitialAd.isLoaded()) {
          if (state.activity.adCounter++ % 5 == 4) state.activity.interstitialAd.show();
        }
        // Both branches of the save path return, so the open path below runs only when save is
        // false.
        if (state.save) {
          try {
            BtStorage.writePrintFile(
                state.activity.documentTitleText.getText().toString(),
                new AesCipher()
                    .encrypt(state.activity.contentInput.getText().toString(), enteredPin));
            Toast.makeText(
                    state.activity.context,
                    state.activity.getString(R.string.save_success_msg),
                    Toast.LENGTH_SHORT)
                .show();
            state.dialog.dismiss();
            state.activity.logEvent("Action", "Save update", "Pin Action");
            return;
          } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(
                    state.activity.context,
                    state.activity.getString(R.string.save_failed),
                    Toast.LENGTH_SHORT)
                .show();
            return;
          }
        }
        // The entered pin, not the stored encrypted one, is the key for the file contents.
        String content =
            new AesCipher().decrypt(BtStorage.readPrintFile(state.fileName), enteredPin);
        state.activity.documentTitleText.setText(state.fileName);
        state.activity.contentInput.setText(content);
        Toast.makeText(
                state.activity.context,
                state.activity.getString(R.string.file_applied_succe),
                Toast.LENGTH_SHORT)
            .show();
        state.dialog.dismiss();
        state.activity.logEvent("Action", "open", "Pin Action");
        // The file list may still be open beneath the pin dialog when the file was opened from it.
        if (state.activity.listDialog.isShowing()) state.activity.listDialog.dismiss();
        state.activity.pinProtected = true;
        state.activity.savedPin = state.pin;
        return;
      }
      // The error appears on the field, and the dialog stays open for another try.
      state.activity.pinInput.setError(
          state.activity.getString(R.string.enter_correct_pin));
      Toast.makeText(
              state.activity.context,
              state.activity.getString(R.string.enter_correct_pin),
              Toast.LENGTH_LONG)
          .show();
      state.activity.logEvent("Action", "Invalid pin", "Pin Action");
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(
              state.activity.context,
              state.activity.getString(R.string.open_failed),
              Toast.LENGTH_SHORT)
          .show();
    }
  }
}
