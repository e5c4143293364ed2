/*
 * Centres the map once on the device's location at zoom 15.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.map;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

final class MyLocationListener implements GoogleMap.OnMyLocationChangeListener {

	final PositionMapFragment fragment;

	final com.google.android.gms.maps.GoogleMap map;

	MyLocationListener(PositionMapFragment mPositionMapFragment,
			com.google.android.gms.maps.GoogleMap googleMap) {
		fragment = mPositionMapFragment;
		map = googleMap;
	}

	@Override
	public void onMyLocationChange(Location location) {
		// locationFixed makes only the first fix move the camera, so later updates don't pull the
		// view away from where the user panned; updateMap also checks it to skip the default
		// centre.
		if (!fragment.locationFixed) {
			double myLatitude = location.getLatitude();
			double myLongitude = location.getLongitude();

			LatLng myLocation = new LatLng(myLatitude, myLongitude);
			map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(myLocation, 15));
			fragment.locationFixed = true;
		}
	}

}
