package ch.dorlevan.nxdroid.app.ui.speedtest.history;

/**
 * Marker interface for the activity hosting the history tab.
 */
public interface ResultsListener {

}
