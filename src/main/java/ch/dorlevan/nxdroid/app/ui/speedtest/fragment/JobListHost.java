/*
 * Marker interface with no methods, used as the type of the host passed to
 * JobListFragment.newInstance.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

public interface JobListHost
{
}
