/*
 * Handles ButtonDialog's positive button: runs any positiveListener, then always dismisses the
 * dialog.
 */
package ch.dorlevan.nxdroid.app.ui.dialog;

import android.view.View;

final class PositiveClickListener implements View.OnClickListener {
	final ButtonDialog dialog;
	
	PositiveClickListener(ButtonDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		if(dialog.positiveListener != null)
			dialog.positiveListener.onClick(v);
		dialog.dismiss();
	}
	
}
