/*
 * Handles the my-location button itself: it animates the camera to the last known location at zoom
 * 15, facing north and without tilt.
 */
package ch.dorlevan.nxdroid.app.ui.map;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

final class MyLocationButtonClickListener implements GoogleMap.OnMyLocationButtonClickListener {
	final MapFragment fragment;
	
	MyLocationButtonClickListener(MapFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public boolean onMyLocationButtonClick() {
		com.google.android.gms.maps.GoogleMap map = fragment.getMap();
		Location lastLoc = map.getMyLocation();
		if (lastLoc != null) {
			map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new 
					com.google.android.gms.maps.model.CameraPosition.Builder().
					target(new LatLng(lastLoc.getLatitude(), lastLoc.getLongitude())).
					zoom(15.0f).
					tilt(0.0f).
					bearing(0.0f).
					build()));				
		}
		// Returning true consumes the click, so the map's own button behavior does not run, even
		// when there is no fix and the camera does not move.
		return true;
	}
}
