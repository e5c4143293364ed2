/*
 * Builds the inner view of a map marker's info window from the marker's title and snippet,
 * inflating the layout through the activity of the map fragment it holds.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.position;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import it.wind.windnet.R;

final class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	final PositionMapFragment f;
	
	MapInfoWindowAdapter(PositionMapFragment f){
		this.f = f;
	}

	@Override
	public final View getInfoWindow(Marker marker) {
		// Returning null keeps the map's default window frame, and the map then asks
		// getInfoContents for the inner view.
		return null;
	}

	@Override
	public final View getInfoContents(Marker marker) {
		View infoView = f.getActivity().getLayoutInflater().inflate(R.layout.map_info_window, null);
		
		TextView title = (TextView)infoView.findViewById(R.id.Title);
		title.setText(marker.getTitle());
		
		TextView snippet = (TextView)infoView.findViewById(R.id.Snippet);
		snippet.setText(marker.getSnippet());
		
		return infoView;
	}

}
