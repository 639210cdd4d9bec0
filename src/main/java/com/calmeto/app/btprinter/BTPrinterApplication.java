package com.calmeto.app.btprinter;

import android.app.Application;

public class BTPrinterApplication extends Application {

  static {
    androidx.appcompat.app.o.a(true);
  }
}
