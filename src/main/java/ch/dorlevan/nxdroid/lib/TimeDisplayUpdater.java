package ch.dorlevan.nxdroid.lib;

import android.widget.TextView;

import ch.dorlevan.nxdroid.core.NxSettings;

final class TimeDisplayUpdater implements Runnable {
    final ServerCommUiListener listener;

    TimeDisplayUpdater(ServerCommUiListener l){
        listener = l;
    }

    @Override
    public final void run() {
        // Formats getRandomSendSeconds() with the GMT formatter and appends a GMT label.
        TextView textview = (TextView) listener.outer.timeRow.findViewById(0x14);
        textview.setText(listener.outer.core.utilities.dateTimeFormat.format(Long.valueOf((NxSettings.getRandomSendSeconds()))) + " (GMT)");
        textview.postInvalidate();
    }
}
