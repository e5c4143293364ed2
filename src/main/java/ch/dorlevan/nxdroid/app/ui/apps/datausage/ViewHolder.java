/*
 * Caches one list row's icon, name, detail text and bar; it is stored as the row tag, so recycled
 * rows reuse it.
 */
package ch.dorlevan.nxdroid.app.ui.apps.datausage;

import android.widget.ImageView;
import android.widget.TextView;

import ch.dorlevan.nxdroid.views.SegmentedBarView;

final class ViewHolder
{
	final UsageAdapter adapter;
    ImageView icon;
    TextView name;
    TextView usageDetail;
    SegmentedBarView bar;
    
    
    ViewHolder(UsageAdapter a)
    {
    	adapter = a;
    }
}
