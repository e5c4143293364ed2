package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.n;

import it.wind.windnet.R;

/**
 * Each tap overwrites selectedPosition, so the last tap is the one reported.
 */
final class MapClickListener implements n {

	final PositionMapFragment fragment;

	final com.google.android.gms.maps.c map;

	MapClickListener(PositionMapFragment mPositionMapFragment,
			com.google.android.gms.maps.c map2) {
		fragment = mPositionMapFragment;
		map = map2;
	}

	@Override
	public void a(LatLng latLng) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.a(latLng);

		markerOptions.a(com.google.android.gms.maps.model.b_2.a(R.drawable.map_feedback));

		// The marker title is the two coordinate fields joined, for example 41.9 and 12.5 give
		// "41.9 : 12.5".
		String pos = latLng.latitude + " : " + latLng.longitude;

		markerOptions.a(pos);

		map.c();
		map.b(com.google.android.gms.maps.b_2.a(latLng));
		map.a(markerOptions);

		fragment.selectedPosition = latLng;
	}

}
