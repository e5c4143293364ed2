/*
 * Stores the save-radio-log setting. When a logcat monitor exists, it points the monitor's sink at
 * the configured radio sink or detaches it. Without a monitor only the setting changes, and the
 * checkbox keeps its previous colour.
 */
package ch.dorlevan.nxdroid.lib;

import android.graphics.Color;
import android.widget.CompoundButton;

import ch.dorlevan.nxdroid.core.NxSettings;

final class RadioLogToggleListener implements CompoundButton.OnCheckedChangeListener {
    final DiagnosticsPanel outer;

    RadioLogToggleListener(DiagnosticsPanel diagnosticsPanel) {
        outer = diagnosticsPanel;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        NxSettings.setSaveRadioLog(isChecked);
        if (outer.core.runtime.logcatMonitor != null) {
            if (isChecked) {
                outer.core.runtime.logcatMonitor.setSink(outer.core.config.radioSink);
                buttonView.setBackgroundColor(Color.rgb(170, 180, 45));
            } else {
                // A null sink detaches the log writer from config.radioSink.
                outer.core.runtime.logcatMonitor.setSink(null);
                buttonView.setBackgroundColor(Color.BLACK);
            }
        }
    }
}
