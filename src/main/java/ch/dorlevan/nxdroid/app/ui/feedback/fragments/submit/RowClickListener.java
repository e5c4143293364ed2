/*
 * Passes a tapped row's feedback item to the row fragment's activity when that activity implements
 * FeedbackEventItemListener; a click is ignored when the activity does not implement it or when
 * the fragment has no activity.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import android.support.v4.app.FragmentActivity;
import android.view.View;

final class RowClickListener implements View.OnClickListener {
	final FeedbackRowFragment f;
	final FeedbackEventItem item;
	
	RowClickListener(FeedbackRowFragment f, FeedbackEventItem item){
		super();
		
		this.f = f;
		this.item = item;
	}


	@Override
	public final void onClick(View arg) {
		FragmentActivity activity = f.getActivity();
		if (activity != null){
			if (activity instanceof FeedbackEventItemListener){
				((FeedbackEventItemListener)activity).onEventItemSelected(this.item);
			}
		}
	}
	
}
