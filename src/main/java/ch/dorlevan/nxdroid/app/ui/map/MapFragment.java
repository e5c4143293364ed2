/*
 * Hosts the Google map that shows feedback and cycle report markers grouped into clusters.
 * onCreateView checks for Play services and creates the ReportDataSource. The first onResume wires
 * a ClusterManager with the grid algorithm, renderer and info-window adapter into the map, and
 * each resume or pause turns the location layer on or off. loadReports subscribes a
 * MapReportListener and starts a ReportLoadTask, which writes the feedbackMarkers and cycleItems
 * caches back into this fragment and refills the cluster manager. Taps on info windows collect the
 * feedback reports and pass them to every registered MapDataListener; onDestroy unsubscribes and
 * releases overlays.
 */
package ch.dorlevan.nxdroid.app.ui.map;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorlevan.nxdroid.app.ui.map.cluster.CycleReportItem;
import ch.dorlevan.nxdroid.app.ui.map.cluster.ClusterRenderer;
import ch.dorlevan.nxdroid.app.ui.map.cluster.GridClusterAlgorithm;
import ch.dorlevan.nxdroid.app.ui.map.cluster.ReportDataSource;
import ch.dorlevan.nxdroid.app.ui.map.cluster.UserFeedbackMarker;
import ch.dorlevan.nxdroid.lib.NxDroid;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import it.wind.windnet.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MapFragment extends SupportMapFragment implements
		com.google.maps.android.clustering.ClusterManager.OnClusterInfoWindowClickListener,
		com.google.maps.android.clustering.ClusterManager.OnClusterItemInfoWindowClickListener,
		com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener,
		com.google.maps.android.clustering.ClusterManager.OnClusterClickListener {
	/**
	 * Receives onMissingLocations or onLocationsLoaded from ReportLoadTask after each feedback
	 * load; newInstance sets it.
	 */
	public MapUpdateListener listener;
	com.google.maps.android.clustering.ClusterManager clusterManager;
	ReportDataSource dataSource;
	/**
	 * Caches written by ReportLoadTask on the main thread; every finished load re-adds both lists
	 * to the cluster manager, so a category that was not reloaded stays on the map.
	 */
	List feedbackMarkers;
	List cycleItems;
	
	/**
	 * Package-visible so MyLocationChangeListener can set it on the first fix; while it is false,
	 * enabling the map moves the camera to a fixed fallback view.
	 */
	boolean initialLocationSet = false;
	
	private View rootView;
	private MapReportListener reportListener;
	private boolean reportListenerAdded = false;
	private boolean firstResume = true;
	private boolean playServicesAvailable = false;
	/**
	 * Tracks the current location-layer state so setMapEnabled skips calls that would not change
	 * it.
	 */
	private boolean mapEnabled = false;
	
	/**
	 * Any flag that is true keeps loadReports from subscribing to reports; feedbackSuspended also
	 * keeps it from loading feedback.
	 */
	private boolean feedbackSuspended = false;
	private boolean cycleSuspended = false;
	private boolean callSuspended = false;
	
	List dataListeners = new ArrayList();

	// constructors
	public MapFragment() {
		super();
		// Zoom buttons are disabled through map options placed in the fragment arguments before
		// the map is created.
		GoogleMapOptions options = new GoogleMapOptions();
	    options.zoomControlsEnabled(false);
	    
	    Bundle args = new Bundle();
	    args.putParcelable("MapOptions", options);
		super.setArguments(args);
		// One instance per fragment, so the same object can be both added to and removed from
		// NxDroid.
		this.reportListener =  new MapReportListener(this);
	}
	
	public static MapFragment newInstance(MapUpdateListener listener) {
		MapFragment result = new MapFragment();
		result.listener = listener;
		return result;
	}
	
	// helper methods
	private void setMapEnabled (boolean state) {
		// Does nothing until onCreateView has found Play services, or when the layer is already in
		// the requested state; two onPause calls in a row disable it only once.
		if (playServicesAvailable && mapEnabled != state) {
			if (state) {
				// Enable map location and location-change updates
				com.google.android.gms.maps.GoogleMap map = getMap();
				map.setMyLocationEnabled(true);
				// Until a real fix arrives, the camera starts at latitude 41, longitude 12, zoom
				// 5; MyLocationChangeListener replaces this view once, on the first fix.
				if (!initialLocationSet) {
					LatLng baseLocation = new LatLng(41.0,12.0);
					map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(baseLocation, 5.0f));
				}
				map.setOnMyLocationChangeListener(new MyLocationChangeListener(this));
			}
			else {
				// Disable map location and location-change updates
				com.google.android.gms.maps.GoogleMap map = getMap();
				map.setMyLocationEnabled(false);
				map.setOnMyLocationChangeListener(null);
			}
			mapEnabled = state;
		}
	}
	
	// public methods
	public final void loadReports() {
		if (playServicesAvailable) {
			// subscribe to reports once, if no element is suspended; onDestroy unsubscribes
			if (!reportListenerAdded && !cycleSuspended && !callSuspended && !feedbackSuspended) {
				NxDroid.sharedInstance().addReportListener(reportListener);
				reportListenerAdded = true;
			}
			// load data from database
			cycleItems = null;
			// Clearing cycleItems just above means this feedback-only load re-adds feedback
			// markers alone, so cycle items stay off the map until a job report reloads them. The
			// task reads the data source and touches the map, so it starts only while the fragment
			// is attached.
			if (((ActionBarActivity)getActivity()) != null) {
				ReportLoadTask reportLoadTask = new ReportLoadTask(this, false, !feedbackSuspended, false);
				reportLoadTask.execute();
			}
		}
	}
	
	public final void addDataListener (MapDataListener listener) {
		dataListeners.add(listener);
	}
	
	public final void removeDataListener (MapDataListener listener) {
		dataListeners.remove(listener);
	}
	
	// event listeners
	/**
	 * A tap on a cluster or an item is left to the map, which opens its info window; a tap on that
	 * window hands the reports on (onClusterInfoWindowClick, onClusterItemInfoWindowClick).
	 */
	@Override
	public final boolean onClusterClick(com.google.maps.android.clustering.Cluster cluster) {
		return false;
	}

	@Override
	public final boolean onClusterItemClick(com.google.maps.android.clustering.ClusterItem item) {
		return false;
	}

	@Override
	public final void onClusterInfoWindowClick(com.google.maps.android.clustering.Cluster cluster) {
		// Only feedback markers reach the listeners; a cluster holding only cycle items hands them
		// an empty list, and every listener receives the same list instance.
		List feedback = new ArrayList();
		List stream = new ArrayList();
		List cycle = new ArrayList();		
		for (com.google.maps.android.clustering.ClusterItem item : (Collection<com.google.maps.android.clustering.ClusterItem>) cluster.getItems()) {
			if (item instanceof UserFeedbackMarker) {
				UserFeedbackMarker marker = (UserFeedbackMarker)item;
				feedback.add(marker.report);
			}
			else if (item instanceof CycleReportItem) {
				CycleReportItem report = (CycleReportItem)item;
				cycle.add(report.report);
			}
		}
		
		// notify click listeners (views etc.)
		for (MapDataListener dataListener : (List<MapDataListener>) dataListeners) {
			dataListener.onFeedbackSelected(feedback);
		}
	}

	@Override
	public final void onClusterItemInfoWindowClick(com.google.maps.android.clustering.ClusterItem item) {
		final List feedback = new ArrayList();
		final List streaming = new ArrayList();
		final List cycle = new ArrayList();
		
		if (item instanceof UserFeedbackMarker) {
			UserFeedbackMarker marker = (UserFeedbackMarker)item;
			feedback.add(marker.report);
		}
		else if (item instanceof CycleReportItem) {
			CycleReportItem cycleReport = (CycleReportItem)item;
			cycle.add(cycleReport.report);
		}
		
		// notify click listeners (views etc.)
		for (MapDataListener dataListener : (List<MapDataListener>) dataListeners) {
			dataListener.onFeedbackSelected(feedback);
		}
	}

	// overrides
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Pairs with the single subscription made in loadReports.
		if (reportListenerAdded) {
			NxDroid.sharedInstance().removeReportListener(reportListener);
			reportListenerAdded = false;
		}
		// Overlays are released only when getMap() returns a map.
		com.google.android.gms.maps.GoogleMap map = getMap();
		if (map != null) {
			Log.d("NxDroid", "Releasing map overlays");
			NxDroid.sharedInstance().releaseMapViewOverlays(map);
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		dataSource = new ReportDataSource(getActivity().getApplicationContext());
		// Check that google play services is available
		int status = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		// Zero is the library's success code; any other status leaves the map disabled, and
		// onResume paints a plain background instead.
		if (status == 0) {
			playServicesAvailable = true;
		}
		return rootView;
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		setMapEnabled (false);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// The cluster manager is built once; later resumes only re-enable the location layer.
		if (firstResume) {
			if (playServicesAvailable) {
				if (clusterManager == null) {
					com.google.android.gms.maps.GoogleMap map = getMap();
					clusterManager = new com.google.maps.android.clustering.ClusterManager(this.getActivity(), map);
					clusterManager.setRenderer(new ClusterRenderer(this.getActivity(), map, clusterManager));
	
					// Camera, marker and info-window events go to the cluster manager, which
					// reclusters on zoom changes and forwards clicks to this fragment's four
					// callbacks.
					map.setOnCameraChangeListener(clusterManager);
					map.setOnMarkerClickListener(clusterManager);
					map.setOnInfoWindowClickListener(clusterManager);
	
					clusterManager.setOnClusterClickListener(this);
					clusterManager.setOnClusterInfoWindowClickListener(this);
					clusterManager.setOnClusterItemClickListener(this);
					clusterManager.setOnClusterItemInfoWindowClickListener(this);
					
					// Replaces the library's default algorithm with GridClusterAlgorithm, which
					// merges items lying within a zoom-dependent square around each item.
					clusterManager.setAlgorithm(new GridClusterAlgorithm());
	
					map.setInfoWindowAdapter(new InfoWindowAdapter(this));
					map.setOnMyLocationButtonClickListener(new MyLocationButtonClickListener(this));
				}
			}
		}
		if (playServicesAvailable) {
			setMapEnabled(true);
		}
		else {
			getView().setBackgroundColor(getResources().getColor(R.color.background_d));
		}
		firstResume = false;
	}
}
