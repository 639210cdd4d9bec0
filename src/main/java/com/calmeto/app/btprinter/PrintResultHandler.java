package com.calmeto.app.btprinter;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class PrintResultHandler extends Handler {
  final MainActivity printer;

  PrintResultHandler(MainActivity printer) {
    this.printer = printer;
  }

  @Override
  public void handleMessage(Message message) {
    printer.progressDialog.dismiss();
    Toast.makeText(printer, message.obj.toString(), Toast.LENGTH_LONG).show();
  }
}
