/*
 * Binds each entry of the owning ComparisonFragment's items list to a row made of a title and five
 * coloured rating bars. Rows are inflated with the fragment's stored inflater, so getView needs
 * the fragment's onCreateView to have run first. A RowHolder kept in each row's tag caches the
 * child views, so reused rows skip the lookups.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.comparison;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.wind.windnet.R;

/**
 * Reads items and inflater straight from the fragment rather than holding its own copy, so any
 * change to the fragment's list shows after the next refresh.
 */
final class ComparisonAdapter extends BaseAdapter {
	final ComparisonFragment fragment;

	ComparisonAdapter(ComparisonFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * A null items list counts as empty, so the list shows no rows instead of failing.
	 */
	public int getCount() {
		return (fragment.items != null) ? fragment.items.size() : 0;
	}

	public Object getItem(int i) {
		return (fragment.items != null) ? (ComparisonItem) fragment.items.get(i) : null;
	}

	public long getItemId(int i) {
		return i;
	}

	/**
	 * A recycled convertView already carries its RowHolder as a tag; only new rows are inflated
	 * and looked up.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		if (convertView == null) {
			convertView = fragment.inflater.inflate(R.layout.speedtest_comparison_row, null);

			holder = new RowHolder(this);

			holder.title = (TextView) convertView.findViewById(R.id.Title);
			holder.ratingBars = new LinearLayout[5];

			holder.ratingBars[0] = (LinearLayout) convertView.findViewById(R.id.Rating1);
			holder.ratingBars[1] = (LinearLayout) convertView.findViewById(R.id.Rating2);
			holder.ratingBars[2] = (LinearLayout) convertView.findViewById(R.id.Rating3);
			holder.ratingBars[3] = (LinearLayout) convertView.findViewById(R.id.Rating4);
			holder.ratingBars[4] = (LinearLayout) convertView.findViewById(R.id.Rating5);

			convertView.setTag(holder);

		} else {
			holder = (RowHolder) convertView.getTag();
		}

		ComparisonItem item = (ComparisonItem) fragment.items.get(position);

		holder.title.setText(item.getTitle());
		int rating = item.getRating();
		// The first loop colours bars 0 to rating-1 orange and the second colours the rest with
		// the background colour. For example, rating 3 gives bars 0, 1 and 2 orange and bars 3 and
		// 4 plain, so a reused row never keeps colours from its earlier item.
		int i = 0;
		for (; i < rating; i++)
			holder.ratingBars[i].setBackgroundColor(fragment.getResources().getColor(R.color.orange_a));
		for (; rating < 5; rating++)
			holder.ratingBars[rating].setBackgroundColor(fragment.getResources().getColor(R.color.background_b));
		return convertView;
	}
}
