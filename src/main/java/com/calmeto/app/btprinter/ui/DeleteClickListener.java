/*
 * Shows a confirmation dialog when a row's delete button is tapped. It passes itself to both
 * button listeners, which reach the adapter and the row position through it.
 */
package com.calmeto.app.btprinter.ui;

import android.app.AlertDialog;
import android.view.View;

import com.calmeto.app.btprinter.R;

class DeleteClickListener implements View.OnClickListener {
    final FileListAdapter adapter;
    /**
     * This is the row index at the time getView bound this listener. getView binds a new listener
     * on every call, so the index follows the row's current item.
     */
    final int position;

    DeleteClickListener(FileListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(adapter.context, R.style.MyDialogTheme);
        alertDialogBuilder.setMessage("Do you want to delete ?");
        alertDialogBuilder.setNegativeButton(adapter.context.getString(R.string.cancel),
                new CancelClickListener(this));
        alertDialogBuilder.setPositiveButton(adapter.context.getString(R.string.ok),
                new ConfirmClickListener(this));
        alertDialogBuilder.create().show();
    }
}
