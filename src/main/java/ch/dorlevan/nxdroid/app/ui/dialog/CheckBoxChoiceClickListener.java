/*
 * Forwards each checkbox tap to CheckBoxDialog's checkBoxListener, if set, without dismissing the
 * dialog.
 */
package ch.dorlevan.nxdroid.app.ui.dialog;

import android.view.View;

final class CheckBoxChoiceClickListener implements View.OnClickListener {
	final CheckBoxDialog dialog;
	
	CheckBoxChoiceClickListener(CheckBoxDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		if(dialog.checkBoxListener != null)
			dialog.checkBoxListener.onClick(v);
	}
	
}
