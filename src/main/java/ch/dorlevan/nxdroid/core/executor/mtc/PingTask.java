package ch.dorlevan.nxdroid.core.executor.mtc;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.jobs.AgentTask;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogPing;
import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber;
import ch.dorlevan.nxdroid.core.types.TaskStatus;
import ch.dorlevan.nxdroid.core.util.Pinger;
import ch.dorlevan.nxdroid.core.util.ProcessKiller;
import ch.dorlevan.util.StringUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * One ping of a ping job per call. DNS is resolved once before the first packet, and every outcome
 * reports progress and an RTT, with -1 for any failure.
 */
public class PingTask extends AbstractJobTask {

  /**
   * Progress is pushed directly through the listener in performPing, so nothing is done here.
   */
  @Override
  protected void onProgress(AgentTask task, long progressId) {}

  @Override
  protected void performPing(AgentTask task) throws InterruptedException {
    ch.dorlevan.nxdroid.core.jobs.specs.PingTask job = (ch.dorlevan.nxdroid.core.jobs.specs.PingTask)task.executable;
    // Progress is keyed by the job's total repetition count, and every exit path below that
    // reports progress advances it by 1.
    progressId = (long)job.repetitions.intValue();

    //---- create ping log entry
    LogPing ping = (LogPing)NxCore.getInstance().persistence.entities.pingLogs.create();
    ping.setTaskId(job.taskId);
    ping.setRepetition(job.repetition);
    ping.setHost(job.host);
    ping.setPacketSize(job.packetSize);
    ping.setRepetitions(job.repetitions);
    ping.setTaskGroup(taskGroup);
    // Stays UnknownError unless a reply or a timeout overwrites it, so every failure path saves
    // the entry with this status.
    ping.setStatus(TaskStatus.UnknownError);
    ping.setHsPing(false);
    attachLog(ping);

    // Resolution runs only until dnsChecked is set under the lock below. Later calls go straight
    // to the ping.
    if (!dnsChecked) {
      //---- DNS resolution
      try {
        long start = System.nanoTime();
        InetAddress[] addresses = InetAddress.getAllByName(job.host);
        // Nanoseconds are converted to whole milliseconds, truncating: 12,700,000 ns gives 12 ms.
        long delay = (System.nanoTime() - start) / 1000000;

        if (addresses.length > 0) {
          AppContext.config.logger.log("DNS resolved to " + addresses[0].getHostAddress());
          AppContext.config.logger.log(StringUtils.format("DNS delay: %d ms", delay));
        }

        // Called on success and on the unknown-host and other-error paths, but not when
        // interrupted.
        onDnsResolved();

      } catch (UnknownHostException e) {
        // On an unknown host the entry is saved as UnknownError, and subscribers get RTT -1 and an
        // info message. No ping is sent.
        try {
          onDnsResolved();

          AppContext.config.logger.log("Unknown host");
          AppContext.stats.reportRtt(-1);
          saveLog(ping);

          if (AppContext.progress.listener != null) {
            AppContext.progress.listener.update(progressId, 1);
            AppContext.subscribers.executorAgent.publish(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, job, -1, agentId, job.repetition);
            AppContext.subscribers.executorAgent.publish(ExecutorAgentSubscriber.Message.MSG_NEW_INFO, job, ("Unknown host"), agentId, job.repetition);
          }
        }

        catch (InterruptedException e1) {
          AppContext.config.logger.log("PingJobTask interrupted (Unable to resolve DNS)");
        }

        catch (Exception e1) {
          AppContext.config.logger.log(e1);
        }
        return;

      } catch (InterruptedException e) {
        // An interruption here saves no log entry and does not call onDnsResolved. It only reports
        // RTT -1 and progress.
        AppContext.config.logger.log("PingJobTask interrupted");

        try {
          AppContext.stats.reportRtt(-1);

          if (AppContext.progress.listener != null) {
            AppContext.progress.listener.update(progressId, 1);
            AppContext.subscribers.executorAgent.publish(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, job, -1, agentId, job.repetition);
          }

        } catch (Exception e1) {
          AppContext.config.logger.log(e1);
        }
        return;

      } catch (Exception e) {
        try {
          onDnsResolved();

          AppContext.config.logger.log(e);

          // report error
          saveLog(ping);

          AppContext.stats.reportRtt(-1);

          if (AppContext.progress.listener != null) {
            AppContext.progress.listener.update(progressId, 1);
            AppContext.subscribers.executorAgent.publish(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, job, -1, agentId, job.repetition);
          }

        } catch (InterruptedException e1) {
          AppContext.config.logger.log("PingJobTask interrupted (Other)");
        } catch (Exception e1) {
          AppContext.config.logger.log(e1);
        }
        return;
      }
    }

    //---- start ping
    synchronized (lock) {
      // Rechecked under the lock, so only the first caller to get here marks DNS as checked and
      // decides whether to ping.
      if (!dnsChecked) {
        dnsChecked = true;

        // Only a task still in ResolvingDNS proceeds. wait() releases the lock until another
        // thread notifies it. An interruption there leaves this method without saving a log entry
        // or reporting progress.
        if (state == TaskState.ResolvingDNS) {
          state = TaskState.DNSResolved;
          lock.wait();
        } else {
          AppContext.config.logger.log("Not resolving DNS");
          // Returns without saving the entry or updating progress.
          return;
        }
      }

      AppContext.config.logger.log("---- PING START ----");
      state = TaskState.Started;
    }

    try {
      Pinger pinger = new Pinger();
      AppContext.config.logger.log("Send packet " + job.repetition);
      pinger.startPing(job.packetSize, job.host);
      // The packet size is counted in the second argument when sent, and in the first only when a
      // reply arrives.
      AppContext.stats.addTraffic(0, job.packetSize);

      // A negative RTT means no reply and is stored as Timeout. The RTT field is set only for
      // replies.
      int rtt = pinger.awaitResult();
      AppContext.config.logger.log(StringUtils.format("RTT = %d ms", rtt));

      // report ping
      AppContext.stats.reportRtt(rtt);

      if (rtt >= 0) {
        ping.setRtt(rtt);
        ping.setStatus(TaskStatus.Ok);
        AppContext.stats.addTraffic(job.packetSize, 0);
      } else {
        ping.setStatus(TaskStatus.Timeout);
      }

      saveLog(ping);

      AppContext.progress.listener.update(progressId, 1);
      AppContext.subscribers.executorAgent.publish(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, job, rtt, agentId, job.repetition);

    } catch (UnknownHostException e) {
      try {
        AppContext.config.logger.log("Unknown host");
        AppContext.stats.reportRtt(-1);

        saveLog(ping);

        if (AppContext.progress.listener != null) {
          AppContext.progress.listener.update(progressId, 1);
          AppContext.subscribers.executorAgent.publish(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, job, -1, agentId, job.repetition);
          AppContext.subscribers.executorAgent.publish(ExecutorAgentSubscriber.Message.MSG_NEW_INFO, job, ("Error"), agentId, job.repetition);
        }

      } catch (Exception e1) {
        AppContext.config.logger.log(e1);
      }

    } catch (IOException e) {
      // An IOException from starting the ping is reported to subscribers as "Permission denied".
      try {
        AppContext.config.logger.log("Ping command not found");
        AppContext.stats.reportRtt(-1);

        saveLog(ping);

        if (AppContext.progress.listener != null) {
          AppContext.progress.listener.update(progressId, 1);
          AppContext.subscribers.executorAgent.publish(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, job, -1, agentId, job.repetition);
          AppContext.subscribers.executorAgent.publish(ExecutorAgentSubscriber.Message.MSG_NEW_INFO, job, ("Permission denied"), agentId, job.repetition);
        }

      } catch (Exception e1) {
        AppContext.config.logger.log(e1);
      }

    } catch (IllegalArgumentException e) {
      // The exception message is passed on to subscribers as the info text.
      try {
        AppContext.config.logger.log(e.getMessage());
        AppContext.stats.reportRtt(-1);
        saveLog(ping);

        if (AppContext.progress.listener != null) {
          AppContext.progress.listener.update(progressId, 1);
          AppContext.subscribers.executorAgent.publish(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, job, -1, agentId, job.repetition);
          AppContext.subscribers.executorAgent.publish(ExecutorAgentSubscriber.Message.MSG_NEW_INFO, job, e.getMessage(), agentId, job.repetition);
        }

      } catch (Exception e1) {
        AppContext.config.logger.log(e1);
      }

    } catch (InterruptedException e) {
      // No log entry is saved on interruption. The running ping process is killed after progress
      // is reported.
      try {
        AppContext.config.logger.log("---- PING INTERRUPTED ----");
        AppContext.stats.reportRtt(-1);

        if (AppContext.progress.listener != null) {
          AppContext.progress.listener.update(progressId, 1);
          AppContext.subscribers.executorAgent.publish(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, job, -1, agentId, job.repetition);
        }

      } catch (Exception e1) {
        AppContext.config.logger.log(e1);
      }

      (new ProcessKiller()).killPreviousPing();

    } catch (Exception e) {
      try {
        AppContext.stats.reportRtt(-1);
        saveLog(ping);

        if (AppContext.progress.listener != null) {
          AppContext.progress.listener.update(progressId, 1);
          AppContext.subscribers.executorAgent.publish(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, job, -1, agentId, job.repetition);
          AppContext.subscribers.executorAgent.publish(ExecutorAgentSubscriber.Message.MSG_NEW_INFO, job, "ERROR", agentId, job.repetition);
        }

        AppContext.config.logger.log(e);

      } catch (Exception e1) {
        // Failures while logging a failure are swallowed, so the method still reaches PING END.
        try {
          AppContext.config.logger.log(e1);
        } catch (Exception e2) {
          ;
        }
      }
    }

    // Reached by every ping attempt, including failed ones. The early returns above never log it.
    AppContext.config.logger.log("---- PING END ----");
  }
}
