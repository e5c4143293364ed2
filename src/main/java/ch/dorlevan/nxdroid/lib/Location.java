package ch.dorlevan.nxdroid.lib;

/**
 * A position as latitude and longitude in degrees, with its accuracy in metres. Any of the three
 * may be null when it is not known.
 */
public class Location {

	private final Double latitude;
	private final Double longitude;
	private final Double accuracy;

	public Location(Double latitude, Double longitude, Double accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Double getAccuracy() {
		return accuracy;
	}
}
