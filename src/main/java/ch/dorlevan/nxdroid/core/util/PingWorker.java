/*
 * Runs the ping command that Pinger assembled on a thread of its own, reads its output line by
 * line and pulls out one round-trip figure as an integer. A small state machine over PingState
 * tracks the position in the output: a header line, then the statistics header, then a summary
 * line holding "= a/b/...". The outcome is exposed through getResult, isPingable and the finished
 * flag. Pinger.awaitResult waits on this object's monitor and reads them after the notify at the
 * end of run.
 */
package ch.dorlevan.nxdroid.core.util;

import ch.dorlevan.nxdroid.core.NxCore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

// Takes "ping params" and does the job
final class PingWorker extends Thread {
    final Pinger owner;

    private PingState state = PingState.notStarted;
    /**
     * Null after the run means no statistics header was seen, and -1 means the header was seen but
     * no summary value was parsed. Otherwise it holds the integer part of the first value after "
     * = ".
     */
    private Integer result = null;
    /**
     * Cleared only when exec throws an IOException whose cause message is "Permission denied";
     * Pinger turns that into a plain IOException.
     */
    private boolean pingable = true;
    /**
     * Set inside the synchronized block at the end of run and read by awaitResult under the same
     * monitor, which makes the write visible without volatile.
     */
    boolean finished = false;

    public final Integer getResult() {
        return result;
    }

    public final boolean isPingable() {
        return pingable;
    }

    PingWorker(Pinger owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        Process p = null;
        try {
            // args is a raw Vector, hence the cast; it holds "ping", two entries set by the
            // constructor, then the size and the destination added by startPing.
            p = Runtime.getRuntime().exec((String[]) this.owner.args.toArray(new String[0]));
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()), 8192);
            String line = out.readLine();
            while (line != null) {
                switch (state) {
                case notStarted: {
                    // An "unknown host" line ends parsing while result is still null, which
                    // awaitResult reports as UnknownHostException.
                    int start = line.indexOf("unknown host");
                    if (start != -1) {
                        state = PingState.ended;
                    } else {
                        start = line.indexOf("PING ");
                        if (start != -1 && line.indexOf(" bytes of data.") > 0) {
                            state = PingState.started;
                        }
                    }
                    break;
                }
                case started: {
                    int start = line.indexOf(" ping statistics ---");
                    if (start > 0) {
                        state = PingState.statistics;
                        // Marks that statistics began; if no summary line parses afterwards, the
                        // caller receives -1.
                        result = -1;
                    }
                    break;
                }
                
                
                case statistics: {
                    int start = line.indexOf(" = ");
                    if (start > 0) {
                        start += 3;
                        int end = line.indexOf("/", start);
                        if (end > 0) {
                            // For "rtt min/avg/max/mdev = 12.345/15.1/20.0/2.1 ms", start lands
                            // just past " = " and end at the next "/". That gives "12.345", which
                            // the cast truncates to 12.
                            result = (int) Float.parseFloat(line.substring(start, end));
                            state = PingState.ended;
                        }
                    }
                    break;
                }
                default:
                    break;     
                }
                line = out.readLine();
            }
            out.close();    
            // Reached only after the output hits end of stream; waiting reaps the finished
            // process.
            p.waitFor();
            // the process has ended on its own, nothing to destroy
            p = null;
        } catch (IOException ex) {
            Throwable cause = ex.getCause();
            if (cause != null && cause.getMessage().equals("Permission denied")) {
                pingable = false;
            } else {
                NxCore.getInstance().config.logger.log("Ping failed: " + ex);
            }
        } catch (InterruptedException ex) {
        } finally {
            // p is still non-null only when an exception left the process possibly running.
            if (p != null) {
                p.destroy();
            }
        }
        // signalling that the result is ready
        synchronized (this) {
            // notify runs before finished is set, which is harmless: the waiter cannot leave wait
            // until this block releases the monitor, and by then finished is true.
            notify();
            finished = true;
        }
    }
}
