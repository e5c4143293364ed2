/*
 * Caches a row's bar, icon, name and detail views in the row tag, so UsageAdapter skips repeated
 * findViewById calls on recycled rows.
 */
package ch.dorlevan.nxdroid.app.ui.apps.techusage;

import android.widget.ImageView;
import android.widget.TextView;

import ch.dorlevan.nxdroid.views.SegmentedBarView;

final class UsageRowHolder {
	final UsageAdapter adapter;
	SegmentedBarView barView;
	ImageView iconView;
	TextView nameView;
	TextView detailView;
	UsageRowHolder(UsageAdapter adapter) {
		this.adapter = adapter;
	}
}
