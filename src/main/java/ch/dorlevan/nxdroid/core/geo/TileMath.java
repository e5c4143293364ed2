/*
 * Converts between degrees and a Web Mercator grid: toPoint projects a position onto a 2^21-unit
 * square grid, and tileBounds gives the degree box of a tile at a given zoom.
 */
package ch.dorlevan.nxdroid.core.geo;

import android.graphics.Point;

public final class TileMath
{
    public static Point toPoint(final double latitude, final double longitude) {
        final Point point= new Point();
        // Longitude −180 to 180 maps linearly onto 0 to 2^21; for example longitude 0 gives
        // 1048576. The factor 0.01745… converts degrees to radians.
        point.x= (int)Math.floor((180.0 + longitude) / 360.0 * 128 * (1 << 14));
        // Latitude 0 gives log(0 + 1) = 0, so y = 1048576; y grows toward the south.
        point.y= (int)Math.floor((1.0 - Math.log(Math.tan(0.017453292519943295 * latitude) + 1.0 / Math.cos(0.017453292519943295 * latitude)) / 3.141592653589793) / 2.0 * 128 * (1 << 14));
        return point;	//x is derived from the longitude, y from the latitude
    }
    
	public static double[] tileBounds(final int x, final int y, final int zoom) {
        final double pow= Math.pow(2.0, zoom);
        double lon1= 360.0 * (x / pow) - 180.0;
        // Tile row y runs from north to south, so lat1 is the top edge and lat2 the lower one.
        double lat1= Math.atan(Math.sinh(3.141592653589793 * (1.0 - 2 * (y / pow)))) * 180.0 / 3.141592653589793;
        double lon2= 360.0 * ((x + 1) / pow) - 180.0;
        double lat2= Math.atan(Math.sinh(3.141592653589793 * (1.0 - 2 * ((y + 1) / pow)))) * 180.0 / 3.141592653589793;
        double temp = 0;
        // Ordering into min then max. Example x 0, y 0, zoom 1: lat1 ≈ 85.05 and lat2 = 0 are
        // swapped, giving {0, −180, 85.05, 0}.
        if (!(lat1 < lat2)) {
        	temp=lat1;
            lat1= lat2;
            lat2=temp;
        }
        if(!(lon1 < lon2)){
        	temp=lon1;
        	lon1=lon2;
        	lon2=temp;
        }
        return new double[] { lat1, lon1, lat2, lon2 };	//min lat, min lon, max lat, max lon
    }
}
