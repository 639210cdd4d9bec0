/*
 * Turns a tapped row of the device list into the activity's result. It stops any discovery, takes
 * the address from the end of the row text, and returns it under the "DeviceAddress" key with
 * RESULT_OK. It then finishes the activity.
 */
package com.calmeto.app.btprinter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class DeviceSelectListener implements AdapterView.OnItemClickListener {
  final DeviceListActivity activity;

  DeviceSelectListener(DeviceListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    try {
      activity.bluetoothAdapter.cancelDiscovery();
      String info = ((TextView) view).getText().toString();
      // The device address is the last 17 characters of the list entry
      String address = info.substring(info.length() - 17);
      Log.v("TAG", "Device_Address " + address);
      Bundle b = new Bundle();
      // A standard colon-separated Bluetooth address is exactly 17 characters long, which matches
      // the substring length used above.
      b.putString("DeviceAddress", address);
      Intent result = new Intent();
      result.putExtras(b);
      activity.setResult(Activity.RESULT_OK, result);
      activity.finish();
    } catch (Exception e) {
    }
  }
}
