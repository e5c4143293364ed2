/*
 * Backs the job list view with the fragment's shared jobs list. Every read of that list
 * synchronizes on the list, because JobListServerListener clears and refills it from an NxDroid
 * callback. Rows reuse a JobRowHolder kept as the row view's tag, and each bind installs a new
 * JobClickListener for that position.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.test.Job;

import it.wind.windnet.R;

final class JobListAdapter extends BaseAdapter
{
	final JobListFragment fragment;
	
	JobListAdapter(JobListFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public int getCount()
	{
        int size = 0;
        NxDroid nxDroid = NxDroid.sharedInstance();

        // While the server configuration reports the client as unregistered, the count is zero
        // even if jobs are held, so the list shows as empty.
        if (!nxDroid.getServerConfiguration().isClientRegistered())
        {
            size = 0;
        }
        else
        {
            synchronized (fragment.jobs)
            {
                size = this.fragment.jobs.size();
            }
        }

        return size;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		Job j;
        synchronized (this.fragment.jobs)
        {
            j = (Job)this.fragment.jobs.get(position);
        }
		
		// A null entry yields id -1; otherwise the job's own id is used.
		return (j != null) ? j.getJobId() : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View result;

		JobRowHolder holder;
		// A row is inflated only when no recycled view is passed in. The holder caches the view
		// lookups so that recycled rows skip findViewById.
		if (convertView == null)
		{
			result = this.fragment.layoutInflater.inflate(
                    R.layout.job_list_row_fragment, null);
			holder = new JobRowHolder(this);

            holder.title = (TextView) result.findViewById(R.id.Title);
            holder.container = (ViewGroup) result
                    .findViewById(R.id.RowContainer);

			result.setTag(holder);
		}
		else
		{
            holder = (JobRowHolder) convertView.getTag();
			result = convertView;
		}
		
		// The listener is replaced on every bind because a recycled row can show a different
		// position.
		JobClickListener listener = new JobClickListener(this, position);
		holder.container.setOnClickListener(listener);

		Job row;
        synchronized (this.fragment.jobs)
        {
            row = (Job) this.fragment.jobs.get(position);
        }

        if (row != null)
        {
            holder.jobId = row.getJobId();
            holder.title.setText(row.getName());
            // The row container's tag carries the job id, boxed as an Integer.
            holder.container.setTag(holder.jobId);
        }

        return result;
	}

}
