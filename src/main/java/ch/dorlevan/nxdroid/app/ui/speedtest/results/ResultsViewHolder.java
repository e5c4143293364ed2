/*
 * Caches a result row's child views; ResultsAdapter stores it as the row's tag so recycled rows
 * skip lookups.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.results;

import android.widget.ImageView;
import android.widget.TextView;

final class ResultsViewHolder {
		final ResultsAdapter owner;
		TextView date, time, latency, down, up;
		ImageView netIcon, netIconAux, other;
		int position;
		
		ResultsViewHolder(final ResultsAdapter owner) {
			this.owner = owner;
		}
	}
