package ch.dorlevan.nxdroid.lib;

import com.google.android.gms.maps.model.TileOverlay;

/**
 * Clears the tile cache of the overlay stored in tileOverlays under markerId. The id must have an entry.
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
		TileOverlay marker = (TileOverlay) droid.tileOverlays.get(markerId);
		marker.clearTileCache();
	}
}
