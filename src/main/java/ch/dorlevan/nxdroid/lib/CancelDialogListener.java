/*
 * Dialog button handler that cancels the dialog, so any cancel listener the dialog has also runs.
 */
package ch.dorlevan.nxdroid.lib;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
