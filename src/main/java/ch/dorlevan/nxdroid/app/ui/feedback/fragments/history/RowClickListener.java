/*
 * Forwards a row click, with that row's report, to the hosting activity, but only when the
 * activity implements ReportSelectionListener; otherwise the click does nothing. The activity is
 * looked up at click time, not when the row was bound.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.history;

import android.support.v4.app.FragmentActivity;
import android.view.View;

final class RowClickListener implements View.OnClickListener {

	final FeedbackListAdapter adapter;
	final ReportRowFormatter formatter;

	RowClickListener(FeedbackListAdapter ad, ReportRowFormatter report) {
		adapter = ad;
		formatter = report;
	}

	@Override
	public final void onClick(View view) {
		FragmentActivity activity = adapter.listFragment.getActivity();
		if ((activity != null) && (activity instanceof ReportSelectionListener)) {
			((ReportSelectionListener) activity).onReportSelected(formatter.report);
		}
	}
}
