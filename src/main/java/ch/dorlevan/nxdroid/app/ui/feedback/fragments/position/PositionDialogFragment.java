/*
 * Shows one feedback report's location in a dialog. newInstance stores the report under "Report"
 * in the arguments, and onCreateView inflates the layout, sets the title and wires the Ok view to
 * close the dialog. onActivityCreated reads the report back and, depending on the Play Services
 * availability result, nests a PositionMapFragment for that report in the map container. onStart
 * and onStop bracket each visible period with screen tracking calls to the app.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.position;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.lib.reports.UserFeedbackReport;

import com.google.android.gms.common.GooglePlayServicesUtil;

import it.wind.windnet.R;

public final class PositionDialogFragment extends DialogFragment {

    private UserFeedbackReport report;
    private PositionMapFragment mapFragment;
    
    public PositionDialogFragment() {
        super();
    }
    
    /**
     * The report travels as a Parcelable argument so it is still there when the framework
     * recreates the fragment; onActivityCreated reads it back under the same key.
     */
    public static PositionDialogFragment newInstance(UserFeedbackReport report) {
        PositionDialogFragment f = new PositionDialogFragment();
        
        Bundle args = new Bundle();
        args.putParcelable("Report", report);
        f.setArguments(args);
        
        return f;
    }

    // //// FRAGMENT LIFECYCLE ////////
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        report = getArguments().getParcelable("Report");
        
        // Set map only when the Play Services check returns neither 9 nor 1
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != 9 && GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != 1) {
            
            // Add the map fragment to the map container
            mapFragment = PositionMapFragment.newInstance(report);
            // replace removes whatever fragment already sits in MapContainer, so repeated activity
            // creation leaves one map rather than stacking them.
            this.getChildFragmentManager().beginTransaction().replace(R.id.MapContainer, mapFragment).commit();
            
        }

    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.feedback_report_position_fragment, container);

        // After the title is set, the Ok view gets a DismissClickListener, so tapping it closes
        // this dialog.
        getDialog().setTitle(getString(R.string.position));

        ((ViewGroup) contentView.findViewById(R.id.Ok)).setOnClickListener(new DismissClickListener(this)); 
        
        return contentView;
    }
    
    //////
    // Roba di tracking
    //////
    
    @Override
    public final void onStart() {
        super.onStart();
        // Each start is tracked under a fixed screen name, and onStop calls endSession, so the two
        // calls pair over every visible period.
        NxDroidApp.trackScreen("Segnalazioni_Cronologia_Dettagli", getActivity());
    }

    @Override
    public final void onStop() {
        super.onStop();
        getActivity();
        NxDroidApp.endSession();
    }
}
