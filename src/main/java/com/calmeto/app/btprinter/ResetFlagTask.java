/*
 * Runnable that clears the activity's exitPending flag whenever it runs.
 */
package com.calmeto.app.btprinter;

class ResetFlagTask implements Runnable {
  final MainActivity activity;

  ResetFlagTask(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.exitPending = false;
  }
}
