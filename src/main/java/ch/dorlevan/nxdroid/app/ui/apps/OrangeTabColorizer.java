/*
 * Gives every tab the orange_a color for its indicator and 0 for dividers, which as an ARGB value
 * is fully transparent.
 */
package ch.dorlevan.nxdroid.app.ui.apps;

import ch.dorlevan.nxdroid.views.tabs.TabColorizer;

import it.wind.windnet.R;

final class OrangeTabColorizer implements TabColorizer {
	final MyAppsActivity activity;
	
	OrangeTabColorizer(MyAppsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final int getIndicatorColor(int position) {
		return activity.getResources().getColor(R.color.orange_a);
	}
	
	@Override
	public final int getDividerColor(int position) {
		return 0;
	}
	
	
}
