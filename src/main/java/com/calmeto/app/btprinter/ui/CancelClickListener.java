/*
 * Closes the delete confirmation dialog built by DeleteClickListener and leaves the file and the
 * list unchanged.
 */
package com.calmeto.app.btprinter.ui;

import android.content.DialogInterface;

class CancelClickListener implements  DialogInterface.OnClickListener{
    final DeleteClickListener parent;

    CancelClickListener(DeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
