/*
 * Runs a single ping at a time on a PingWorker thread and blocks the caller until that ping ends.
 * startPing checks its arguments, rebuilds the argument list and starts the worker. awaitResult
 * waits on the worker's monitor, then returns the parsed value or throws, and clears the worker so
 * another ping may start. Calls must alternate: a second startPing before awaitResult throws
 * IllegalStateException.
 */
package ch.dorlevan.nxdroid.core.util;

import android.os.Build;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Vector;

public final class Pinger {
    /**
     * The command line read by PingWorker; the first three entries are fixed here and kept across
     * pings.
     */
    Vector args = null;
    private PingWorker worker;
    static int pingCount = 0;

    public Pinger() {
        super();
        args = new Vector();
        args.add("ping");
        args.add("");
        args.add("");
    }

    /**
     * Requires a prior startPing, since worker is dereferenced without a check. Because the method
     * holds Pinger's lock while waiting, a startPing from another thread blocks until it returns.
     */
    public final synchronized int awaitResult() throws IOException, InterruptedException {

        // waiting
        synchronized (worker) {
            // Looping on the flag covers spurious wakeups and a worker that finished before the
            // wait began.
            while (!worker.finished) {
                worker.wait();
            }
        }

        // retrieving the result
        Integer result = worker.getResult();
        // This can also be -1, when statistics appeared but no summary value was parsed.
        if (result != null) {
            worker = null;
            return result.intValue();
        }

        // null -> no result
        if (!worker.isPingable()) {
            // Permission denied
            worker = null;
            throw new IOException();
        }
        worker = null;
        throw new UnknownHostException();
    }

    public final synchronized void startPing(int size, String destination) {

        // parameter check
        if (destination == null || destination.length() == 0) {
            throw new IllegalArgumentException("Ping destination null");
        }
        // Older platforms accept 8 to 64 bytes. Newer ones accept up to 65507, the largest UDP
        // payload over IPv4 (65535 minus 20 IP and 8 UDP header bytes).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (size < 8 || size > 64) {
                throw new IllegalArgumentException("Packet size not between [8 - 64] bytes");
            }
        } else {
            if (size < 0 || size > 65507) {
                throw new IllegalArgumentException("Packet size not between [0 - 65507] bytes");
            }
        }

        // only one worker at a time
        if (worker != null) {
            throw new IllegalStateException("Ping thread running");
        }

        // launch the worker

        // keeps the constructor's arguments only, dropping an earlier ping's size and destination
        args.setSize(3);
        args.add("" + size);
        args.add(destination);
        worker = new PingWorker(this);
        worker.start();
    }
}
