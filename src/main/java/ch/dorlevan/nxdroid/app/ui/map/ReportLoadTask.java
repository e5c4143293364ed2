/*
 * Loads report markers off the main thread and applies them to MapFragment. onPreExecute tells
 * each data listener that a load started, and doInBackground fetches only the requested categories
 * from the fragment's data source into this task. onPostExecute, back on the main thread, copies
 * them into the fragment caches, reports missing locations and refills the cluster manager from
 * both caches. Listeners always get onLoadFinished, even after a failure.
 */
package ch.dorlevan.nxdroid.app.ui.map;

import android.os.AsyncTask;
import android.util.Log;

import ch.dorlevan.nxdroid.app.ui.map.cluster.CycleReportItem;
import ch.dorlevan.nxdroid.app.ui.map.cluster.UserFeedbackMarker;

import java.util.List;

final class ReportLoadTask extends AsyncTask  {
	private boolean loadCycles = false;
	private boolean loadFeedback = false;
	private boolean loadCalls = false;
	
	private boolean failed = false;
	private boolean hasMissingLocation = false;
	
	private List feedbackMarkers;
	private List cycleItems;
	
	final MapFragment fragment;
	

	public ReportLoadTask (MapFragment fragment, boolean loadCycles, boolean loadFeedback, boolean loadCalls) {
		super();
		this.fragment = fragment;
		this.loadCalls = loadCalls;
		this.loadFeedback = loadFeedback;
		this.loadCycles = loadCycles;
	}
	
	private Boolean loadData() {
		
		try {
	    	if (loadCycles) {
	    		cycleItems = fragment.dataSource.getCycleItems();
	    	}
	    	if (loadFeedback) {
	    		feedbackMarkers = fragment.dataSource.getFeedbackMarkers();
	    		hasMissingLocation = fragment.dataSource.hasMissingLocation();
	    	}
		} catch (Exception e) {
			// Any exception, such as the data source's missing-client check, discards every
			// result: if cycles loaded and feedback then threw, neither cache is updated.
			failed = true;
			Log.e("NxDroid", e.toString());
		}
		return true;
	}


	@Override
	public Object doInBackground(Object... params) {
		return loadData();
	}
	
	@Override
	public void onPostExecute(Object result) {
		if (!failed) {
			// Update caches
			if (loadCycles) {
				fragment.cycleItems = cycleItems;
			}
			if (loadFeedback) {
				fragment.feedbackMarkers = feedbackMarkers;
				// notify whether some feedback reports lack a location
				if (hasMissingLocation) {
					fragment.listener.onMissingLocations(); 
				}
				else {
					fragment.listener.onLocationsLoaded();
				}
			}
			// load items to map view
			if (fragment.clusterManager != null) {
				// Clearing first keeps markers from piling up, since each load re-adds every
				// cached item.
				fragment.clusterManager.clearItems();
				if (fragment.feedbackMarkers != null) {
					for (UserFeedbackMarker feedbackMarker : (List<UserFeedbackMarker>) fragment.feedbackMarkers) {
						fragment.clusterManager.addItem(feedbackMarker);
					}
				}
				if (fragment.cycleItems != null) {
					for (CycleReportItem item : (List<CycleReportItem>) fragment.cycleItems) {
						fragment.clusterManager.addItem(item);
					}
				}
				// Recomputes the clusters so the map redraws with the new items.
				fragment.clusterManager.cluster();
			}
		}
		// notify listeners of load finished
		for (MapDataListener dataListener : (List<MapDataListener>)fragment.dataListeners) {
			dataListener.onLoadFinished();
		}
	}
	
	@Override
	public void onPreExecute () {
		super.onPreExecute();
		
		// notify listeners of load start
		for (MapDataListener dataListener : (List<MapDataListener>)fragment.dataListeners) {
			dataListener.onLoadStarted();
		}
	}
}
