/*
 * Builds the body of marker info windows from the map_info_window layout, filling its two text
 * views with the marker's snippet and title. MapFragment installs it on the map so every marker's
 * window uses it.
 */
package ch.dorlevan.nxdroid.app.ui.map;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import it.wind.windnet.R;

final class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	final MapFragment fragment;
	InfoWindowAdapter(MapFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
		// Returning null keeps the map's default window frame, so the map then asks
		// getInfoContents for the body.
		return null;
	}

	@Override
	public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
		// Getting view from the layout file map_info_window
		View convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.map_info_window, null);
		
		TextView snippetText = (TextView) convertView.findViewById(R.id.Snippet);
        snippetText.setText(marker.getSnippet());

        // Getting reference to the TextView to set marker title
        TextView titleText = (TextView) convertView.findViewById(R.id.Title);
        titleText.setText(marker.getTitle());

		return convertView;
	}
}
