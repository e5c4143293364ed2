/*
 * Shows one speed-test job while it runs: a drawing area for the current task, three result boxes
 * for latency, download and upload, two progress bars, and stop and restart buttons. Lifecycle
 * calls drive it. onCreateView finds the views and creates the SpeedTestJobListener. onStart
 * rebuilds the boxes, replays stored reports into that listener and registers it with NxDroid, and
 * onStop unregisters it. onResume shows either the live view or the result dialog, depending on
 * whether NxDroid reports a running job.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.app.ui.speedtest.SpeedTestActivity;
import ch.dorlevan.nxdroid.app.ui.speedtest.comparison.ComparisonFragment;
import ch.dorlevan.nxdroid.app.ui.speedtest.display.PingFragment;
import ch.dorlevan.nxdroid.app.ui.speedtest.display.SpeedometerFragment;
import ch.dorlevan.nxdroid.app.ui.speedtest.display.WebFragment;
import ch.dorlevan.nxdroid.app.ui.speedtest.display.YouTubeFragment;
import ch.dorlevan.nxdroid.app.ui.util.LoadingDialogFragment;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.Types.NetDirection;
import ch.dorlevan.nxdroid.lib.Types.TaskType;
import ch.dorlevan.nxdroid.lib.reports.TaskReport;
import ch.dorlevan.nxdroid.lib.test.Job;
import ch.dorlevan.nxdroid.lib.test.RunningJob;
import ch.dorlevan.nxdroid.lib.test.RunningTask;
import ch.dorlevan.nxdroid.lib.test.spec.HttpStreamsTask;
import ch.dorlevan.nxdroid.lib.test.spec.HttpTask;
import ch.dorlevan.nxdroid.lib.test.spec.Task;

import it.wind.windnet.R;

import java.util.List;

public final class JobExecutionFragment extends Fragment {
	Fragment resultFragment;
	ResultBoxFragment latencyBox;
	ResultBoxFragment downloadBox;
	ResultBoxFragment uploadBox;
	View restartButton;
	View stopButton;
	ProgressBar jobProgressBar;
	ProgressBar taskProgressBar;
	ComparisonFragment progressChartFragment;
	Job job;
	Object lock = new Object();
	Context context;
	private View rootView;
	private boolean oneButtonTest;
	private SpeedTestHost host;
	/**
	 * Created in onCreateView and cleared in onDestroyView; setupResultBoxes and the registrations
	 * in onStart and onStop all use it, so it must exist before onStart.
	 */
	private SpeedTestJobListener executionListener;
	/**
	 * One third of the screen width in pixels, given to each box so that three fit side by side;
	 * e.g. a 1080-pixel screen gives 360.
	 */
	private int boxWidth;
	private Animation rotateAnimation;

	/**
	 * No arguments bundle is set. The job, host and context live only in fields, so a fragment the
	 * system re-creates starts with them null, and onCreateView restores the context and the job.
	 */
	public static JobExecutionFragment newInstance(SpeedTestHost host, Job job, Context context) {
		JobExecutionFragment fragment = new JobExecutionFragment();
		fragment.job = job;
		fragment.oneButtonTest = false;
		fragment.host = host;
		fragment.context = context;
		return fragment;
	}

	// Formats a duration given in milliseconds, switching to seconds above one second.
	static String formatPing(JobExecutionFragment fragment, Integer millis) {
		String text;
		if (millis == null) {
			text = "-";
		} else {
			// Example: 1500 ms gives 1.5 and the seconds format. 1000 ms gives exactly 1.0, which
			// is not above one, so the milliseconds format gets the original 1000.
			float seconds = millis.floatValue() / 1000.0F;
			text = seconds > 1.0F
					? String.format(fragment.context.getString(R.string.sec_format), Float.valueOf(seconds))
					: String.format(fragment.context.getString(R.string.msec_format), millis);
		}
		return text;
	}

	/**
	 * Rebuilds the result boxes from scratch, resets both progress bars and refills the boxes from
	 * reports already stored, so a restarted fragment shows earlier results again.
	 */
	final void setupResultBoxes() {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();

		// The old chart and boxes are removed in the same transaction that adds the new ones, so
		// the container does not collect duplicate boxes each time onStart runs.
		if (this.progressChartFragment != null) {
			ft.remove(this.progressChartFragment);
		}

		if (this.uploadBox != null)
			ft.remove(uploadBox);
		if (this.downloadBox != null)
			ft.remove(downloadBox);
		if (this.latencyBox != null)
			ft.remove(latencyBox);

		Log.d("nxdroid", "JobExecutionFragment: Adding boxes");

		{
			Log.d("nxdroid", "JobExecutionFragment: Adding \"latency\" box");
			this.latencyBox = ResultBoxFragment.newInstance(context.getString(R.string.latency), boxWidth,
					R.drawable.glyph_grey_latency);
			ft.add(R.id.AverageContainer, this.latencyBox);
		}
		{
			Log.d("nxdroid", "JobExecutionFragment: Adding \"down\" box");
			this.downloadBox = ResultBoxFragment.newInstance(context.getString(R.string.download), boxWidth,
					R.drawable.glyph_grey_download);
			ft.add(R.id.AverageContainer, this.downloadBox);
		}
		{
			Log.d("nxdroid", "JobExecutionFragment: Adding \"up\" box");
			this.uploadBox = ResultBoxFragment.newInstance(context.getString(R.string.upload), boxWidth,
					R.drawable.glyph_grey_upload);
			ft.add(R.id.AverageContainer, this.uploadBox);
		}

		// The commit is applied later, so the boxes have no views yet when the reports are
		// replayed below. ResultBoxFragment stores values and images given before its view exists
		// and applies them in onCreateView.
		ft.commitAllowingStateLoss();

		RunningJob runningJob = NxDroid.sharedInstance().getRunningJob();
		boolean running = runningJob != null;

		this.jobProgressBar.setProgress(0);
		this.taskProgressBar.setProgress(0);

		// With a running job, both bars use a scale of 1000 steps; otherwise they keep their
		// earlier maximum at zero progress.
		if (running) {
			this.jobProgressBar.setMax(1000);
			this.taskProgressBar.setMax(1000);
		}

		// Reports already held by the application store go through the execution listener, as live
		// results do, so the boxes show results collected before this fragment started.
		final List<TaskReport> reports = ((NxDroidApp) getActivity().getApplication()).speedTestStore.getReports();

		if (reports != null) {
			for (final TaskReport report : reports) {
				executionListener.onTaskResult(report);
			}
		}

		this.stopButton.setVisibility(View.VISIBLE);
		this.restartButton.setVisibility(View.GONE);
		this.jobProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts the spinning image in the box this task will fill. Ping uses the latency box. Http
	 * and HttpStreams use the upload box for upload and the download box for any other direction.
	 * Other task types and null change nothing.
	 */
	final void showTaskBox(Task runningTask) {
		if (runningTask != null) {
			if (runningTask.getType() == TaskType.Ping) {
				this.latencyBox.showImage(R.drawable.button_circle_outside, this.rotateAnimation);
			} else if (runningTask.getType() == TaskType.Http) {

				HttpTask httpTask = (HttpTask) runningTask;

				if (httpTask.getNetDirection() == NetDirection.Upload) {
					this.uploadBox.showImage(R.drawable.button_circle_outside, this.rotateAnimation);
				} else {
					this.downloadBox.showImage(R.drawable.button_circle_outside, this.rotateAnimation);
				}

			} else if (runningTask.getType() == TaskType.HttpStreams) {

				HttpStreamsTask httpTask = (HttpStreamsTask) runningTask;

				if (httpTask.getNetDirection() == NetDirection.Upload) {
					this.uploadBox.showImage(R.drawable.button_circle_outside, this.rotateAnimation);
				} else {
					this.downloadBox.showImage(R.drawable.button_circle_outside, this.rotateAnimation);
				}
			}

		}
	}

	// Formats a throughput given in bits per second as megabits per second.
	static String formatThroughput(JobExecutionFragment fragment, Integer bitsPerSecond) {
		String text;
		if (bitsPerSecond == null) {
			text = "-";
		} else {
			// Example: 25,000,000 bits per second gives 25.0, using 1000 rather than 1024 at each
			// step.
			float mbps = bitsPerSecond.floatValue() / 1000.0F / 1000.0F;
			text = String.format(fragment.context.getString(R.string.mbps_format), Float.valueOf(mbps));
		}
		return text;
	}

	/**
	 * Opens a loading dialog that runs a RememberedTasksTask for this fragment, then records the
	 * result screen for analytics.
	 */
	final synchronized void showResultDialog() {
		DialogFragment newFragment = LoadingDialogFragment.newInstance(new RememberedTasksTask(this),
				context);
		newFragment.show(getChildFragmentManager(), "dialog");

		NxDroidApp.trackScreen("Speed Test_Result", getActivity());
	}

	/**
	 * Picks the drawing fragment by task type and replaces the drawing container with it. The type
	 * comes from the running task if a job runs, otherwise from the job's first task.
	 */
	final void showTaskFragment() {

		NxDroid nxdroid = NxDroid.sharedInstance();

		if (nxdroid != null) {

			Types.TaskType taskType = Types.TaskType.Unknown;

			if (nxdroid.getRunningJob() != null) {

				RunningTask runningTask = nxdroid.getRunningTask();

				if (runningTask != null)
					taskType = runningTask.getTask().getType();

			}

			// Example: with no job running, a job whose first task is Ping gets a PingFragment. An
			// empty task list keeps Unknown, which matches no branch.
			if (taskType == Types.TaskType.Unknown) {
				List<Task> tasks = this.job.getTaskList();

				if (tasks != null && tasks.size() > 0) {
					taskType = tasks.get(0).getType();
				}
			}

			if (taskType == TaskType.Ping) {
				this.resultFragment = new PingFragment();
			} else if (taskType == TaskType.Http || taskType == TaskType.HttpStreams || taskType == TaskType.Ftp) {
				this.resultFragment = new SpeedometerFragment();
			} else if (taskType == TaskType.Browsing) {
				this.resultFragment = new WebFragment();
			} else if (taskType == TaskType.VideoStreaming) {
				this.resultFragment = new YouTubeFragment();

				// Paging stays disabled while a video-streaming task is shown, until onResume
				// enables it again.
				SpeedTestActivity mainActivity = (SpeedTestActivity) getActivity();

				if (mainActivity != null)
					mainActivity.setPagingEnabled(false);
			}

			if (this.resultFragment != null) {
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				ft.replace(R.id.DrawingContainer, this.resultFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commitAllowingStateLoss();

			}

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (context == null) context = getActivity(); // a fragment re-created by the system has no context from newInstance
		this.rootView = inflater.inflate(R.layout.job_execution, container, false);


		this.jobProgressBar = (ProgressBar) this.rootView.findViewById(R.id.ProgressJob);
		this.taskProgressBar = (ProgressBar) this.rootView.findViewById(R.id.ProgressTask);

		this.stopButton = this.rootView.findViewById(R.id.Stop);
		this.stopButton.setOnClickListener(new StopClickListener(this));

		this.restartButton = this.rootView.findViewById(R.id.Restart);
		this.restartButton.setOnClickListener(new RestartClickListener(this));

		Handler jobExecutionHandler = new Handler();
		this.executionListener = new SpeedTestJobListener(this, jobExecutionHandler);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		this.boxWidth = metrics.widthPixels / 3;

		// A re-created fragment has no job, so the id saved in onSaveInstanceState is matched
		// against NxDroid's client jobs; if none matches, job stays null.
		if (this.job == null) {
			Integer jobID = savedInstanceState.getInt("job_id");
			this.oneButtonTest = savedInstanceState.getBoolean("is_one_button_test");

			if (jobID != null) {
				NxDroid nxdroid = NxDroid.sharedInstance();
				List<Job> jobs = nxdroid.getClientJobs();

				for (Job job : jobs) {
					if (job.getJobId().intValue() == jobID.intValue()) {
						this.job = job;
						break;
					}
				}
			}
		}

		this.rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_circle);

		return this.rootView;
	}

	@Override
	public void onDestroyView() {
		Log.d("nxdroid", "JobExecutionFragment: onDestroyView");
		super.onDestroyView();
		this.resultFragment = null;
		this.executionListener = null;
	}

	@Override
	public void onResume() {
		Log.d("nxdroid", "JobExecutionFragment: onResume");
		super.onResume();

		SpeedTestActivity mainActivity = (SpeedTestActivity) getActivity();
		// The cast requires the host activity to be a SpeedTestActivity; paging is re-enabled on
		// every resume.
		mainActivity.setPagingEnabled(true);
		NxDroid nxdroid = NxDroid.sharedInstance();

		// While a job runs, the current task's box spins and its drawing fragment is shown. With
		// no running job, the result dialog opens instead.
		if (nxdroid.getRunningJob() != null) {
			RunningTask runningTask = nxdroid.getRunningTask();

			if (runningTask != null)
				showTaskBox(runningTask.getTask());

			showTaskFragment();

		} else {
			showResultDialog();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("nxdroid", "JobExecutionFragment: onSaveInstance");
		outState.putInt("job_id", this.job.getJobId());
		outState.putBoolean("is_one_button_test", this.oneButtonTest);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		Log.d("nxdroid", "JobExecutionFragment: onStart");

		super.onStart();
		// The boxes are rebuilt and the stored reports replayed before the listener is registered,
		// so replayed results go in before any live callback from NxDroid.
		setupResultBoxes();

		NxDroid.sharedInstance().addJobExecutionListener(this.executionListener);

		NxDroidApp.trackScreen("Speed Test_Testing", getActivity());
	}

	@Override
	public void onStop() {
		Log.d("nxdroid", "JobExecutionFragment: onStop");
		super.onStop();

		// Paired with the registration in onStart, so NxDroid holds this listener only while the
		// fragment is started.
		NxDroid.sharedInstance().removeJobExecutionListener(this.executionListener);

		getActivity();
		NxDroidApp.endSession();
	}
}
