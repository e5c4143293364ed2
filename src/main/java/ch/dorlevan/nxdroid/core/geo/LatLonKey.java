/*
 * Integer latitude and longitude pair used as a hash map key. Equality compares both values, and
 * hashCode hashes the toString text, so equal keys always hash alike.
 */
package ch.dorlevan.nxdroid.core.geo;

public final class LatLonKey
{
    private int latitude;
    private int longitude;
    
    public LatLonKey(final int latitude, final int longitude) {
        super();
        this.latitude = latitude;
        this.longitude = longitude;
    }
    
    public final int getLatitude() {
        return this.latitude;
    }
    
    public final int getLongitude() {
        return this.longitude;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (o instanceof LatLonKey) {
            final LatLonKey other = (LatLonKey)o;
            return other.latitude == this.latitude && other.longitude == this.longitude;
        }
        return false;
    }
    
    @Override
    public final int hashCode() {
        // For example, (47, 8) hashes the string "Lat: 47, Lon: 8".
        return this.toString().hashCode();
    }
    
    @Override
    public final String toString() {
        return "Lat: " + this.latitude + ", Lon: " + this.longitude;
    }
}
