package ch.dorlevan.nxdroid.core.executor.mtc;

final class ReleasePlayerTask implements Runnable {

	/**
	 * Task owner to release YouTube resources for
	 */
	final YouTubeStreamAgent owner;

	/**
	 * CTOR
	 * @param owner Task owner to release YouTube resources for
	 */
	ReleasePlayerTask(YouTubeStreamAgent owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Runs on the main looper. An IllegalArgumentException from release is ignored and player
		// is still cleared, so a second posted task does nothing.
		if (owner.player != null) {
			try {
				owner.player.release();
			} catch (IllegalArgumentException e) {
				// ignore
			}
			owner.player = null;
		}
	}
}
