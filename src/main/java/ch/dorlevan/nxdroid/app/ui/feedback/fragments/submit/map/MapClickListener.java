/*
 * Moves the single feedback marker to each tapped point, centres the camera on it and records it
 * as the fragment's selectedPosition, which OK later reads.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import it.wind.windnet.R;

final class MapClickListener implements GoogleMap.OnMapClickListener {

	final PositionMapFragment fragment;

	final com.google.android.gms.maps.GoogleMap map;

	MapClickListener(PositionMapFragment mPositionMapFragment,
			com.google.android.gms.maps.GoogleMap googleMap) {
		fragment = mPositionMapFragment;
		map = googleMap;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latLng);

		markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.map_feedback));

		// The title joins the raw coordinates, so 45.5 and 9.2 give "45.5 : 9.2".
		String pos = latLng.latitude + " : " + latLng.longitude;

		markerOptions.title(pos);

		// Clearing first removes the previous marker, so only the latest tap is shown.
		map.clear();
		map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(latLng));
		map.addMarker(markerOptions);

		fragment.selectedPosition = latLng;
	}

}
