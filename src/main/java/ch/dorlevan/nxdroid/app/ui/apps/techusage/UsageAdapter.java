/*
 * Supplies one list row per process of the displayed period, which is slot 1 of the fragment's
 * periods, capped at 25 rows. Each row shows the name, the icon, the total bytes with their share
 * of the period total, and a bar split into mobile (orange) and Wi-Fi segments. Rows after the
 * first scale their bar against the process at index 0, which the loader's sort makes the largest.
 */
package ch.dorlevan.nxdroid.app.ui.apps.techusage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dorlevan.nxdroid.app.ui.util.ByteFormatter;
import ch.dorlevan.nxdroid.lib.ProcessInfo;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.views.SegmentedBarView;

import it.wind.windnet.R;

import java.util.List;

final class UsageAdapter extends BaseAdapter {
	final TechUsageFragment f;
	UsageAdapter(TechUsageFragment f) {
		this.f = f;
	}

	@Override
	public final int getCount() {
		// Zero rows when there is no current period or no process list, so getView only runs while
		// slot 1 holds a list.
		List<ProcessInfo> p = f.periods != null && f.periods[1] != null ? f.periods[1].processes : null;
		return p == null ? 0 : Math.min(25, p.size());
	}

	@Override
	public final Object getItem(int i) {
		// The position itself stands for the item; getView looks rows up by index in the process
		// list.
		return i;
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}
	
			
	@Override
	public final View getView(int i, View cv, ViewGroup parent) {
		final UsageRowHolder rh;
		// A new row is inflated once and its child views are cached in a UsageRowHolder tag;
		// recycled rows reuse that holder.
		if (cv == null) {
			cv = f.inflater.inflate(R.layout.apps_usage_row, null);
			rh = new UsageRowHolder(this);
			
			rh.barView = (SegmentedBarView) cv.findViewById(R.id.SegmentedBar);
			rh.iconView = (ImageView) cv.findViewById(R.id.ProcessIcon);
			rh.nameView = (TextView) cv.findViewById(R.id.ProcessName);
			rh.detailView = (TextView) cv.findViewById(R.id.UsageDetail);
			
			cv.setTag(rh);
		} else {
			rh = (UsageRowHolder)cv.getTag();
		}

		List<ProcessInfo> p = f.periods != null && f.periods[1] != null ? f.periods[1].processes : null;
		final ProcessInfo pi = p.get(i);

        Types.NetDirection direction;
        // Same direction choice as UsageLoadCallback.fetchUsagePeriod, so row totals match the
        // sort order and the period totals.
        if (f.countUploadInDataPlan) {
            direction = Types.NetDirection.Unknown;
        } else {
            direction = Types.NetDirection.Download;
        }
		
		// Clearing first matters because a recycled bar still holds the previous row's segments.
		rh.barView.clearSegments();
		if (pi != null) {
            final long w = pi.getWifiTraffic(direction);
            final long m = pi.getMobileTraffic(Types.RadioAccessTechnology.Unknown, direction);
			final long totalTraffic = w+m;
			
			rh.nameView.setText(pi.getName());
			rh.iconView.setImageDrawable(pi.getProcessIcon(f.displayMetrics.densityDpi));
			// The percentage is this process's share of the period total with one decimal: 250 of
			// 1000 bytes gives "25.0%".
			rh.detailView.setText( ByteFormatter.formatBytes(totalTraffic, f.getActivity()) + " - " + String.format("%.1f", (float)totalTraffic/(f.periods != null && f.periods[1] != null ? f.periods[1].totalTraffic : null)*100) + "%");
			
			if (totalTraffic > 0) {
				// The first row is the largest, so its bar spans the full width split by share:
				// 300 mobile and 100 Wi-Fi bytes give segments of 75 and 25.
				if (i == 0) {
					rh.barView.addSegment((int)((float)m/(float)totalTraffic*100), Integer.valueOf(f.context.getResources().getColor(R.color.orange_a)));
					rh.barView.addSegment((int)((float)w/(float)totalTraffic*100), Integer.valueOf(f.context.getResources().getColor(R.color.color_4g)));
				} else {
					final ProcessInfo topPi = p.get(0);
                    final long topTotalTraffic = topPi.getMobileTraffic(Types.RadioAccessTechnology.Unknown, direction) + topPi.getWifiTraffic(direction);

                    // Example: top total 1000 and this row 400, with 100 mobile and 300 Wi-Fi.
                    // That gives a width ratio of 0.4, a mobile width of 10, a Wi-Fi width of 30
                    // and a 60-wide background filler.
                    float widthRatio = (float) totalTraffic / topTotalTraffic;
                    float mobilePercentage = ((float) m) / totalTraffic;
                    float wifiPercentage = ((float) w) / totalTraffic;
                    float mobileWidth = widthRatio * mobilePercentage * 100;
                    float wifiWidth = widthRatio * wifiPercentage * 100;
                    float remaining = 100-mobileWidth-wifiWidth;

                    rh.barView.addSegment(mobileWidth , Integer.valueOf(f.context.getResources().getColor(R.color.orange_a)));
                    rh.barView.addSegment(wifiWidth, Integer.valueOf(f.context.getResources().getColor(R.color.color_4g)));

                    if (remaining > 0) {
						rh.barView.addSegment(remaining, Integer.valueOf(f.context.getResources().getColor(R.color.background_black)));
					}
				}
			}
			
			else {
				// With no traffic the bar is one full-width background segment.
				rh.barView.addSegment(100, Integer.valueOf(f.context.getResources().getColor(R.color.background_black)));
			}
		}
		
		return cv;
	}
}
