/*
 * Refreshes the job list screen after a server response. It reads the job count under the jobs
 * list lock, then sets the empty view message and shows or hides the one-button panel. The panel
 * is shown only when exactly one job exists and that job is a one-button test. The adapter is
 * always notified last so that the list redraws.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.app.Activity;
import android.view.View;

import ch.dorlevan.nxdroid.app.ui.util.HttpResponseMessages;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.Settings;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.test.Job;

import it.wind.windnet.R;

final class JobListRefresher implements Runnable {
	final JobListServerListener listener;
	final NxDroid droid;

	JobListRefresher(JobListServerListener listener, NxDroid droid) {
		this.listener = listener;
		this.droid = droid;
	}

	public final void run() {
		int count;
		Job first = null;
		// The size and, for a single job, that job are read together under the lock on the jobs
		// list.
		synchronized (listener.fragment.jobs) {
			count = listener.fragment.jobs.size();
			if (count == 1) {
				first = (Job) listener.fragment.jobs.get(0);
			}
		}
		// With no jobs, the message depends on the last server response code: OK means no jobs
		// were found, unknown means the client is not registered, and any other code gives an
		// error message.
		if (count == 0) {
			Types.HttpResponse lastResponseCode = droid.getServerConfiguration().getLastServerResponseCode();
			if (lastResponseCode == Types.HttpResponse.ResponseOk) {
				listener.fragment.emptyView.setText(listener.fragment.appContext.getString(R.string.no_jobs_found));
			} else if (lastResponseCode == Types.HttpResponse.ResponseUnknown) {
				listener.fragment.emptyView.setText(listener.fragment.appContext.getString(R.string.client_not_registered));
			} else {
				// Depending on the setting, the error text is either the not-registered message
				// followed by a description of the response, or a formatted message carrying the
				// response code's enum ordinal.
				if (Settings.getShowServerErrorDescription()) {
					Activity activity = listener.fragment.getActivity();
					// The described message is set only while the fragment is attached to an
					// activity.
					if (activity != null) {
						activity.getApplicationContext();
						listener.fragment.emptyView.setText(listener.fragment.appContext.getString(R.string.client_not_registered)
								+ listener.fragment.appContext.getString(HttpResponseMessages.getMessageResource(lastResponseCode)));
					}
				} else {
					listener.fragment.emptyView.setText(String.format(
							listener.fragment.appContext.getString(R.string.client_not_registered_error),
							lastResponseCode.ordinal()));
				}
			}
			listener.fragment.oneButtonPanel.setVisibility(View.GONE);
		} else if (count == 1 && first.isOneButtonTest()) {
			listener.fragment.oneButtonPanel.setVisibility(View.VISIBLE);
		} else {
			listener.fragment.oneButtonPanel.setVisibility(View.GONE);
		}
		listener.fragment.adapter.notifyDataSetChanged();
	}
}
