/*
 * Handles ButtonDialog's negative button: runs any negativeListener, then always dismisses the
 * dialog.
 */
package ch.dorlevan.nxdroid.app.ui.dialog;

import android.view.View;

final class NegativeClickListener implements View.OnClickListener {
	final ButtonDialog dialog;
	
	NegativeClickListener(ButtonDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		if(dialog.negativeListener != null)
			dialog.negativeListener.onClick(v);
		dialog.dismiss();
	}
	
}
