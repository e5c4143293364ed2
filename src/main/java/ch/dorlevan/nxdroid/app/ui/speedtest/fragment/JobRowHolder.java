/*
 * Per-row cache of a job row's title and container views and its bound job id, which
 * JobListAdapter stores as the row view's tag.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.view.ViewGroup;
import android.widget.TextView;

final class JobRowHolder
{
	final JobListAdapter adapter;
	int jobId;
	TextView title;
	ViewGroup container;
	
	JobRowHolder(JobListAdapter adapter)
	{
		this.adapter = adapter;
	}
}
