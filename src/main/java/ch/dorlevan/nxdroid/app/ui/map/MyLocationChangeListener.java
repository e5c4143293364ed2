/*
 * Centres the camera at zoom 15 on the first location fix only, then sets the fragment's
 * initialLocationSet, so later fixes and later map enables leave the camera where the user put it.
 */
package ch.dorlevan.nxdroid.app.ui.map;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

final class MyLocationChangeListener implements GoogleMap.OnMyLocationChangeListener {
	final MapFragment fragment;
	
	MyLocationChangeListener(MapFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onMyLocationChange(Location location) {
		if (!fragment.initialLocationSet) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			LatLng target = new LatLng(lat, lng);
			fragment.getMap().moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(target, 15.0f));
			fragment.initialLocationSet = true;
		}
	}
}
