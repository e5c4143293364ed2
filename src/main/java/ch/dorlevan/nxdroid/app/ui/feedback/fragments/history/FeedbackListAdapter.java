/*
 * Binds a fragment's list of user feedback reports to list rows, showing each report's date, time,
 * feedback text and category. Rows are clickable only while the owning fragment's
 * playServicesAvailable flag is true. The adapter reads reports, inflater, emptyView and that flag
 * directly from the FeedbackListFragment it is built with, so the fragment must set them before
 * the list draws. Row views are reused through a RowViewHolder kept in the view's tag. Each bind
 * builds a fresh ReportRowFormatter, which a RowClickListener then carries to the activity.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.history;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.dorlevan.nxdroid.lib.reports.UserFeedbackReport;

import it.wind.windnet.R;

final class FeedbackListAdapter extends BaseAdapter {

	final FeedbackListFragment listFragment;

	@Override
	public final int getCount() {
		// A null list counts as zero rows, so both the list and notifyDataSetChanged treat it as
		// empty.
		return listFragment.reports == null ? 0 : listFragment.reports.size();
	}

	@Override
	public final Object getItem(int position) {
		return listFragment.reports.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		RowViewHolder holder;
		if (convertView == null) {
			view = listFragment.inflater.inflate(R.layout.feedback_summary_data_row_fragment, null);
			// Rows get the background_c colour when there is no activity or the activity does not
			// implement ReportSelectionListener, the case in which RowClickListener forwards
			// nothing.
			if ((listFragment.getActivity() == null) || !(listFragment.getActivity() instanceof ReportSelectionListener)) {
				view.setBackgroundColor(listFragment.getResources().getColor(R.color.background_c));
			}
			holder = new RowViewHolder(this);
			holder.rowContainer = (ViewGroup) view.findViewById(R.id.MainRowContainer);
			holder.dateView = (TextView) view.findViewById(R.id.Date);
			holder.timeView = (TextView) view.findViewById(R.id.Time);
			holder.feedbackView = (TextView) view.findViewById(R.id.Feedback);
			holder.feedbackView.setEllipsize(TextUtils.TruncateAt.END);
			holder.typeView = (TextView) view.findViewById(R.id.Type);
			holder.typeView.setEllipsize(TextUtils.TruncateAt.END);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (RowViewHolder) view.getTag();
		}
		// A new formatter is made on every bind, recycled rows included, so the click listener set
		// below holds this position's report and not the one the row showed before; the cast
		// requires every element of reports to be a UserFeedbackReport.
		ReportRowFormatter formatter = new ReportRowFormatter((UserFeedbackReport) listFragment.reports.get(position), listFragment.getActivity().getApplicationContext());
		holder.dateView.setText(formatter.dateFormat.format(formatter.report.getTimestamp()));
		holder.timeView.setText(formatter.timeFormat.format(formatter.report.getTimestamp()));
		holder.feedbackView.setText(formatter.getFeedbackText());
		holder.typeView.setText(getCategoryText(formatter));
		// The listener is set only when playServicesAvailable; otherwise any listener a recycled
		// row already had is cleared.
		if (listFragment.playServicesAvailable) {
			holder.rowContainer.setOnClickListener(new RowClickListener(this, formatter));
		} else {
			holder.rowContainer.setOnClickListener(null);
			holder.rowContainer.setClickable(false);
		}
		return view;
	}

	@Override
	public final boolean isEnabled(int position) {
		return listFragment.playServicesAvailable;
	}

	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (listFragment.emptyView != null) {
			if (getCount() == 0) {
				listFragment.emptyView.setVisibility(View.VISIBLE);
			} else {
				listFragment.emptyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only the Voice and Data categories have labels; any other category leaves categoryText null.
	 */
	String getCategoryText(ReportRowFormatter formatter) {
		Resources resources = formatter.context.getResources();
		String categoryText = null;
		switch (formatter.report.getUserFeedbackCategory()) {
		case Voice:
			categoryText = resources.getString(R.string.telephony);
			break;
		case Data:
			categoryText = resources.getString(R.string.data);
			break;
		}
		return categoryText;
	}

	FeedbackListAdapter(FeedbackListFragment fragment) {
		super();
		listFragment = fragment;
	}
}
