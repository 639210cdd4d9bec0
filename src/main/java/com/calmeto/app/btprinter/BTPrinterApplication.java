/*
 * Turns on AppCompat vector drawables from resources in a static block, which runs when this class
 * loads.
 */
package com.calmeto.app.btprinter;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

public class BTPrinterApplication extends Application {

  static {
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }
}
