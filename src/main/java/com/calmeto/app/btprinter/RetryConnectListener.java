/*
 * Click handler that resets the shown device name to the none string and runs a new ConnectTask
 * for the same device label, since an AsyncTask instance executes once.
 */
package com.calmeto.app.btprinter;

import android.view.View;

class RetryConnectListener implements View.OnClickListener {
  final MainActivity.ConnectTask holder;

  RetryConnectListener(MainActivity.ConnectTask holder) {
    this.holder = holder;
  }

  @Override
  public void onClick(View view) {
    holder.owner.deviceNameText.setText(holder.owner.getString(R.string.none));
    holder.owner.new ConnectTask().execute(holder.deviceLabel);
  }
}
