/*
 * Click handler whose onClick has an empty body. It only holds the print task it was given.
 */
package com.calmeto.app.btprinter;

import android.view.View;

class IdleClickListener implements View.OnClickListener {
  final MainActivity.PrintTask holder;

  IdleClickListener(MainActivity.PrintTask holder) {
    this.holder = holder;
  }

  @Override
  public void onClick(View view) {}
}
