package ch.dorlevan.nxdroid.core.util;

import ch.dorlevan.nxdroid.core.NxCore;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple helper class to determine whether you have root access on an Android device.
 */
public final class RootChecker {
    public static boolean isRooted() {
        try {
            Process process = Runtime.getRuntime().exec("");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("echo hello\n");
            os.writeBytes("exit\n");
            os.flush();
            // we use a timer to be sure that we never wait forever...
            Thread interrupt = Thread.currentThread();
            TimerTask interruptHandler = new ThreadInterruptTask(interrupt);
            Timer timer = new Timer();
            // after 10 seconds we interrupt
            timer.schedule(interruptHandler, 10000);
            boolean succeeded = process.waitFor() == 0;
            // the waiting is over, so we can cancel the timer
            timer.cancel();
            if (succeeded) {
                return true;
            }

        } catch (InterruptedException ex) {
            NxCore.getInstance().config.logger.log("InterruptedException: Couldn't execute su command.");
        } catch (IOException ex) {
            NxCore.getInstance().config.logger
                    .log("IOException: Error running exec(). Command: [su] Working Directory: null Environment: null");
        } catch (Exception ex) {
            NxCore.getInstance().config.logger.log(ex);
        }
        return false;
    }
}
