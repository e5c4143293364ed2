/*
 * Builds the screen where a user picks a problem to report. Two category fragments, data and voice
 * with four fixed types each, go into one container, and updateWarning decides whether that
 * container or a message view is shown. The decision depends on the background monitoring setting
 * and on the shared server configuration's registration state and license. A ServerConfigListener
 * is registered in onActivityCreated and removed in onDestroyView, and at the end of each
 * configuration refresh it reruns updateWarning on the UI thread by posting to the content view.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorlevan.nxdroid.lib.License;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.ServerConfiguration;
import ch.dorlevan.nxdroid.lib.Settings;
import ch.dorlevan.nxdroid.lib.Types.UserFeedbackCategory;
import ch.dorlevan.nxdroid.lib.Types.UserFeedbackType;

import it.wind.windnet.R;

import java.util.ArrayList;
import java.util.List;

public final class FeedbackSubmitFragment extends Fragment {
	
	/**
	 * Package-visible so ServerConfigListener can post to it; it is set in onCreateView and read
	 * by updateWarning, so updateWarning needs the view to exist first.
	 */
	View contentView;
	private ViewGroup categoryContainer;
	private ServerConfigListener serverListener;
	private Context ctx;
	
	public static FeedbackSubmitFragment newInstance(Context ctx) {
		FeedbackSubmitFragment f = new FeedbackSubmitFragment();
		f.ctx = ctx;
		
		return f;
	}
	
	public static String getScreenName() {
		return "Segnalazioni_Invia";
	}
	
	/**
	 * Rules: a client that is not registered sees neither the list nor the licence warning, only
	 * the no-data message; with background monitoring on, permission for either passive monitoring
	 * or feedback shows the list; with it off, only feedback permission shows it; every other case
	 * shows the no-licence warning.
	 */
	final void updateWarning(){
		
		boolean backgroundMonitoring = Settings.getBackgroundMonitoring(getActivity().getApplicationContext());
		
		boolean isServerConfigAvailable;
        boolean isPassiveMonitoringAllowed;
        boolean isFeedbackAllowed;
        
        ServerConfiguration prefs = NxDroid.sharedInstance().getServerConfiguration();
        
        // A null configuration counts as an unregistered client with nothing allowed.
        if (prefs != null){
            isServerConfigAvailable = prefs.isClientRegistered();
            
            License lic = prefs.getLicense();
            isPassiveMonitoringAllowed = lic.isPassiveMonitoringAllowed();
            isFeedbackAllowed = lic.isUserFeedbackAllowed();
            
        } else {
            isServerConfigAvailable = false;
            isPassiveMonitoringAllowed = false;
            isFeedbackAllowed = false;
        }

        
		// Set contents visibility
		boolean showWarning = false;
		boolean showContents = false;
		
		// Example: a registered client with passive monitoring allowed but feedback not sees the
		// list while background monitoring is on, and the warning once it is off.
		if (!isServerConfigAvailable){
			showWarning = false;
			showContents = false;
			
		} else if (backgroundMonitoring) {
			
			if (isPassiveMonitoringAllowed || isFeedbackAllowed){
				showWarning = false;
				showContents = true;
				
			} else {
				showWarning = true;
				showContents = false;
				
			}
			
		} else {
			if (isFeedbackAllowed){
				showWarning = false;
				showContents = true;
				
			} else {
				showWarning = true;
				showContents = false;
				
			}
				
		}

		TextView wm = (TextView) contentView.findViewById(R.id.WarningMsg);
		
		// showWarning true always comes with showContents false, so the block below keeps the
		// warning visible; when both are false the message shown is no_data_to_show.
		if (showWarning){
			wm.setText(R.string.no_qoe_licences);
			wm.setVisibility(View.VISIBLE);
			categoryContainer.setVisibility(View.GONE);
			
		} else {
			wm.setText(R.string.no_data_to_show);
			
		}
		
		if (showContents){
			wm.setVisibility(View.GONE);
			categoryContainer.setVisibility(View.VISIBLE);
			
		} else {
			wm.setVisibility(View.VISIBLE);
			categoryContainer.setVisibility(View.GONE);
			
		}
		
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Registering here and removing in onDestroyView ties the listener's life to the view that
		// its callback posts to.
		serverListener = new ServerConfigListener(this);
		NxDroid.sharedInstance().addServerCommListener(serverListener);
		
		// Runs once now so the screen matches the current configuration before any refresh ends.
		updateWarning();
	}

	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		contentView = inflater.inflate(R.layout.feedback_list_fragment, container, false);
		
		//////
		// Get views refs
		//////
		
		categoryContainer = (ViewGroup)contentView.findViewById(R.id.FeedbackCategoryContainer);

		// After recreation the child manager restores the tagged categories, and this check keeps
		// them from being added a second time.
		if (getChildFragmentManager().findFragmentByTag("DataFeedbacks") == null){
            
            FragmentTransaction t = getChildFragmentManager().beginTransaction();

            // the first category are the data feedback types
            List<UserFeedbackType> dataTypes = new ArrayList<UserFeedbackType>();

            dataTypes.add(UserFeedbackType.SlowConnection);
            dataTypes.add(UserFeedbackType.ImpossibleToConnect);
            dataTypes.add(UserFeedbackType.DataConnectionDropped);
            dataTypes.add(UserFeedbackType.BadVideoQuality);

            // Only this tag is checked, so the two categories are added or skipped together in one
            // transaction.
            t.add(R.id.FeedbackCategoryContainer, FeedbackCategoryFragment.newInstance(UserFeedbackCategory.Data, dataTypes), "DataFeedbacks");


            // the second category is all concerned with the telephony concept
            List<UserFeedbackType> voiceTypes = new ArrayList<UserFeedbackType>();

            // Rows appear in the order of these lists within each category.
            voiceTypes.add(UserFeedbackType.DropCall);
            voiceTypes.add(UserFeedbackType.EchoInCall);
            voiceTypes.add(UserFeedbackType.ImpossibleToHear);
            voiceTypes.add(UserFeedbackType.ImpossibleToCall);

            t.add(R.id.FeedbackCategoryContainer, FeedbackCategoryFragment.newInstance(UserFeedbackCategory.Voice, voiceTypes), "VoiceFeedbacks");
            
            t.commit();
		}
		
		return contentView;
	}
	
	@Override
	public final void onDestroyView(){
		super.onDestroyView();
		
		// Once the listener is removed, later configuration refreshes no longer call back into
		// this fragment.
		NxDroid.sharedInstance().removeServerCommListener(serverListener);
		serverListener = null;
	}

}
