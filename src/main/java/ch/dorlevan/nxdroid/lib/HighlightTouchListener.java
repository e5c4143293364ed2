/*
 * Gives action buttons press feedback. Down paints the accent colour, up or cancel restores black,
 * and each change is followed by invalidate. Returning false leaves the event unconsumed, so the
 * click listener still fires.
 */
package ch.dorlevan.nxdroid.lib;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class HighlightTouchListener implements View.OnTouchListener {
    final DiagnosticsPanel outer;

    HighlightTouchListener(DiagnosticsPanel diagnosticsPanel) {
        outer = diagnosticsPanel;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundColor(Color.rgb(170, 180, 45));
			v.invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundColor(Color.BLACK);
			v.invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundColor(Color.BLACK);
			v.invalidate();
		}
		return false;
	}
}
