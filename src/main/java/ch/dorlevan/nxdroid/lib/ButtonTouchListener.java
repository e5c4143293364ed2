/*
 * Turns a view yellow-green while a finger is down and runs the given action when the finger
 * lifts. The view goes back to black on lift or cancel.
 */
package ch.dorlevan.nxdroid.lib;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class ButtonTouchListener implements View.OnTouchListener {
	final LicenseActivator owner;
	final Runnable onPress;
	
	ButtonTouchListener(LicenseActivator owner, Runnable onPress) {
		this.owner = owner;
		this.onPress = onPress;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundColor(Color.rgb(170,180,45));
			v.invalidate();
			// Returning true claims the down event, so this listener also receives the later up or
			// cancel for this gesture.
			return true;
		
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundColor(Color.BLACK);
			v.invalidate();
			onPress.run();
		
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundColor(Color.BLACK);
			v.invalidate();
		}
		return false;
	}
}
