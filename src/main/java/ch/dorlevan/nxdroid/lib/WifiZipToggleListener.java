/*
 * Stores the zip-under-Wifi setting on each check change and recolours the checkbox: the accent
 * colour when checked, black otherwise, matching createToggleRow's initial colours.
 */
package ch.dorlevan.nxdroid.lib;

import android.graphics.Color;
import android.widget.CompoundButton;

import ch.dorlevan.nxdroid.core.NxSettings;

final class WifiZipToggleListener implements CompoundButton.OnCheckedChangeListener {
    final DiagnosticsPanel outer;

    WifiZipToggleListener(DiagnosticsPanel diagnosticsPanel) {
        outer = diagnosticsPanel;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        NxSettings.setZipUnderWifi(isChecked);
        if (isChecked) {
            buttonView.setBackgroundColor(Color.rgb(170, 180, 45));
        } else {
            buttonView.setBackgroundColor(Color.BLACK);
        }
    }
}
