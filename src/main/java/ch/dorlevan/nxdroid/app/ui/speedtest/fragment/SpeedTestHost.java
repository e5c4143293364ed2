/*
 * Marker type with no methods; JobTestFragment implements it and passes itself to
 * JobExecutionFragment.newInstance.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

public abstract interface SpeedTestHost {}
