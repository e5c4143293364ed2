/*
 * Binds the fragment's list of CycleSummary objects to result rows. It reads ResultsFragment.jobs
 * directly on every call, so the row count follows whatever list the loader or updater last
 * assigned. The fragment's layoutInflater must be set before the first row is built. Each row
 * shows date, time, network icons and three numeric cells filled from the summary's tasks.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.results;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dorlevan.nxdroid.lib.Types.NetDirection;
import ch.dorlevan.nxdroid.lib.Types.TaskType;

import it.wind.windnet.R;

import java.util.LinkedList;

final class ResultsAdapter extends BaseAdapter {
	final ResultsFragment fragment;

	ResultsAdapter(final ResultsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final int getCount() {
		// A null jobs list counts as zero rows, so the adapter can be attached before any data
		// arrives.
		return this.fragment.jobs == null ? 0 : this.fragment.jobs.size();
	}

	@Override
	public final Object getItem(final int position) {
		return this.fragment.jobs.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		// The position doubles as the id, so ids change when the list is replaced.
		return position;
	}

	@Override
	public final View getView(
		final int position, final View convertView, final ViewGroup parent
	) {
		View v = convertView;
		ResultsViewHolder viewHolder;

		// reuse the row view and its holder when possible
		if (v == null) {
			v = this.fragment.layoutInflater.inflate(R.layout.results_job_list_data_row_fragment, null);

			// The holder caches the row's child views and is stored as the view's tag, so recycled
			// rows skip the lookups.
			viewHolder = new ResultsViewHolder(this);
			viewHolder.date = (TextView) v.findViewById(R.id.Date);
			viewHolder.time = (TextView) v.findViewById(R.id.Time);
			viewHolder.netIcon = (ImageView) v.findViewById(R.id.NetType);
			viewHolder.netIconAux = (ImageView) v.findViewById(R.id.NetTypeAux);
			viewHolder.latency = (TextView) v.findViewById(R.id.Latency);
			viewHolder.down = (TextView) v.findViewById(R.id.Down);
			viewHolder.up = (TextView) v.findViewById(R.id.Up);
			viewHolder.other = (ImageView) v.findViewById(R.id.Other);
			v.setTag(viewHolder);

		} else {
			viewHolder = (ResultsViewHolder) v.getTag();
		}

		final CycleSummary summary = (CycleSummary) this.fragment.jobs.get(position);
		viewHolder.date.setText(summary.date);
		viewHolder.time.setText(summary.time);
		// With both technologies, Wi-Fi takes the main icon and cellular the auxiliary one; with
		// neither, the main icon is cleared.
		if (summary.hasCellular && summary.hasWifi) {
			viewHolder.netIcon.setImageResource(R.drawable.net_wifi);
			viewHolder.netIconAux.setImageResource(R.drawable.net_celular);
			viewHolder.netIconAux.setVisibility(View.VISIBLE);
		} else if (summary.hasCellular) {
			viewHolder.netIcon.setImageResource(R.drawable.net_celular);
			viewHolder.netIconAux.setVisibility(View.GONE);
		} else if (summary.hasWifi) {
			viewHolder.netIcon.setImageResource(R.drawable.net_wifi);
			viewHolder.netIconAux.setVisibility(View.GONE);
		} else {
			viewHolder.netIcon.setImageDrawable(null);
			viewHolder.netIconAux.setVisibility(View.GONE);
		}
		// Cells are reset first because a recycled row may still hold another summary's values; a
		// cell with no matching task stays blank.
		viewHolder.latency.setText(""); //$NON-NLS-1$
		viewHolder.down.setText(""); //$NON-NLS-1$
		viewHolder.up.setText(""); //$NON-NLS-1$
		viewHolder.other.setVisibility(View.INVISIBLE);
		// Only Ping, Http and HttpStreams tasks fill cells; if several tasks map to the same cell,
		// the last one in the list wins.
		for (final TaskData td : (LinkedList<TaskData>) summary.tasks) {
			if (td.type == TaskType.Ping) {
				// Latency shows the integer average only when at least one repetition did not
				// fail; otherwise it shows ---.
				if (td.executedRepetitions > td.failedRepetitions){
					viewHolder.latency.setText(String.valueOf(td.average));
				}else{
					viewHolder.latency.setText("---");
				}
			} else if (
				td.type == TaskType.HttpStreams
					|| td.type == TaskType.Http
			) {
				if (td.direction == NetDirection.Download) {
					// Sustained throughput wins when set, since -1 means none was reported. The
					// value is divided by 1,000,000 and shown with two decimals and grouping in
					// the default locale, so 12345678 becomes 12.35.
					if (td.sustainedThroughput >= 0) {
						viewHolder.down.setText(String.format("%,.2f", td.sustainedThroughput / 1000000f));
					} else {
						if (td.executedRepetitions > td.failedRepetitions){
							viewHolder.down.setText(String.format("%,.2f", td.average / 1000000f));
						}else{
							viewHolder.down.setText("---");
						}
					}
				} else if (td.direction == NetDirection.Upload) {
					if (td.sustainedThroughput >= 0) {
						viewHolder.up.setText(String.format("%,.2f", td.sustainedThroughput / 1000000f));
					} else {
						if (td.executedRepetitions > td.failedRepetitions){
							viewHolder.up.setText(String.format("%,.2f", td.average / 1000000f));
						}else{
							viewHolder.up.setText("---");
						}						
					}
				}
			}
		}

		viewHolder.position = position;

		return v;
	}
}
