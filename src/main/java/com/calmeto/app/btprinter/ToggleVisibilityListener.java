/*
 * Shows the pin entry layout while the checkbox is checked. When unchecked, the layout is set to
 * GONE so it takes no space.
 */
package com.calmeto.app.btprinter;

import android.view.View;
import android.widget.CompoundButton;

class ToggleVisibilityListener implements CompoundButton.OnCheckedChangeListener {
  final MainActivity activity;

  ToggleVisibilityListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(CompoundButton bv, boolean isChecked) {
    activity.pinLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
  }
}
