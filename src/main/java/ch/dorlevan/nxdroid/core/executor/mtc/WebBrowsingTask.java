/*
 * Measures loading one URL in a WebView, while runTask runs on the worker thread and work on the
 * view is posted to the main looper. runTask checks the URL's HTTP status with a HEAD request and
 * waits on loadLock until pageLoading is cleared. It then reports DNSResolved and waits on dnsLock
 * until onProgress starts the repetition. Finally it posts the page load and waits again until
 * finishBrowsing notifies, then saves the log. Static helpers take the task as a parameter and
 * change its fields.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.jobs.AgentTask;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogWebBrowsing;
import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber;
import ch.dorlevan.nxdroid.core.types.TaskStatus;
import ch.dorlevan.util.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

public final class WebBrowsingTask extends AbstractJobTask {
	/**
	 * Reported in milliseconds in the final info message.
	 */
	int downloadTime = 0;
	/**
	 * Guards the load flags. runTask waits on it twice: first for page setup, then for the load to
	 * end.
	 */
	Object loadLock = new Object();	
	long lastUpdate;
	boolean ready;
	boolean pageLoading;
	boolean running;
	boolean aborted;
	boolean hasErrors;
	int progress;
	int progressCount;
	long loadStart;
	Timer timer = null;

	ch.dorlevan.nxdroid.core.jobs.specs.WebBrowsingTask task;
	LogWebBrowsing log;
	WebView webView;
	long elapsed;
	boolean pendingSkip;
	boolean detached;
	long requestStartMs;

	/**
	 * Bound to the main looper, so posted runnables run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	@Override
	protected final void executeRepetition(AgentTask taskParams, long contextTime) {
		// NOP
	}
		
	/**
	 * Returns the response code of a HEAD request, or -1 if any exception is thrown; the
	 * connection is closed in finally.
	 */
	private int fetchStatusCode(final String urlString) {
		int status = -1;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(false);
			urlConnection.setRequestMethod("HEAD");
			urlConnection.setRequestProperty("Accept-Encoding", "");
			// Redirects are not followed, so codes 301, 302 and 307 come back as they are and
			// runTask accepts them.
			urlConnection.setInstanceFollowRedirects(false);
			urlConnection.connect();
			status = urlConnection.getResponseCode();
		} catch (Exception ex) {
			app.config.logger.log(ex);
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return status;
	}

	@Override
	protected final void runTask(AgentTask taskParams) {		
		// Passed to the executor agent's update when browsing finishes.
		this.transferSize = 100L;
		this.app.config.logger.log("---- START BROWSING ----");
		this.task = (ch.dorlevan.nxdroid.core.jobs.specs.WebBrowsingTask) taskParams.spec;
		this.log = (LogWebBrowsing) NxCore.getInstance().module.logDatabase.webBrowsingTable.createEntity();
		this.log.setTaskId(this.task.taskId);
		this.log.setRepetition(this.task.repetition);
		this.log.setUrl(this.task.url);
		this.log.setRepetitions(this.task.repetitions);
		this.log.setTaskGroup(this.repetition);
		this.log.setConnectionStatus(TaskStatus.UnknownError);

		// Cached before any network work, with connection status UnknownError.
		this.saveProgressLog(this.log);
		
		// The load flags are reset under loadLock because main-thread runnables read and write
		// them.
		synchronized (loadLock) {
			this.pageLoading = true;
			this.progressCount = 0;
			this.hasErrors = false;
			this.loadStart = -1;		
			this.ready = false;			
			this.elapsed = -1;
		}
		
		this.handler.post(null);

		this.handler.post(new PageLoadSetup(this));
		
		int status = fetchStatusCode(task.url);

		try {
			checkInterrupted();
			
			// Any other code, including -1 from a failed request, ends the repetition early
			// through finishLog.
			if(status != 200 && status != 300 && status != 301 && status != 302 && status != 307) {
				this.app.config.logger.log("Error! Http status received: " + status);
				this.app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_INFO, task, "HTTP status received: " + status, super.groupId, task.repetition);
				
				log.setConnectionStatus(TaskStatus.UnknownError);				
				postProgressUpdate();				
				
				finishLog(log);
				return;
			}
		} catch (InterruptedException ex) {
			this.app.config.logger.log("---- WEB BROWSING INTERRUPTED ----");
			return;
		}
		
		try {
			synchronized (loadLock) {
				while (this.pageLoading)
					loadLock.wait();
				
				this.app.config.logger.log("WebView initialized");
			}

			// Only the first repetition waits for onProgress to move DNSResolved to Started; later
			// ones find dnsResolved set and carry on.
			synchronized (dnsLock) {
				if (!dnsResolved) {
					this.dnsResolved = true;
					this.status = TaskState.DNSResolved;
					this.dnsLock.wait();
				}
				
				this.app.config.logger.log("---- DOWNLOAD START ----");
				this.status = TaskState.Started;
			}
		}
		catch (InterruptedException e) {
			this.app.config.logger.log("---- BROWSING INTERRUPTED ----");
			return;
		}
		
		this.handler.post(new UrlLoader(this));
		
		synchronized (loadLock) {
			try {
				// Woken by finishBrowsing when the page load ends.
				loadLock.wait();
			} catch (InterruptedException ex) {
				this.handler.post(new LoadStopper(this));
				this.app.config.logger.log("Browser thread interrupted");
				// Makes finishBrowsing skip its result handling if it runs after the stop.
				aborted = true;
				return;
			}
		}
		
		this.postProgressUpdate();
		this.finishLog(this.log);
		
		this.app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_INFO, task, StringUtils.format("Download time: "+downloadTime+" ms"), super.groupId, task.repetition);
	}
	
	private void postProgressUpdate() {		
		this.handler.post(new ResultUpdater(this));		
	}

	static WebView createWebView(WebBrowsingTask browsing) {
		WebView view = new WebView(browsing.app.appContext);
		view.setFocusable(false);
		view.setClickable(false);
		view.setLongClickable(false);
		view.setOnClickListener(null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setWebViewClient(new WebViewClient());
		return view;
	}

	/**
	 * Marks the run so finishBrowsing records UnknownError, and always returns true.
	 */
	static boolean markError(WebBrowsingTask browsing) {
		browsing.hasErrors = true;
		return true;
	}

	// Sets the transfer status, reports the remaining progress and wakes up the browser thread.
	static void finishBrowsing(WebBrowsingTask browsing) {
		if (!browsing.aborted) {
			if (!browsing.hasErrors) {
				browsing.app.config.logger.log("---- BROWSING END ----");
				browsing.log.setTransferStatus(TaskStatus.Ok);
			} else {
				browsing.app.config.logger.log("---- BROWSING ENDED WITH ERRORS ----");
				browsing.log.setTransferStatus(TaskStatus.UnknownError);
			}
			// remaining is the progress not yet reported. For example, progress 70 gives 30, which
			// is sent as new data.
			int remaining = 100 - browsing.progress;
			browsing.progress = 100;
			synchronized (browsing.app.runtime.serviceLogic) {
				// Without an executor agent nothing is published and the run is marked aborted, but
				// runTask is still woken.
				if (browsing.app.serviceComponents.jobExecutorAgent != null) {
					browsing.app.serviceComponents.jobExecutorAgent.update(browsing.transferSize, browsing.transferSize);
					browsing.app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, browsing.task, Integer.valueOf(remaining), browsing.groupId, browsing.task.repetition);
				} else {
					browsing.aborted = true;
				}
			}
			synchronized (browsing.loadLock) {
				browsing.loadLock.notify();
			}
		}
	}

	/**
	 * Clears pageLoading and returns false; it does not notify loadLock itself.
	 */
	static boolean clearPageLoading(WebBrowsingTask browsing) {
		browsing.pageLoading = false;
		return false;
	}
	
	/**
	 * Touch listener built with this task.
	 */
	View.OnTouchListener touchListener = new TouchBlocker(this);
}
