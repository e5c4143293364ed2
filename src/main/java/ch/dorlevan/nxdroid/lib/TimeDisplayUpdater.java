/*
 * Runnable that writes the next send time into nextSendRow's TextView: the value from
 * getRandomSendSeconds is wrapped in a Date, formatted with the core's date-time format and
 * labelled (GMT).
 */
package ch.dorlevan.nxdroid.lib;

import android.widget.TextView;

import ch.dorlevan.nxdroid.core.NxSettings;

import java.util.Date;

final class TimeDisplayUpdater implements Runnable {
    final ServerCommUiListener listener;

    TimeDisplayUpdater(ServerCommUiListener l){
        listener = l;
    }

    @Override
    public final void run() {
        TextView textview = (TextView) listener.outer.nextSendRow.findViewById(0x14);
        textview.setText(listener.outer.core.utilities.dateTimeFormat.format(new Date(NxSettings.getRandomSendSeconds())) + " (GMT)");
        textview.postInvalidate();
    }
}
