/*
 * Lists the phone's bonded Bluetooth devices and returns the chosen one's address to the caller as
 * an activity result. Each row joins the device name and address with a newline. The select
 * listener depends on this layout to cut the address back out. The result starts as cancelled, so
 * leaving without a tap reports cancellation to the caller.
 */
package com.calmeto.app.btprinter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Set;

public class DeviceListActivity extends Activity {

  private FirebaseAnalytics analytics;
  BluetoothAdapter bluetoothAdapter;
  private ArrayAdapter<String> deviceAdapter;

  /**
   * Built at field initialisation with this activity, so the listener can later set the result and
   * finish.
   */
  private AdapterView.OnItemClickListener itemClickListener = new DeviceSelectListener(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.device_list);
    analytics = FirebaseAnalytics.getInstance(this);
    // This is the default result. It is replaced with RESULT_OK only when a row is selected.
    setResult(Activity.RESULT_CANCELED);
    deviceAdapter = new ArrayAdapter<>(this, R.layout.device_name);
    ListView pairedListView = findViewById(R.id.paired_devices);
    pairedListView.setAdapter(deviceAdapter);
    pairedListView.setOnItemClickListener(itemClickListener);
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
    if (pairedDevices.size() > 0) {
      findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
      for (BluetoothDevice device : pairedDevices) {
        // The address goes last so that DeviceSelectListener can take the final 17 characters of
        // the row.
        deviceAdapter.add(device.getName() + "\n" + device.getAddress());
      }
    } else {
      deviceAdapter.add("None Paired");
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (bluetoothAdapter != null) {
      bluetoothAdapter.cancelDiscovery();
    }
  }
}
