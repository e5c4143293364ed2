/*
 * Runs one high-speed ping repetition and records it in a LogPing marked as an HS ping. The first
 * pass resolves the host, and on a 3G link that is not Wi-Fi every pass first downloads httpGetUrl
 * in full; the first pass then blocks on dnsLock for the start signal. A single Pinger request
 * then produces the RTT, which is stored in the log and passed to trafficStats and subscribers.
 * Most failure paths add an RTT of -1, advance jobExecutorAgent by one step and post MSG_NEW_DATA
 * with -1 when an agent exists, so the progress total still reaches the repetition count. Paths
 * ending on interruption skip finishLog.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.jobs.AgentTask;
import ch.dorlevan.nxdroid.core.jobs.specs.HsPingJob;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogPing;
import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber.Message;
import ch.dorlevan.nxdroid.core.types.MobileGeneration;
import ch.dorlevan.nxdroid.core.types.NetworkType;
import ch.dorlevan.nxdroid.core.types.TaskStatus;
import ch.dorlevan.nxdroid.core.util.Pinger;
import ch.dorlevan.nxdroid.core.util.ProcessKiller;
import ch.dorlevan.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Fields such as app, dnsResolved, dnsLock, status, groupId, repetition and transferSize are not
 * declared here and are inherited through PingTask.
 */
public final class HsPingJobTask extends PingTask
{

	/**
	 * Shared by every instance and used only to drain the HTTP response; its contents are
	 * discarded.
	 */
	private static byte[] readBuffer = new byte[8192];
	
	/**
	 * Left empty because runTask performs the resolve, optional fetch and single ping itself.
	 */
	@Override
	protected final void executeRepetition(AgentTask task, long progress)
	{
		// Not used
	}
	
