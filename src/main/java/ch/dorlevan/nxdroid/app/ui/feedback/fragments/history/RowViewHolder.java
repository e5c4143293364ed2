/*
 * Holds the views of one inflated row and is stored as the row's tag, so a recycled row is rebound
 * without new findViewById lookups.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.history;

import android.view.ViewGroup;
import android.widget.TextView;

final class RowViewHolder {

	ViewGroup rowContainer;
	TextView dateView;
	TextView timeView;
	TextView feedbackView;
	TextView typeView;

	final FeedbackListAdapter adapter;

	RowViewHolder(FeedbackListAdapter adapter) {
		this.adapter = adapter;
	}
}
