/*
 * Receives job-execution events from the NxDroid library for one SpeedTestResults and copies each
 * finished task's report into that owner's package-private fields. Only onTaskResult does any
 * work; the progress, throughput, start, end, cancel and web-view callbacks are empty overrides. A
 * newer report of the same kind replaces the older one, so the owner keeps the last result per
 * slot.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.results2;

import android.webkit.WebView;

import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.events.listener.JobExecutionListener;
import ch.dorlevan.nxdroid.lib.reports.TaskReport;
import ch.dorlevan.nxdroid.lib.test.RunningJob;
import ch.dorlevan.nxdroid.lib.test.RunningTask;

final class TaskReportListener extends JobExecutionListener {
   final SpeedTestResults owner;

   TaskReportListener(SpeedTestResults owner) {
      this.owner = owner;
   }

   @Override
   public final void onNewThroughputInfo(long throughput) {
   }

   @Override
   public final void onJobStarted(RunningJob job, float jobProgress, float cycleProgress) {
   }

   @Override
   public final void onUpdatedProgress(float jobProgress, float cycleProgress) {
   }

   @Override
   public final void onCycleStartedWithJobProgress(float jobProgress, float cycleProgress) {
   }

   @Override
   public final void onTaskStarted(RunningTask task, float jobProgress, float cycleProgress) {
   }

   @Override
   public final void onTaskTransferredData(RunningTask task, int bytes) {
   }

   @Override
   public final void onTaskRttData(RunningTask task, int rtt) {
   }

   /**
    * Ending a task stores nothing here; the stored data comes only from onTaskResult.
    */
   @Override
   public final void onTaskEnded(RunningTask task, float jobProgress, float cycleProgress) {
   }

   // Stores each finished task's report in the slot for its type and direction
   @Override
   public final void onTaskResult(TaskReport report) {
      if(report.getType() == Types.TaskType.Ping) {
         this.owner.pingReport = report;
      } else if(report.getType() != Types.TaskType.Http && report.getType() != Types.TaskType.HttpStreams) {
         // FTP is split by direction: Upload goes to ftpUploadReport and any other direction to
         // ftpDownloadReport. A type that matches none of the branches below is dropped without
         // being stored.
         if(report.getType() == Types.TaskType.Ftp) {
            if(report.getNetDirection() == Types.NetDirection.Upload) {
               this.owner.ftpUploadReport = report;
               return;
            }

            this.owner.ftpDownloadReport = report;
         } else if(report.getType() == Types.TaskType.Browsing) {
            this.owner.browsingReport = report;
         } else if(report.getType() == Types.TaskType.MocCall) {
            this.owner.mocCallReport = report;
         } else if(report.getType() == Types.TaskType.MtcCall) {
            this.owner.mtcCallReport = report;
         } else if(report.getType() == Types.TaskType.VideoStreaming) {
            this.owner.videoStreamingReport = report;
            return;
         }
      } else if(report.getNetDirection() == Types.NetDirection.Upload) {
         // Http and HttpStreams share this slot and downloadReport, split only by direction; any
         // direction other than Upload goes to downloadReport.
         this.owner.uploadReport = report;
      } else {
         this.owner.downloadReport = report;
      }

   }

   @Override
   public final void onCycleEndedWithJobProgress(float jobProgress, float cycleProgress) {
   }

   @Override
   public final void onJobEndedWithJobProgress(float jobProgress, float cycleProgress) {
   }

   @Override
   public final void onCancel(RunningTask task) {
   }

   @Override
   public final void onWebViewNeedRefresh(WebView view) {
   }
}
