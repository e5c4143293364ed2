package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.map;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * This fragment is a Google Map used to let the user pick a position on a map.
 * The position is returned by {@link #getSelectedPosition()}. If the user
 * hasn't selected a position, then {@code null} is returned.
 */
public final class PositionMapFragment extends SupportMapFragment {

	boolean locationFixed = false;

	LatLng selectedPosition = null;

	public PositionMapFragment() {
		GoogleMapOptions opts = new GoogleMapOptions();
		opts.zoomControlsEnabled(false).zOrderOnTop(true).tiltGesturesEnabled(false)
				.rotateGesturesEnabled(false).compassEnabled(false);

		Bundle args = new Bundle();
		args.putParcelable("MapOptions", opts);

		super.setArguments(args);
	}

	/**
	 * @return an instance of a google map fragment
	 */
	public static PositionMapFragment newInstance() {
		return new PositionMapFragment();
	}

	/**
	 * Runs on every resume. All state lives in the fragment (locationFixed, selectedPosition), so
	 * the listeners registered here can be replaced with new instances each time.
	 */
	private void updateMap() {
		if (getMap() != null) {
			getMap().getUiSettings().isZoomControlsEnabled();

			final com.google.android.gms.maps.GoogleMap map = getMap();

			map.clear();

			// LatLng(41, 12) with 5 is applied only until the first location callback sets
			// locationFixed. After that, a resume keeps the view that callback set.
			if (!locationFixed) {
				LatLng center = new LatLng(41, 12);
				map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(center, 5));
			}

			map.setOnMyLocationChangeListener(new MyLocationListener(this, map));

			map.setMyLocationEnabled(true);

			map.setOnMapClickListener(new MapClickListener(this, map));
		}
	}

	/**
	 * @return the position on the map selected by the user or {@code null}
	 */
	public LatLng getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getMap() != null) {
			updateMap();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateMap();
	}

}
