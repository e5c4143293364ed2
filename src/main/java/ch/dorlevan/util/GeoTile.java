package ch.dorlevan.util;

/**
 * A location in whole microdegrees: x from the latitude and y from the longitude, each scaled by
 * one million and cut toward zero, e.g. 47.3769 gives 47376900.
 */
public final class GeoTile {

	private final int x;
	private final int y;

	public GeoTile(final double latitude, final double longitude) {
		x = (int) (latitude * 1e6);
		y = (int) (longitude * 1e6);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