	@Override
	protected final void runTask(AgentTask task) throws InterruptedException
	{
		// task.spec must be an HsPingJob. transferSize is the repetition count, so 10 repetitions
		// complete after 10 single-step advances.
		HsPingJob hsPingTask = (HsPingJob) task.spec;

		// TRANSFER SIZE IS EQUAL TO THE NUMBER OF PINGS
		transferSize = (long) hsPingTask.repetitions;

		// CREATE AN (EMPTY) LOG AND FILL OUT PARAMETERS FROM THE TASK
		LogPing pingLog = (LogPing) NxCore.getInstance().module.logDatabase.pingTable.createEntity();
		pingLog.setTaskId(hsPingTask.taskId);
		pingLog.setRepetition(hsPingTask.repetition);
		pingLog.setHost(hsPingTask.host);
		pingLog.setPacketSize(hsPingTask.packetSize);
		pingLog.setRepetitions(hsPingTask.repetitions);
		pingLog.setTaskGroup(repetition);
		pingLog.setStatus(TaskStatus.UnknownError);
		// Flags the entry as an HS ping within the same ping table used for ordinary pings.
		pingLog.setHsPing(true);
		
		// BEGIN THE LOG
		saveProgressLog(pingLog);

		// RESOLVE DNS
		if (!dnsResolved)
		{
			try
			{
				// The lookup is only timed and logged; the Pinger receives the host name again
				// later.
				long start = System.nanoTime();
				InetAddress[] addresses = InetAddress.getAllByName((hsPingTask.host));
				long delay = (System.nanoTime() - start) / 1000000;
				if (addresses.length > 0)
				{
					app.config.logger.log("DNS resolved to " + addresses[0].getHostAddress());
					app.config.logger.log(StringUtils.format("DNS delay: %d ms", delay));
				}
				// A cancellation during the blocking lookup is seen here, before any fetch or
				// wait.
				checkInterrupted();
			}
			catch (UnknownHostException err)
			{
				// AN ERROR OCCURED; CHECK IF WE WERE CANCELLED
				try
				{
					// If not cancelled, an unknown host counts as a lost ping: RTT -1, the log
					// closed as UnknownError, one progress step, and an info message.
					checkInterrupted();
					app.config.logger.log("Unknown host");
					app.trafficStats.addRtt(-1);
					finishLog(pingLog);
					// Without an agent, no progress step and no subscriber messages are sent, but
					// RTT and log are still recorded.
					if (app.serviceComponents.jobExecutorAgent != null)
					{
						app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
						app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_DATA, hsPingTask, -1, groupId, hsPingTask.repetition);
						app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_INFO, hsPingTask, "Unknown host", groupId, hsPingTask.repetition);
					}
					return;
				}
				catch (InterruptedException e)
				{
					app.config.logger.log("HsPingJobTask interrupted (Unable to resolve DNS)");
					return;
				}
				catch (Exception e)
				{
					// If reporting itself fails, the error is logged and the pass ends, possibly
					// with the log still open.
					app.config.logger.log(e); // TODO: Throw?
					return;
				}

			}
			catch (InterruptedException err)
			{
				// A cancellation during the lookup counts as a lost ping and advances progress,
				// but leaves the log open.
				app.config.logger.log("HsPingJobTask interrupted");
				try
				{
					app.trafficStats.addRtt(-1);
					if (app.serviceComponents.jobExecutorAgent != null)
					{
						app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
						app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_DATA, hsPingTask, -1, groupId, hsPingTask.repetition);
					}
					return;
				}
				catch (Exception e)
				{
					app.config.logger.log(e); // TODO: Throw?
					return;
				}
			}
			catch (Exception err)
			{
				// Other lookup failures follow the unknown-host path but post no info message.
				try
				{
					checkInterrupted();
					app.config.logger.log(err);
					finishLog(pingLog);
					app.trafficStats.addRtt(-1);
					if (app.serviceComponents.jobExecutorAgent != null)
					{
						app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
						app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_DATA, hsPingTask, -1, groupId, hsPingTask.repetition);
					}
					return;
				}
				catch (InterruptedException e)
				{
					app.config.logger.log("HsPingJobTask interrupted (Other)");
					return;
				}
				catch (Exception e)
				{
					app.config.logger.log("error: " + e.getMessage());
					return;
				}
			}
		}
		
		// ON 3G (NOT WIFI) FETCH THE URL BEFORE PINGING
		if (app.monitor.current.network.generation == MobileGeneration._3g && app.monitor.current.network.dataTechnologyDownlink != NetworkType.Wifi)
		{
			// Set by the catch blocks below so the log is invalidated once, after the try, rather
			// than in each catch.
			boolean error = false;
			try
			{
				URL httpPingURL = new URL(hsPingTask.httpGetUrl);
				HttpURLConnection con = (HttpURLConnection) httpPingURL.openConnection();
				
				con.setUseCaches(false);
				// Setting "connection: close" and disabling caches make each fetch a fresh network
				// download.
				con.setRequestProperty("connection", "close");
				con.setDoInput(true);
				con.setDoOutput(false);
				con.setRequestMethod("GET");
				con.connect();
				app.config.logger.log("GET content length: " + con.getContentLength());
				// The body is read to the end and discarded; the cancellation check before every
				// read lets a cancel cut a long download short.
				InputStream stream = con.getInputStream();
				int bytes = 0;
				try
				{
					do
					{
						checkInterrupted();
						bytes = stream.read(readBuffer, 0, readBuffer.length);
					} while (bytes > 0);
				}
				finally
				{
					// Closes the stream and the connection on every exit, including a cancellation
					// during the read.
					stream.close();
					con.disconnect();
				}
			}
			catch (MalformedURLException err)
			{
				// MalformedURLException and ProtocolException extend IOException, so their catches
				// must come before the IOException catch. Each counts a lost ping, posts a label
				// and sets error.
				try
				{
					app.trafficStats.addRtt(-1);
					if (app.serviceComponents.jobExecutorAgent != null)
					{
						app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
						app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_DATA, hsPingTask, -1, groupId, hsPingTask.repetition);
						app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_INFO, hsPingTask, "MALFORMED URL", groupId, hsPingTask.repetition);
					}
				}
				catch (Exception reportErr)
				{
					app.config.logger.log(reportErr); // TODO: Throw?
				}
				error = true;
			}
			catch (ProtocolException err)
			{
				try
				{
				app.trafficStats.addRtt(-1);
				if (app.serviceComponents.jobExecutorAgent != null)
				{
					app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
					app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_DATA, hsPingTask, -1, groupId, hsPingTask.repetition);
					app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_INFO, hsPingTask, "ERROR", groupId, hsPingTask.repetition);
				}
				}
				catch (Exception reportErr)
				{
					app.config.logger.log(reportErr); // TODO: Throw?
				}
				error = true;
			}
			catch (IOException err)
			{
				try
				{
				app.trafficStats.addRtt(-1);
				if (app.serviceComponents.jobExecutorAgent != null)
				{
					app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
					app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_DATA, hsPingTask, -1, groupId, hsPingTask.repetition);
					app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_INFO, hsPingTask, "IO ERROR", groupId, hsPingTask.repetition);
				}
				}
				catch (Exception reportErr)
				{
					app.config.logger.log(reportErr); // TODO: Throw?
				}
				error = true;
			}
			catch (InterruptedException err)
			{
				// A cancellation during the fetch counts a lost ping and returns without closing
				// the log.
				app.config.logger.log("---- HS PING INTERRUPTED ----");
				try
				{
					app.trafficStats.addRtt(-1);
					if (app.serviceComponents.jobExecutorAgent != null)
					{
						app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
						app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_DATA, hsPingTask, -1, groupId, hsPingTask.repetition);
					}
					return;
				}
				catch (Exception reportErr)
				{
					app.config.logger.log(reportErr); // TODO: Throw?
					return;
				}
			}
			
			if (error)
			{
				app.config.logger.log("Error during HS get. Invalidating task...");
				// Invalidate marks a failed pre-fetch, as distinct from a failed ping; no ping is
				// sent, and the progress step was already counted in the catch.
				pingLog.setStatus(TaskStatus.Invalidate);
				finishLog(pingLog);
				return;
			}
		}
		
		// WAIT FOR THE START SIGNAL
		synchronized (dnsLock)
		{
			// Same start protocol as the DNS step: the first pass waits on dnsLock for the start
			// signal, and later passes start at once.
			if (!dnsResolved)
			{
				dnsResolved = true;
				if (status != TaskState.ResolvingDNS)
				{
					app.config.logger.log("Not resolving DNS");
					return;
				}
				status = TaskState.DNSResolved;
				dnsLock.wait(); // RELEASES THE LOCK AND WAITS FOR THE START SIGNAL
			}
			app.config.logger.log("---- HS PING START ----");
			status = TaskState.Started;
		}
		
		try
		{
			app.config.logger.log("---- PING SEND ----");
			// REQUEST PING
			Pinger pinger = new Pinger();
			app.config.logger.log("Send packet " + hsPingTask.repetition);
			pinger.startPing(hsPingTask.packetSize, hsPingTask.host);
			// Sent bytes are counted before waiting, received bytes only on a reply: with
			// packetSize 56, success adds 56 up and 56 down, while a timeout adds only 56 up.
			app.trafficStats.addBytes(hsPingTask.packetSize, 0);
			int rtt = pinger.awaitResult();
			app.config.logger.log(StringUtils.format("RTT = %d ms", rtt));
			// The raw value is recorded, so a timeout adds a negative RTT just as the failure
			// paths add -1.
			app.trafficStats.addRtt(rtt);
			// CHECK RESULT
			if (rtt >= 0)
			{
				pingLog.setRtt(rtt);
				pingLog.setStatus(TaskStatus.Ok);
				app.trafficStats.addBytes(0, hsPingTask.packetSize);
			}
			else
				pingLog.setStatus(TaskStatus.Timeout);
			// Signal that the log is complete
			finishLog(pingLog);
			// NOTIFY SUBSCRIBERS
			app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
			// On a timeout the negative RTT is posted as-is, matching the -1 used on failure
			// paths.
			app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_DATA, hsPingTask, rtt, groupId, hsPingTask.repetition);
			
		}
		catch (UnknownHostException err)
		{
			// The log keeps status UnknownError here, since only the success branch sets Ok or
			// Timeout.
			try
			{
				app.config.logger.log("Unknown host");
				app.trafficStats.addRtt(-1);
				finishLog(pingLog);
				if (app.serviceComponents.jobExecutorAgent != null)
				{
					app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
					app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_DATA, hsPingTask, -1, groupId, hsPingTask.repetition);
					app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_INFO, hsPingTask, "Error", groupId, hsPingTask.repetition);
				}
			}
			catch (Exception reportErr)
			{
				app.config.logger.log(reportErr); // TODO: Throw?
			}
		}
		catch (IOException err)
		{
			// An IOException from Pinger is logged as a missing ping command and posted as
			// "Permission denied".
			try
			{
				app.config.logger.log("Ping command not found");
				app.trafficStats.addRtt(-1);
				finishLog(pingLog);
				if (app.serviceComponents.jobExecutorAgent != null)
				{
					app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
					app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_DATA, hsPingTask, -1, groupId, hsPingTask.repetition);
					app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_INFO, hsPingTask, "Permission denied", groupId, hsPingTask.repetition);
				}
			}
			catch (Exception reportErr)
			{
				app.config.logger.log(reportErr); // TODO: Throw?
			}
		}
		catch (IllegalArgumentException err)
		{
			// The exception message is both logged and posted to subscribers as the info text.
			try
			{
				app.config.logger.log(err.getMessage());
				app.trafficStats.addRtt(-1);
				finishLog(pingLog);
				if (app.serviceComponents.jobExecutorAgent != null)
				{
					app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
					app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_DATA, hsPingTask, -1, groupId, hsPingTask.repetition);
					app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_INFO, hsPingTask, err.getMessage(), groupId, hsPingTask.repetition);
				}
			}
			catch (Exception reportErr)
			{
				app.config.logger.log(reportErr); // TODO: Throw?
			}
		}
		catch (InterruptedException err)
		{
			// A cancellation counts as a lost ping without closing the log, then killPreviousPing
			// runs even when reporting failed.
			try
			{
				app.config.logger.log("---- PING INTERRUPTED ----");
				app.trafficStats.addRtt(-1);
				if (app.serviceComponents.jobExecutorAgent != null)
				{
					app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
					app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_DATA, hsPingTask, -1, groupId, hsPingTask.repetition);
				}
			}
			catch (Exception reportErr)
			{
				app.config.logger.log(reportErr); // TODO: Throw?
			}
			new ProcessKiller().killPreviousPing();
		}
		catch (Exception err)
		{
			// Any other failure counts as a lost ping and closes the log; if reporting throws,
			// that error is logged in turn.
			try
			{
				app.trafficStats.addRtt(-1);
				finishLog(pingLog);
				if (app.serviceComponents.jobExecutorAgent != null)
				{
					app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
					app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_DATA, hsPingTask, -1, groupId, hsPingTask.repetition);
					app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_INFO, hsPingTask, "ERROR", groupId, hsPingTask.repetition);
				}
				app.config.logger.log(err);
			}
			catch (Exception reportErr)
			{
				try
				{
					app.config.logger.log(reportErr);
				}
				catch (Exception logErr)
				{
					// NOT USED
				}
			}
		}

		// Reached after every catch of the ping block, including a cancellation, since none of
		// them returns.
		app.config.logger.log("---- PING END ----");
	}
	
}
