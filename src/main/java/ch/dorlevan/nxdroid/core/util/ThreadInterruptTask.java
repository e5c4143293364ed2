/*
 * TimerTask that interrupts the thread given at construction when it fires, used by RootChecker to
 * limit how long waitFor can block.
 */
package ch.dorlevan.nxdroid.core.util;

import java.util.TimerTask;

final class ThreadInterruptTask extends TimerTask {
    final Thread thread;

    ThreadInterruptTask(Thread thread) {
        this.thread = thread;

    }

    @Override
    public final void run() {
        thread.interrupt();
    }
}
