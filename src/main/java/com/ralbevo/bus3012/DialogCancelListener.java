/*
 * Handles the OK button by cancelling the dialog, which closes it the same way as a cancel and not
 * as a plain dismiss.
 */
package com.ralbevo.bus3012;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final CopyPreferenceClickListener owner;

    DialogCancelListener(CopyPreferenceClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
