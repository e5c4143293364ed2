/*
 * Pings one host once for a job repetition, stores the outcome in a ping log entry and reports the
 * RTT and progress to the traffic stats and executor subscribers. runTask first saves the entry,
 * then resolves the host unless the inherited dnsResolved flag is already set. A failed resolution
 * ends the method after reporting an RTT of -1. Threads then meet on dnsLock: the first one to
 * mark DNS as resolved waits there until notified, and the ping itself runs outside the lock
 * through Pinger. The reply or the exception sets the entry's status and the values reported.
 */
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

public class PingTask extends AbstractJobTask {

  /**
   * Progress is pushed directly through the listener in runTask, so nothing is done here.
   */
  @Override
  protected void executeRepetition(AgentTask task, long progressId) {}

  @Override
  protected void runTask(AgentTask task) throws InterruptedException {
    ch.dorlevan.nxdroid.core.jobs.specs.PingTask job = (ch.dorlevan.nxdroid.core.jobs.specs.PingTask)task.spec;
    // The repetition count is stored as transferSize, which is passed as the first argument of
    // every advance call in this method, together with a step of 1.
    transferSize = (long)job.repetitions.intValue();

    //---- create ping log entry
    LogPing ping = (LogPing)NxCore.getInstance().module.logDatabase.pingTable.createEntity();
    ping.setTaskId(job.taskId);
    ping.setRepetition(job.repetition);
    ping.setHost(job.host);
    ping.setPacketSize(job.packetSize);
    ping.setRepetitions(job.repetitions);
    ping.setTaskGroup(repetition);
    // Saved with UnknownError first. Only the ping branch below replaces this with Ok or Timeout,
    // so the DNS and exception paths finish the entry with UnknownError.
    ping.setStatus(TaskStatus.UnknownError);
    ping.setHsPing(false);
    saveProgressLog(ping);

    // Resolution runs only until dnsResolved is set under the dnsLock below. Later calls go straight
    // to the ping.
    if (!dnsResolved) {
      //---- DNS resolution
      try {
        long start = System.nanoTime();
        InetAddress[] addresses = InetAddress.getAllByName(job.host);
        // Nanoseconds divided by 1,000,000 give milliseconds, so 25,000,000 ns is logged as 25 ms.
        long delay = (System.nanoTime() - start) / 1000000;

        // Only the first address is logged. Pinger later receives job.host rather than these
        // addresses.
        if (addresses.length > 0) {
          app.config.logger.log("DNS resolved to " + addresses[0].getHostAddress());
          app.config.logger.log(StringUtils.format("DNS delay: %d ms", delay));
        }

        // An interruption detected here goes to the InterruptedException handler below, which
        // saves no log entry.
        checkInterrupted();

      } catch (UnknownHostException e) {
        try {
          // If the task was interrupted, control jumps to the inner catch, which skips the log
          // entry and all reporting.
          checkInterrupted();

          app.config.logger.log("Unknown host");
          app.trafficStats.addRtt(-1);
          finishLog(ping);

          // The RTT and the log entry are recorded even without an executor agent, but progress
          // and subscriber messages need one.
          if (app.serviceComponents.jobExecutorAgent != null) {
            app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
            // -1 is posted as the data value, the same value given to addRtt for a failed ping.
            app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, job, -1, groupId, job.repetition);
            app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_INFO, job, ("Unknown host"), groupId, job.repetition);
          }
        }

        catch (InterruptedException e1) {
          app.config.logger.log("PingJobTask interrupted (Unable to resolve DNS)");
        }

        catch (Exception e1) {
          app.config.logger.log(e1);
        }
        return;

      } catch (InterruptedException e) {
        // An interruption here saves no log entry and does not call checkInterrupted. It only reports
        // RTT -1 and progress.
        app.config.logger.log("PingJobTask interrupted");

        try {
          app.trafficStats.addRtt(-1);

          if (app.serviceComponents.jobExecutorAgent != null) {
            app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
            app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, job, -1, groupId, job.repetition);
          }

        } catch (Exception e1) {
          app.config.logger.log(e1);
        }
        return;

      } catch (Exception e) {
        try {
          checkInterrupted();

          app.config.logger.log(e);

          // report error
          finishLog(ping);

          app.trafficStats.addRtt(-1);

          if (app.serviceComponents.jobExecutorAgent != null) {
            app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
            app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, job, -1, groupId, job.repetition);
          }

        } catch (InterruptedException e1) {
          app.config.logger.log("PingJobTask interrupted (Other)");
        } catch (Exception e1) {
          app.config.logger.log(e1);
        }
        return;
      }
    }

    //---- start ping
    synchronized (dnsLock) {
      // Rechecked under the dnsLock, so only the first caller to get here marks DNS as checked and
      // decides whether to ping.
      if (!dnsResolved) {
        dnsResolved = true;

        // Only a task still in ResolvingDNS proceeds. wait() releases the dnsLock until another
        // thread notifies it. An interruption there leaves this method without saving a log entry
        // or reporting progress.
        if (status == TaskState.ResolvingDNS) {
          status = TaskState.DNSResolved;
          dnsLock.wait();
        } else {
          app.config.logger.log("Not resolving DNS");
          return;
        }
      }

      app.config.logger.log("---- PING START ----");
      // Set while still holding dnsLock, so another thread that takes the lock sees Started rather
      // than DNSResolved.
      status = TaskState.Started;
    }

    // Runs after the synchronized block, so dnsLock is not held while waiting for the reply.
    try {
      Pinger pinger = new Pinger();
      app.config.logger.log("Send packet " + job.repetition);
      pinger.startPing(job.packetSize, job.host);
      // The packet size is counted in the first argument when sent, and in the second only when a
      // reply arrives.
      app.trafficStats.addBytes(job.packetSize, 0);

      // A negative result means no reply and leads to Timeout. A result of 0 counts as Ok, and
      // received bytes are counted only in that branch. For example, rtt 12 records 12 ms, status
      // Ok, and packetSize received bytes.
      int rtt = pinger.awaitResult();
      app.config.logger.log(StringUtils.format("RTT = %d ms", rtt));

      // report ping
      app.trafficStats.addRtt(rtt);

      if (rtt >= 0) {
        ping.setRtt(rtt);
        ping.setStatus(TaskStatus.Ok);
        app.trafficStats.addBytes(0, job.packetSize);
      } else {
        ping.setStatus(TaskStatus.Timeout);
      }

      finishLog(ping);

      app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
      app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, job, rtt, groupId, job.repetition);

    } catch (UnknownHostException e) {
      // This handler must stay ahead of the IOException handler because UnknownHostException
      // extends IOException. In the reverse order Java rejects it as unreachable.
      try {
        app.config.logger.log("Unknown host");
        app.trafficStats.addRtt(-1);

        finishLog(ping);

        if (app.serviceComponents.jobExecutorAgent != null) {
          app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
          app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, job, -1, groupId, job.repetition);
          app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_INFO, job, ("Error"), groupId, job.repetition);
        }

      } catch (Exception e1) {
        app.config.logger.log(e1);
      }

    } catch (IOException e) {
      // Any other IOException from Pinger is logged as a missing ping command and reported to
      // subscribers as "Permission denied".
      try {
        app.config.logger.log("Ping command not found");
        app.trafficStats.addRtt(-1);

        finishLog(ping);

        if (app.serviceComponents.jobExecutorAgent != null) {
          app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
          app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, job, -1, groupId, job.repetition);
          app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_INFO, job, ("Permission denied"), groupId, job.repetition);
        }

      } catch (Exception e1) {
        app.config.logger.log(e1);
      }

    } catch (IllegalArgumentException e) {
      // The exception message serves as both the logged line and the info text posted to
      // subscribers.
      try {
        app.config.logger.log(e.getMessage());
        app.trafficStats.addRtt(-1);
        finishLog(ping);

        if (app.serviceComponents.jobExecutorAgent != null) {
          app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
          app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, job, -1, groupId, job.repetition);
          app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_INFO, job, e.getMessage(), groupId, job.repetition);
        }

      } catch (Exception e1) {
        app.config.logger.log(e1);
      }

    } catch (InterruptedException e) {
      // Unlike the other handlers, this one does not finish the log entry. After reporting, it
      // ends the ping process through ProcessKiller.
      try {
        app.config.logger.log("---- PING INTERRUPTED ----");
        app.trafficStats.addRtt(-1);

        if (app.serviceComponents.jobExecutorAgent != null) {
          app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
          app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, job, -1, groupId, job.repetition);
        }

      } catch (Exception e1) {
        app.config.logger.log(e1);
      }

      (new ProcessKiller()).killPreviousPing();

    } catch (Exception e) {
      // The exception is logged only after the RTT, log entry and messages are reported. If
      // reporting throws, the original exception is not logged.
      try {
        app.trafficStats.addRtt(-1);
        finishLog(ping);

        if (app.serviceComponents.jobExecutorAgent != null) {
          app.serviceComponents.jobExecutorAgent.advance(transferSize, 1);
          app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, job, -1, groupId, job.repetition);
          app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_INFO, job, "ERROR", groupId, job.repetition);
        }

        app.config.logger.log(e);

      } catch (Exception e1) {
        // Even a failure while logging is swallowed, so runTask never throws from this handler.
        try {
          app.config.logger.log(e1);
        } catch (Exception e2) {
          ;
        }
      }
    }

    // None of the handlers above returns, so this line is reached after a reply and after any of
    // them.
    app.config.logger.log("---- PING END ----");
  }
}
