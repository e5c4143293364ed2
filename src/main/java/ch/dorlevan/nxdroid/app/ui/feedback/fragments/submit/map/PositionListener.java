/*
 * Callback that receives the map point picked, or null when none was.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.map;

import com.google.android.gms.maps.model.LatLng;

public interface PositionListener {

	void onPositionPicked(LatLng position);

}
