/*
 * Writes a finished task's report into the matching result box on the handler's thread, holding
 * the fragment's lock and only while the fragment has a view. Ping reports fill the latency box
 * from their average. Http and HttpStreams reports fill download or upload by direction, using a
 * positive sustained throughput and falling back to the average. A report with no successful
 * repetition, or with no usable value, shows "---".
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import ch.dorlevan.nxdroid.lib.Types.NetDirection;
import ch.dorlevan.nxdroid.lib.Types.TaskType;
import ch.dorlevan.nxdroid.lib.reports.TaskReport;

final class TaskResultRunnable implements Runnable
{
	final SpeedTestJobListener listener;
	final TaskReport report;

	TaskResultRunnable(SpeedTestJobListener listener, TaskReport report)
	{
		this.listener = listener;
		this.report = report;
	}

	@Override
	public void run()
	{
		synchronized (listener.fragment.lock)
		{
			if (listener.fragment.getView() != null)
			{
				// Report types other than Ping, Http and HttpStreams change nothing.
				if (this.report.getType() == TaskType.Ping)
				{
					// Zero successful repetitions shows "---" even if an average is present.
					if(this.report.getSuccessfulRepetitions() > 0)
					{
						Integer average = this.report.getAverage();
						if(average != null)
						{
							// JobExecutionFragment.formatPing builds the text and receives the
							// fragment along with the value.
							String latency = JobExecutionFragment.formatPing(listener.fragment, average);
							listener.fragment.latencyBox.setValue(latency);
						}
						else
						{
							listener.fragment.latencyBox.setValue("---");
						}
					}
					else
					{
						listener.fragment.latencyBox.setValue("---");
					}
				}
				else if (this.report.getType() == TaskType.Http || this.report.getType() == TaskType.HttpStreams)
				{
					// Any direction other than Download, including null, is treated as upload.
					if (this.report.getNetDirection() == NetDirection.Download)
					{
						if(this.report.getSuccessfulRepetitions() > 0)
						{
							Integer throughput = this.report.getSustainedThroughput();
							// A sustained value that is null, zero or negative falls back to the
							// average. For example, sustained 0 with average 5000 shows the
							// formatted 5000.
							if(throughput != null && throughput > 0)
							{
								if(throughput != null)
								{
									listener.fragment.downloadBox.setValue(JobExecutionFragment.formatThroughput(listener.fragment, throughput));
								}
							}
							else
							{
								Integer average = this.report.getAverage();
								if(average != null)
								{
									listener.fragment.downloadBox.setValue(JobExecutionFragment.formatThroughput(listener.fragment, average));
								}
								else
								{
									listener.fragment.downloadBox.setValue("---");
								}
							}
						}
						else
						{
							listener.fragment.downloadBox.setValue("---");
						}
						
					}
					else
					{
						if(this.report.getSuccessfulRepetitions() > 0)
						{
							Integer throughput = this.report.getSustainedThroughput();
							// The upload selection is the same as for download: positive sustained
							// throughput first, then the average, then "---".
							if(throughput != null && throughput > 0)
							{
								if(throughput != null)
								{
									listener.fragment.uploadBox.setValue(JobExecutionFragment.formatThroughput(listener.fragment, throughput));
								}
							}
							else
							{
								Integer average = this.report.getAverage();
								if(average != null)
								{
									listener.fragment.uploadBox.setValue(JobExecutionFragment.formatThroughput(listener.fragment, average));
								}
								else
								{
									listener.fragment.uploadBox.setValue("---");
								}
							}
						}
						else
						{
							listener.fragment.uploadBox.setValue("---");
						}
					}
				}
			}
		}
	}
}
