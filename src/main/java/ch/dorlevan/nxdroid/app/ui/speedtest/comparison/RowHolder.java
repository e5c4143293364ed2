/*
 * Caches a comparison row's title and its five rating bar layouts, kept as the row view's tag so
 * that reused rows skip findViewById.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.comparison;

import android.widget.LinearLayout;
import android.widget.TextView;

final class RowHolder {
	final ComparisonAdapter adapter;
	TextView title;
	LinearLayout[] ratingBars;

	RowHolder(ComparisonAdapter adapter) {
		this.adapter = adapter;
	}
}
