/*
 * Closes an HTTP transfer at its time limit if no stream has finished yet. Under streamLock it
 * records Ok with the elapsed time, clears waitingForStreams and wakes one thread waiting on the
 * lock.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import ch.dorlevan.nxdroid.core.types.TaskStatus;

import java.util.TimerTask;

final class TransferTimeoutTask extends TimerTask {
  final HttpJobTask owner;
  final Long startNanos;

  TransferTimeoutTask(HttpJobTask owner, Long startNanos) {
    this.owner = owner;
    this.startNanos = startNanos;
  }

  @Override
  public final void run() {
    synchronized (this.owner.state.streamLock) {
      if (this.owner.state.getStreamDoneCount() == 0) {
        this.owner.app.config.logger.log("Transfer time reached");
        // Dividing elapsed nanoseconds by 1000000 gives whole milliseconds, so 2500000000 ns
        // becomes 2500.
        this.owner.state
            .setTransferResult((System.nanoTime() - this.startNanos) / 1000000, TaskStatus.Ok);
        this.owner.state.waitingForStreams = false;
        this.owner.state.streamLock.notify();
      }
    }
  }
}
