package ch.dorlevan.nxdroid.app.ui.map;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.p;

/**
 * Moves the camera to the last known location at zoom 15.
 */
final class MyLocationButtonClickListener implements p {
	final MapFragment fragment;
	
	MyLocationButtonClickListener(MapFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public boolean a() {
		com.google.android.gms.maps.c map = fragment.c();
		Location lastLoc = map.d();
		// Without a known location the camera stays put, and true is still returned.
		if (lastLoc != null) {
			map.b(com.google.android.gms.maps.b_2.a(new 
					com.google.android.gms.maps.model.c().
					a(new LatLng(lastLoc.getLatitude(), lastLoc.getLongitude())).
					a(15.0f).
					c(0.0f).
					b(0.0f).
					a()));				
		}
		return true;
	}
}
