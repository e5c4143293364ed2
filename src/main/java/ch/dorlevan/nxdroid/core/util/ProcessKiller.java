/*
 * Finds and kills processes by running an external command and parsing its output as a process
 * table of nine columns per row, indexed by the *_COLUMN constants. findProcessColumn returns one
 * column of a matching row. killLogcat and killOthers kill the PIDs of matching rows through
 * android.os.Process.killProcess. The public entry points start a new thread with LogcatKiller,
 * PingKiller or PackageKiller so the caller never blocks, while doKillBackgroundApp goes through
 * ActivityManager by reflection. Each scanner closes its reader, then waits for the command and
 * destroys it if interrupted.
 */
package ch.dorlevan.nxdroid.core.util;

import android.app.ActivityManager;
import android.content.Context;

import ch.dorlevan.nxdroid.core.NxCore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public final class ProcessKiller {
    /**
     * Token positions in a nine-token row, with the name in the last one. Of these, only the user,
     * PID, parent PID and name positions are read in this class.
     */
    static int USER_COLUMN = 0;
    static int PID_COLUMN = 1;
    static int PPID_COLUMN = 2;
    private static int VSIZE_COLUMN = 3;
    private static int RSS_COLUMN = 4;
    private static int WCHAN_COLUMN = 5;
    private static int PC_COLUMN = 6;
    private static int STATE_COLUMN = 7;
    static int NAME_COLUMN = 8;
    /**
     * Taken at construction; the Runnable helpers reach the application context through this
     * field.
     */
    NxCore core = NxCore.getInstance();

    /**
     * Returns null when no row matches or the command fails. If several rows match, the last one
     * wins, because each match overwrites result.
     */
    final String findProcessColumn(int processColumn, String processName) {
        String result = null;
        Process ps = null;
        try {
            ps = Runtime.getRuntime().exec("");
            BufferedReader in = new BufferedReader(new InputStreamReader(ps.getInputStream()));
            String line = in.readLine();
            while (line != null) {
                String[] tokens = line.split("");
                // Rows with any other token count are skipped.
                if (tokens.length == 9) {
                    if (tokens[NAME_COLUMN].equals(processName)) {
                        result = tokens[processColumn];
                    }
                }
                line = in.readLine();
            }
            in.close();
        } catch (IOException ex) {
            try {
                core.config.logger.log(ex);
            } catch (Exception logError) {
                // just to log...
            }
        }
        try {
            if (ps != null) {
                // Waits after reading so the child is reaped; if interrupted, the child is
                // destroyed instead of being left behind.
                ps.waitFor();
            }
        } catch (InterruptedException ex) {
            if (ps != null) {
                ps.destroy();
            }
        }
        return result;
    }

    /**
     * Kills only rows whose user matches, whose parent PID is "1" (init) and whose name is
     * "logcat".
     */
    void killLogcat(String UserToKill) {
        Process ps = null;
        try {
            ps = Runtime.getRuntime().exec("");
            BufferedReader in = new BufferedReader(new InputStreamReader(ps.getInputStream()));
            String line = in.readLine();
            while (line != null) {
                String[] tokens = line.split("");
                if (tokens.length == 9) {
                    if (tokens[USER_COLUMN].equals(UserToKill) && tokens[PPID_COLUMN].equals("1") && tokens[NAME_COLUMN].equals("logcat")) {
                        // Android lets an app kill only processes it is allowed to signal, such as
                        // those of its own UID.
                        android.os.Process.killProcess(Integer.valueOf(tokens[PID_COLUMN]));
                        core.config.logger.log("Killing: " + line);
                    }
                }
                line = in.readLine();
            }
            in.close();
        } catch (IOException ex) {
            try {
                core.config.logger.log(ex);
            } catch (Exception logError) {
                // just to log...
            }
        }
        try {
            if (ps != null) {
                ps.waitFor();
            }
        } catch (InterruptedException ex) {
            if (ps != null) {
                ps.destroy();
            }
        }
    }

    /**
     * Kills every row named processName unless its parent PID equals PIDToKeep; the argument is
     * compared against the parent column, not the PID column.
     */
    void killOthers(String PIDToKeep, String processName) {
        Process ps = null;
        try {
            ps = Runtime.getRuntime().exec("");
            BufferedReader in = new BufferedReader(new InputStreamReader(ps.getInputStream()));
            String line = in.readLine();
            while (line != null) {
                String[] tokens = line.split("");
                if (tokens.length == 9) {
                    if (tokens[NAME_COLUMN].equals(processName)) {
                        if (!tokens[PPID_COLUMN].equals(PIDToKeep)) {
                            android.os.Process.killProcess(Integer.valueOf(tokens[PID_COLUMN]));
                            core.config.logger.log("Killing: " + line);
                        }
                    }
                }
                line = in.readLine();
            }
            in.close();
        } catch (IOException ex) {
            try {
                core.config.logger.log(ex);
            } catch (Exception logError) {
                // just to log...
            }
        }
        try {
            if (ps != null) {
                ps.waitFor();
            }
        } catch (InterruptedException ex) {
            if (ps != null) {
                ps.destroy();
            }
        }
    }

    /**
     * Returns at once; the scan and any kills run later on a new thread.
     */
    public final void killPreviousLogcat() {
        core.config.logger.log("killPreviousLogcatProcess");
        new Thread(new LogcatKiller(this)).start();
    }

    /**
     * Looks up killBackgroundProcesses by reflection and falls back to restartPackage if it is
     * absent. If neither exists, the stack trace is printed and nothing is invoked. Any failure
     * during invocation is caught and printed.
     */
    static void doKillBackgroundApp(String appPackage) {
        ActivityManager am = (ActivityManager) NxCore.getInstance().appContext.getSystemService(Context.ACTIVITY_SERVICE);
        Method method = null;
        try {
            method = am.getClass().getMethod("killBackgroundProcesses", String.class);
        } catch (NoSuchMethodException e) {
            try {
                method = am.getClass().getMethod("restartPackage", String.class);
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        }
        if (method != null) {
            try {
                method.invoke(am, appPackage);
                System.out.println("kill method  " + method.getName() + " invoked " + appPackage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns at once; the kill runs on a new thread through PackageKiller.
     */
    public final void killBackgroundApp(String appPackage) {
        new Thread(new PackageKiller(this, appPackage)).start();
    }

    /**
     * Returns before any process is killed; PingKiller does the lookup and the kills on a new
     * thread.
     */
    public final void killPreviousPing() {
        core.config.logger.log("killPreviousPingProcess");
        new Thread(new PingKiller(this)).start();
    }
}
