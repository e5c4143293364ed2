package ch.dorlevan.nxdroid.views.tabs;

/**
 * Gives the colours a {@link SlidingTabLayout} draws for the tab at a position.
 */
public interface TabColorizer {

	/** Colour of the line under the selected tab. */
	int getIndicatorColor(int position);

	/** Colour of the divider after the tab; 0 draws none. */
	int getDividerColor(int position);
}
