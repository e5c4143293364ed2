/*
 * Collects the latest TaskReport for each kind of test in one speed-test run and returns them as
 * an ordered list. registerListener attaches a TaskReportListener to the shared NxDroid instance,
 * and that listener writes finished reports into these fields. The has* checks and getReports only
 * read the fields. HTTP and HTTP-streams results share the download and upload fields, so the
 * stored report's type tells which kind ran last.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.results2;

import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.reports.TaskReport;
import ch.dorlevan.nxdroid.lib.test.Job;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the latest report for each task slot. TaskReportListener fills the slots by writing these
 * package-private fields directly.
 */
public final class SpeedTestResults {
   /**
    * Set by setJob, and nulled by clearReports together with every report slot, so clearing
    * results also forgets the job.
    */
   Job currentJob;
   TaskReport pingReport;
   TaskReport downloadReport;
   TaskReport uploadReport;
   TaskReport ftpDownloadReport;
   TaskReport ftpUploadReport;
   TaskReport browsingReport;
   TaskReport mtcCallReport;
   TaskReport mocCallReport;
   TaskReport videoStreamingReport;
   TaskReportListener listener;

   public SpeedTestResults() {
      this.resetFields();
   }

   private void resetFields() {
      this.currentJob = null;
      this.pingReport = null;
      this.downloadReport = null;
      this.uploadReport = null;
      this.ftpDownloadReport = null;
      this.ftpUploadReport = null;
      this.browsingReport = null;
      this.mtcCallReport = null;
      this.mocCallReport = null;
      this.videoStreamingReport = null;
   }

   /**
    * Until this runs, nothing feeds the fields and every has* check returns false.
    */
   public final void registerListener() {
      this.listener = new TaskReportListener(this);
      NxDroid.sharedInstance().addJobExecutionListener(this.listener);
   }

   public final void setJob(Job job) {
      this.currentJob = job;
   }

   public final void clearReports() {
      this.resetFields();
   }

   public final Job getJob() {
      return this.currentJob;
   }

   public final boolean hasPingReport() {
      return this.pingReport != null;
   }

   public final boolean hasHttpDownloadReport() {
      // Http and HttpStreams both land in downloadReport, so a non-null slot alone cannot tell
      // them apart; the type check decides.
      return this.downloadReport != null && this.downloadReport.getType() == Types.TaskType.Http;
   }

   public final boolean hasHttpUploadReport() {
      return this.uploadReport != null && this.uploadReport.getType() == Types.TaskType.Http;
   }

   public final boolean hasHttpStreamsDownloadReport() {
      return this.downloadReport != null && this.downloadReport.getType() == Types.TaskType.HttpStreams;
   }

   public final boolean hasHttpStreamsUploadReport() {
      return this.uploadReport != null && this.uploadReport.getType() == Types.TaskType.HttpStreams;
   }

   /**
    * Builds a new list on every call in a fixed order: ping, download, upload, FTP download, FTP
    * upload, browsing, MTC, MOC, video. Empty slots are skipped, so with only ping and FTP upload
    * stored the list holds those two, and with nothing stored it is empty.
    */
   public final List getReports() {
      LinkedList reports = new LinkedList();
      if(this.pingReport != null) {
         reports.add(this.pingReport);
      }

      if(this.downloadReport != null) {
         reports.add(this.downloadReport);
      }

      if(this.uploadReport != null) {
         reports.add(this.uploadReport);
      }

      if(this.ftpDownloadReport != null) {
         reports.add(this.ftpDownloadReport);
      }

      if(this.ftpUploadReport != null) {
         reports.add(this.ftpUploadReport);
      }

      if(this.browsingReport != null) {
         reports.add(this.browsingReport);
      }

      if(this.mtcCallReport != null) {
         reports.add(this.mtcCallReport);
      }

      if(this.mocCallReport != null) {
         reports.add(this.mocCallReport);
      }

      if(this.videoStreamingReport != null) {
         reports.add(this.videoStreamingReport);
      }

      return reports;
   }
}
