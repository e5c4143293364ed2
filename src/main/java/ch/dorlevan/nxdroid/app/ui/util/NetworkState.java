/*
 * The three outcomes of NetworkUtils.getNetworkState, which starts from SIMCARD_NO_WIND.
 */
package ch.dorlevan.nxdroid.app.ui.util;

public enum NetworkState {
   AIRPLANE_MODE,
   SIMCARD_NO_WIND,
   SIMCARD_WIND
}
