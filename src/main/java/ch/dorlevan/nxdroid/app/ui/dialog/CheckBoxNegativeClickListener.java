/*
 * Handles CheckBoxDialog's negative button: runs any negativeListener, then always dismisses the
 * dialog.
 */
package ch.dorlevan.nxdroid.app.ui.dialog;

import android.view.View;

final class CheckBoxNegativeClickListener implements View.OnClickListener {
	final CheckBoxDialog dialog;
	
	CheckBoxNegativeClickListener(CheckBoxDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		if(dialog.negativeListener != null)
			dialog.negativeListener.onClick(v);
		dialog.dismiss();
	}
	
}
