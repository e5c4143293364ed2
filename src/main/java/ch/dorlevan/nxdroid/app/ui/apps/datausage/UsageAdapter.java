/*
 * Feeds the list one row per app of the fragment's current period, reading the shared periods and
 * appUsages fields directly. Each row shows the app's icon, its name, its bytes with their share
 * of the period total, and a segmented bar whose length is relative to the top app.
 */
package ch.dorlevan.nxdroid.app.ui.apps.datausage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dorlevan.nxdroid.app.ui.util.ByteFormatter;
import ch.dorlevan.nxdroid.views.SegmentedBarView;

import it.wind.windnet.R;

final class UsageAdapter extends BaseAdapter
{
	final DataUsageFragment fragment;
	
	
	UsageAdapter(DataUsageFragment f)
	{
		fragment = f;
	}
	
	
    @Override
    public int getCount()
    {
        // Nothing is listed until there is a current period with a positive total and an app list.
        if(fragment.periods[1] == null || fragment.appUsages == null || fragment.periods[1].total <= 0)
            return 0;
        // at most 25 rows are shown
        return Math.min(25, fragment.appUsages.size());
    }

    
    @Override
    public Object getItem(int i)
    {
        // getItem returns the position itself; getView reads appUsages directly.
        return i;
    }

    
    @Override
    public long getItemId(int i)
    {
        return i;
    }

    
    @Override
    public View getView(int i, View row, ViewGroup parent)
    {
        ViewHolder holder = null;
        
        // Newly inflated rows get a ViewHolder tag, so recycled rows skip findViewById.
        if(row == null)
        {
            row = fragment.layoutInflater.inflate(R.layout.apps_usage_row, null);
            
            holder = new ViewHolder(this);
            holder.bar = (SegmentedBarView)row.findViewById(R.id.SegmentedBar);
            holder.icon = (ImageView)row.findViewById(R.id.ProcessIcon);
            holder.name = (TextView)row.findViewById(R.id.ProcessName);
            holder.usageDetail = (TextView)row.findViewById(R.id.UsageDetail);
            row.setTag(holder);
        }
        else
            holder = (ViewHolder)row.getTag();
        
        AppUsage usage = (AppUsage)fragment.appUsages.get(i);
        // Segments are cleared first because a recycled row still carries the previous app's bar.
        holder.bar.clearSegments();
        if(usage != null)
        {
            long fg = usage.foregroundTraffic;
            long bg = usage.backgroundTraffic;
            long total = fragment.periods[1].total;
            fg += 0;
            bg += 0;
            long sum = fg+bg;
            
            holder.name.setText(usage.name);
            holder.icon.setImageDrawable(usage.icon);

            // The share uses the period total, e.g. 250 bytes of a 1000-byte total shows 25.0%;
            // String.format uses the default locale's decimal separator.
            holder.usageDetail.setText(ByteFormatter.formatBytes(fg + bg, fragment.context) + " - " +
                String.format("%.1f", (float)(fg + bg) / total * 100.0f) + "%");
            
            if (fg+bg > 0)
            {
                float fgPercent = 0;
                float bgPercent = 0;
                float rest = 0;
                // The top row splits a full bar between its own foreground and background, e.g.
                // 300 and 100 give 75 and 25.
                if(i == 0)
                {
                    fgPercent = 100.0f * ((float)fg / sum);
                    bgPercent = (float)bg / sum * 100.0f;
                }
                else
                {
                    // bars are scaled relative to the first (largest) entry
                    AppUsage first = (AppUsage)fragment.appUsages.get(0);
                    // E.g. top app 1000 bytes, this app 300 foreground and 200 background: the
                    // multiplier is 0.5, the segments are 30 and 20, and the remaining 50 is
                    // filled black.
                    float multiplier = (float)sum / (first.backgroundTraffic + first.foregroundTraffic);
                    fgPercent = 100.0f * (((float)fg / (fg + bg)) * multiplier);
                    bgPercent = 100.0f * (multiplier * ((float)bg / (fg + bg)));
                    rest = 100.0f - fgPercent - bgPercent;
                }
                
                holder.bar.addSegment(fgPercent, fragment.context.getResources().getColor(R.color.color_foreground));
                holder.bar.addSegment(bgPercent, fragment.context.getResources().getColor(R.color.color_background));
                if(rest > 0)
                	holder.bar.addSegment(rest, fragment.context.getResources().getColor(R.color.background_black));
            }
            
            else 
            	holder.bar.addSegment(100.0f, fragment.context.getResources().getColor(R.color.background_black));
        }
        
        return row;
    }
}
