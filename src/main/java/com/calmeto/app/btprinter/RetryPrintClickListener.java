/*
 * Click handler that starts a new PrintTask on the holder's owning activity, passing no arguments.
 */
package com.calmeto.app.btprinter;

import android.view.View;

class RetryPrintClickListener implements View.OnClickListener {
  final MainActivity.PrintTask holder;

  RetryPrintClickListener(MainActivity.PrintTask holder) {
    this.holder = holder;
  }

  @Override
  public void onClick(View v) {
    holder.owner.new PrintTask().execute();
  }
}
