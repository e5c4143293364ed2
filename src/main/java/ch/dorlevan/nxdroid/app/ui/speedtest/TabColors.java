/*
 * Colors the speed test tab strip: the same orange resource is the indicator under every tab, and
 * every divider gets 0, a fully transparent ARGB value.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest;

import ch.dorlevan.nxdroid.views.tabs.TabColorizer;

import it.wind.windnet.R;

final class TabColors implements TabColorizer {
	final SpeedTestActivity activity;
	
	TabColors(final SpeedTestActivity activity) { this.activity = activity; }
	
	@Override
	public final int getIndicatorColor(int position) { return activity.getResources().getColor(R.color.orange_a); }

	@Override
	public final int getDividerColor(int position) { return 0; }

}
