/*
 * Handles the dialog's OK button by deleting the file at the row position held by the parent
 * DeleteClickListener, then asks the adapter to redraw the list.
 */
package com.calmeto.app.btprinter.ui;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final DeleteClickListener parent;

    ConfirmClickListener(DeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FileListAdapter.deleteFile(parent.position);
        parent.adapter.notifyDataSetChanged();
    }

}
