/*
 * Saves the language picked in a list dialog and restarts the main screen so the choice takes
 * effect. The clicked index maps to a language code, which is stored as JSON under "lang" in the
 * init file. A new MainActivity is then started and the current one is finished.
 */
package com.calmeto.app.btprinter;

import android.content.DialogInterface;
import android.content.Intent;

import com.calmeto.app.btprinter.storage.BtStorage;

import org.json.JSONObject;

class LanguageSelectListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  LanguageSelectListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int i) {
    try {
      dialog.dismiss();
      JSONObject jsonObject = new JSONObject();
      // The case order must match the dialog's item order. An index outside 0 to 6 writes an empty
      // JSON object.
      switch (i) {
        case 0:
          jsonObject.put("lang", "en");
          break;
        case 1:
          jsonObject.put("lang", "ta");
          break;
        case 2:
          jsonObject.put("lang", "es");
          break;
        case 3:
          jsonObject.put("lang", "in");
          break;
        case 4:
          jsonObject.put("lang", "ja");
          break;
        case 5:
          jsonObject.put("lang", "ms");
          break;
        case 6:
          jsonObject.put("lang", "pt");
          break;
      }
      BtStorage.writeFile(BtStorage.initFilePath, jsonObject.toString());
      Intent intent = new Intent(activity.context, MainActivity.class);
      // The raw index, not the language code, is what gets logged.
      activity.logEvent("Language", i + "", "Language_select");
      activity.startActivity(intent);
      activity.finish();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
