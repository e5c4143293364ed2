/*
 * Stores the GPS-quota-while-plugged debug flag on each check change. It recolours the checkbox to
 * the accent rgb(170, 180, 45) when checked and black otherwise, matching createToggleRow's
 * initial colours.
 */
package ch.dorlevan.nxdroid.lib;

import android.graphics.Color;
import android.widget.CompoundButton;

import ch.dorlevan.nxdroid.core.NxSettings;

final class GpsQuotaToggleListener implements CompoundButton.OnCheckedChangeListener {
    final DiagnosticsPanel outer;

    GpsQuotaToggleListener(DiagnosticsPanel diagnosticsPanel) {
        outer = diagnosticsPanel;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        NxSettings.setDebugGpsQuotaWhilePlugged(isChecked);

        if (isChecked) {
            buttonView.setBackgroundColor(Color.rgb(170, 180, 45));
        } else {
            buttonView.setBackgroundColor(Color.BLACK);
        }
    }

}
