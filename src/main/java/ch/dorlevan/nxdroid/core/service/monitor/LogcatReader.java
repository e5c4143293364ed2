/*
 * A thread that runs logcat and feeds each output line to the owning monitor's sink and parsers.
 * Before starting, it checks the READ_LOGS permission, which Android requires from Jelly Bean on.
 * Where superuser use is allowed and the device is rooted, it tries to grant that permission
 * through su, and then runs logcat through su as well. Each line is handled under the monitor's
 * listeners lock, which setSink, addListener and stop also take, so the sink and the parser list
 * do not change while a line is being handled.
 */
package ch.dorlevan.nxdroid.core.service.monitor;

import android.content.pm.PackageManager;
import android.os.Build;

import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.util.RootChecker;
import ch.dorlevan.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;

final class LogcatReader extends Thread
{
   final LogcatMonitor owner;
   
   private StringBuilder command = null;
   
   /**
    * The filter already has a leading space before each argument, so appending it to "logcat"
    * yields the full command line.
    */
   public LogcatReader(LogcatMonitor owner, StringBuilder filter) {
      this.owner = owner;
      command = new StringBuilder();
      command.append("logcat");
      command.append(filter.toString());
   }
   
   @Override
   public final void run() {
      Process process = null;
      boolean hasLogReadPermission = false;
      boolean needsLogReadPermission = false;
      boolean isSuAllowed = false;
      boolean hasReadLines = false;
      
      try {
         isSuAllowed = NxCore.mode == Edition.NxDroidPlus || NxConfig.UseSuperUserWhenNeeded;
         if(!isSuAllowed) owner.core.config.debugLog.log("Root not allowed: " + false);
         
         needsLogReadPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
         hasLogReadPermission = owner.core.appContext.checkCallingOrSelfPermission("android.permission.READ_LOGS") == PackageManager.PERMISSION_GRANTED;
         
         String logcatCommand = command.toString();
         boolean runThroughSu = false;
         
         // This is tried only when superuser use is allowed, the platform demands the permission
         // and the permission is missing.
         if (isSuAllowed && needsLogReadPermission && !hasLogReadPermission) {
            // try "pm grant <package> android.permission.READ_LOGS" as root
            owner.core.config.debugLog.log("READ_LOGS permission not granted. Trying to acquire it.");
            
            if (RootChecker.isRooted()) {
               owner.core.config.debugLog.log("Detected rooted device!");
               String pmCommand = StringUtils.format("pm grant %s android.permission.READ_LOGS", owner.core.appContext.getPackageName());
               
               String[] commandArgs = { "su", "-c", pmCommand };
               process = Runtime.getRuntime().exec(commandArgs);
               
               try {
                  // Waits for pm to finish; a nonzero exit is logged as a failure, but
                  // runThroughSu is still set below.
                  int result = process.waitFor();
                  if (result != 0) throw new Exception("Failed to become root");
               } catch (Exception ex) {
                  owner.core.config.debugLog.log("Failed to obtain READ_LOGS permission");
                  owner.core.config.debugLog.log(ex);
               }
               
               // recheck the permission request result
               hasLogReadPermission = owner.core.appContext.checkCallingOrSelfPermission("android.permission.READ_LOGS") == PackageManager.PERMISSION_GRANTED;                  
               owner.core.config.debugLog.log("Has READ_LOGS permission been granted: " + hasLogReadPermission);
               
               owner.core.config.debugLog.log("Reading system logs (old method - su)");
               // This is set whenever the device is rooted, whatever pm returned, so logcat below
               // is started through su.
               runThroughSu = true;
            } else {
               owner.core.config.debugLog.log("Device is NOT rooted");
            }
         }
         owner.core.config.debugLog.log("Has READ_LOGS permission: " + hasLogReadPermission + " / Needs it: " + needsLogReadPermission + " / Is SU allowed: " + isSuAllowed);
         
         // Without the permission on Jelly Bean or later, no logcat is started, and the restart
         // check at the end also fails.
         if (needsLogReadPermission && !hasLogReadPermission) {
            // no read permission
            owner.core.config.debugLog.log("NOT Reading system logs. NOT needed.");
         } else {
            owner.core.config.debugLog.log("Reading system logs");
            // The plain exec splits the command on whitespace, while su -c gets the whole command
            // as one argument.
            process = runThroughSu ? Runtime.getRuntime().exec(new String[] { "su", "-c", logcatCommand }) : Runtime.getRuntime().exec(logcatCommand);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            
            for(String line; (line = bufferedReader.readLine()) != null;)
            {
               hasReadLines = true;
               synchronized(owner.listeners)
               {
                  if(owner.sink != null)
                     owner.sink.log(line);
                  
                  // A parser that throws is logged and skipped, and the remaining parsers still
                  // get the line.
                  for(LogLineParser listener : (LinkedList<LogLineParser>) owner.listeners)
                  {
                     try {
                        listener.onLine(line);
                     } catch (Exception ex) {
                        try {
                           owner.core.config.debugLog.log(ex);
                        } catch (Exception ignored) {}
                     }
                  }
               }
               
               // The interrupt flag is checked only after a line has been handled, so a stop takes
               // effect once the next line has been read.
               if (currentThread().isInterrupted()) {
                  owner.core.config.debugLog.log("Logcat thread interrupted");
                  break;
               }
            }
            bufferedReader.close();
         }
      } catch (IOException e) {
         try {owner.core.config.debugLog.log(e);} catch (Exception ignored) {}
      }
      
      // Destroys the process that was started last: the logcat one, or the pm grant one if logcat
      // never ran.
      if (process != null) process.destroy();
      
      owner.core.config.logger.log("Logcat radio stopped");
      
      // Whenever logcat gave lines, a fresh reader replaces this one through the monitor, unless
      // the monitor stopped (interrupted) this one. A logcat that could not start or ended
      // without a line is not started again.
      if ((!needsLogReadPermission || hasLogReadPermission) && hasReadLines && !isInterrupted()) {
         // start() interrupts this finishing thread and launches a new reader with the same
         // filters.
         owner.start();
      }
   }
}
