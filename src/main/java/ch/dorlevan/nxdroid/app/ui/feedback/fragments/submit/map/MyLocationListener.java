package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.map;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.q;

/**
 * Acts on the first location callback only. The flag lives on the fragment, so the view moves at
 * most once per map fragment.
 */
final class MyLocationListener implements q {

	final PositionMapFragment fragment;

	final com.google.android.gms.maps.c map;

	MyLocationListener(PositionMapFragment mPositionMapFragment,
			com.google.android.gms.maps.c map2) {
		fragment = mPositionMapFragment;
		map = map2;
	}

	@Override
	public void a(Location location) {
		if (!fragment.locationFixed) {
			double myLatitude = location.getLatitude();
			double myLongitude = location.getLongitude();

			LatLng myLocation = new LatLng(myLatitude, myLongitude);
			map.a(com.google.android.gms.maps.b_2.a(myLocation, 15));
			fragment.locationFixed = true;
		}
	}

}
