/*
 * Chooses which signal a SignalMeterFragment shows: the mobile network or Wi-Fi.
 */
package ch.dorlevan.nxdroid.app.ui;

public enum SignalTechnology {
   TECHNOLOGY_NETWORK,
   TECHNOLOGY_WIFI;
}
