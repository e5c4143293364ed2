/*
 * A read-only title and rating pair; the adapter colours rating bars orange, so rating is expected
 * to be between 0 and 5.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.comparison;

public final class ComparisonItem {

	private String title;
	private int rating;

	public final String getTitle() {
		return title;
	}

	public final int getRating() {
		return rating;
	}
}
