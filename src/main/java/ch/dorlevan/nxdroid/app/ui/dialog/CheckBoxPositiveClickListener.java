/*
 * Handles CheckBoxDialog's positive button: runs any positiveListener, then always dismisses the
 * dialog.
 */
package ch.dorlevan.nxdroid.app.ui.dialog;

import android.view.View;

final class CheckBoxPositiveClickListener implements View.OnClickListener {
	final CheckBoxDialog dialog;
	
	CheckBoxPositiveClickListener(CheckBoxDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		if(dialog.positiveListener != null)
			dialog.positiveListener.onClick(v);
		
		dialog.dismiss();
	}
	
}
