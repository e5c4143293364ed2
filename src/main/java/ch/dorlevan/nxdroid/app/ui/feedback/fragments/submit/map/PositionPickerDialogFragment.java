package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.map;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorlevan.nxdroid.app.NxDroidApp;

import com.google.android.gms.maps.model.LatLng;

import it.wind.windnet.R;

/**
 * The goal of this fragment is to ask the user to pick a point in the map. The
 * result is given to the target, which must be an instance of
 * {@link PositionListener}, which implements
 * {@link PositionListener#onPositionPicked(LatLng)}.
 */
public final class PositionPickerDialogFragment extends DialogFragment {

	private Fragment target;

	private String feedbackType;

	private PositionMapFragment mapFragment;

	/**
	 * Despite its name, this is true only after Cancel. In that case null is reported instead of
	 * the map selection.
	 */
	boolean positionPicked = false;

	public static PositionPickerDialogFragment newInstance(Fragment target,
			String type) {
		PositionPickerDialogFragment frag = new PositionPickerDialogFragment();
		frag.target = target;
		frag.feedbackType = type;
		return frag;
	}

	/**
	 * Gets the result from the map fragment and sends it back to the target.
	 * The target must implement {@link PositionListener#onPositionPicked(LatLng)}
	 * in order to receive the result back.
	 */
	public void confirmSelection() {
		// Null is reported when the map fragment was never created or the dialog was cancelled.
		// Otherwise the map's selection is reported, which is itself null if the user never
		// tapped. The dialog is dismissed on every path.
		if (mapFragment != null && !positionPicked) {
			// If the fragment has been created and the user hasn't
			// cancelled the selection

			LatLng position = mapFragment.getSelectedPosition();
			((PositionListener) target).onPositionPicked(position);
		} else {
			// If the position has not been picked
			((PositionListener) target).onPositionPicked(null);
		}

		dismiss();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only if Google Play Services is available
		if (com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == 0) {
			mapFragment = PositionMapFragment.newInstance();

			// MapContainer exists at this point because onCreateView runs before
			// onActivityCreated.
			getChildFragmentManager().beginTransaction()
					.replace(R.id.MapContainer, mapFragment).commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.feedback_map_position_picker_fragment, container);

		getDialog().setTitle(getResources().getString(R.string.select_position));

		ViewGroup okBtn = (ViewGroup) v.findViewById(R.id.Ok);
		ViewGroup cancelBtn = (ViewGroup) v.findViewById(R.id.Cancel);

		okBtn.setOnClickListener(new OkButtonListener(this));
		cancelBtn.setOnClickListener(new CancelButtonListener(this));

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Tracking
		NxDroidApp.trackScreen("Segnalazioni_Invia_tipo: "
				+ feedbackType + "_mappa", getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();

		getActivity();
		// End Tracking Session
		NxDroidApp.endSession();
	}

}
