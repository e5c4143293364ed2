package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.map;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.ac;
import com.google.android.gms.maps.model.LatLng;

/**
 * This fragment is a Google Map used to let the user pick a position on a map.
 * The position is returned by {@link #getSelectedPosition()}. If the user
 * hasn't selected a position, then {@code null} is returned.
 */
public final class PositionMapFragment extends ac {

	boolean locationFixed = false;

	LatLng selectedPosition = null;

	public PositionMapFragment() {
		GoogleMapOptions opts = new GoogleMapOptions();
		opts.c(false).a(true).d(false).e(false).b(false);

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
		if (c() != null) {
			c().e().a();

			final com.google.android.gms.maps.c map = c();

			map.c();

			// LatLng(41, 12) with 5 is applied only until the first location callback sets
			// locationFixed. After that, a resume keeps the view that callback set.
			if (!locationFixed) {
				LatLng center = new LatLng(41, 12);
				map.a(com.google.android.gms.maps.b_2.a(center, 5));
			}

			map.a(new MyLocationListener(this, map));

			map.a(true);

			map.a(new MapClickListener(this, map));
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

		if (c() != null) {
			updateMap();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateMap();
	}

}
