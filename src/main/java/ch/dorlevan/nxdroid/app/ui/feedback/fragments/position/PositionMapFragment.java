/*
 * Displays one feedback report as a single marker on a Google map. The constructor puts map
 * options into the arguments, newInstance adds the report to that same bundle, and
 * onActivityCreated reads the report back. On every resume the map is cleared and given the
 * info-window adapter. When the report has both coordinates, the camera centres on it and a marker
 * is added whose title is the report's date and time and whose snippet is its feedback text.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.position;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import ch.dorlevan.nxdroid.lib.reports.UserFeedbackReport;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import it.wind.windnet.R;

import java.text.DateFormat;
import java.util.Locale;

public final class PositionMapFragment extends SupportMapFragment {

	private SurfaceView mapView;
	private UserFeedbackReport report = null;
	/**
	 * Date and time use the default locale's short styles and are joined with one space to form
	 * the marker title.
	 */
	private DateFormat dateFormat = DateFormat.getDateInstance(
			DateFormat.SHORT, Locale.getDefault());
	private DateFormat timeFormat = DateFormat.getTimeInstance(
			DateFormat.SHORT, Locale.getDefault());

	/**
	 * Setting the options bundle as the arguments here lets newInstance add the report to the same
	 * bundle instead of replacing it; zoom controls and tilt and rotate gestures are switched off.
	 */
	public PositionMapFragment() {
		super();

		// Map options handed to the map fragment through its arguments
		GoogleMapOptions newMapOptions = new GoogleMapOptions();
		newMapOptions.zoomControlsEnabled(false);
		newMapOptions.tiltGesturesEnabled(false);
		newMapOptions.rotateGesturesEnabled(false);

		Bundle newMapOptionsBundle = new Bundle();
		newMapOptionsBundle.putParcelable("MapOptions", newMapOptions);

		super.setArguments(newMapOptionsBundle);
	}

	public static PositionMapFragment newInstance(UserFeedbackReport report) {
		PositionMapFragment f = new PositionMapFragment();
		// getArguments() returns the bundle set in the constructor, so the report sits beside
		// "MapOptions", and onActivityCreated reads it back from there.
		f.getArguments().putParcelable("Report", report);
		return f;
	}

	
	private void setupMap(){
		// Does nothing while getMap() returns null, so it can be called before and after the map
		// exists.
		if (getMap() != null){
			GoogleMap map = getMap();

			// Clearing drops markers left from earlier calls, so the marker onResume adds
			// afterwards is the only one.
			map.clear();

			// Set the info window
			map.setInfoWindowAdapter(new MapInfoWindowAdapter(this));

		}
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The report stays null if the arguments hold no report, and onResume then draws nothing.
		report = getArguments().getParcelable("Report");
		
		if (getMap() != null) {
			setupMap();
		}	
	}

	@Override
	public final void onHiddenChanged(boolean hidden) {
		// Acts only once mapView is set; INVISIBLE hides the surface but keeps its layout space.
		if (mapView != null) {
			mapView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		}
	}


	@Override
	public final void onResume() {
		super.onResume();

		// setupMap already clears the map and installs the adapter when the map exists; the clear
		// below repeats this so the map is empty before the marker is added.
		setupMap();

		GoogleMap map = getMap();

		if (map != null) {
			map.clear();
		}

		if (report != null) {
			if (map != null) {
				
				// Coordinates and timestamp are read through the formatter's report field, and
				// getFeedbackText supplies the text shown under the title.
				ch.dorlevan.nxdroid.app.ui.feedback.fragments.history.ReportRowFormatter ref = new ch.dorlevan.nxdroid.app.ui.feedback.fragments.history.ReportRowFormatter(report, getActivity().getApplicationContext());
				// Both coordinates must be non-null; otherwise no marker is added and the camera
				// stays where it was.
				if (ref.report.getLocation().getLatitude() != null
						&& ref.report.getLocation().getLongitude() != null) {
					
					MarkerOptions mop = new MarkerOptions();
					LatLng reportLoc = new LatLng(ref.report.getLocation()
							.getLatitude(), ref.report.getLocation()
							.getLongitude());
					mop.position(reportLoc);

					// newLatLngZoom centres the camera on the report at zoom level 15.
					getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(reportLoc, 15));

					
					mop.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_feedback));

					String snippet = dateFormat.format(ref.report.getTimestamp());
					snippet += " ";
					snippet += timeFormat.format(ref.report.getTimestamp());
					mop.title(snippet);
					// The snippet shows below the title in the layout that MapInfoWindowAdapter
					// inflates.
					mop.snippet(ref.getFeedbackText());
					
					map.addMarker(mop);
				}
				
			}
		}
	}
}
