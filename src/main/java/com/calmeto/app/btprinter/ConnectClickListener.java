package com.calmeto.app.btprinter;

import android.view.View;

class ConnectClickListener implements View.OnClickListener {
  final MainActivity.PrintTask holder;

  ConnectClickListener(MainActivity.PrintTask holder) {
    this.holder = holder;
  }

  @Override
  public void onClick(View v) {
    holder.owner.new PrintTask().execute();
  }
}
