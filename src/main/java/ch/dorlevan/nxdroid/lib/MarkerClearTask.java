package ch.dorlevan.nxdroid.lib;

import com.google.android.gms.maps.model.g;

/**
 * Calls a() on the entry stored in overlayIds under markerId. The id must have an entry.
 */
final class MarkerClearTask implements Runnable {
	final NxDroid droid;
	final String markerId;
	
	MarkerClearTask(NxDroid droid, String markerId) {
		this.droid = droid;
		this.markerId = markerId;
	}
	
	@Override
	public final void run() {
		g marker = (g) droid.overlayIds.get(markerId);
		marker.a();
	}
}
