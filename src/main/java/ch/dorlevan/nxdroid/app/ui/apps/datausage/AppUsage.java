/*
 * Accumulates one uid's traffic for a period: buildPeriod adds mobile and WiFi bytes into
 * foreground and background, and UsageAdapter shows the row.
 */
package ch.dorlevan.nxdroid.app.ui.apps.datausage;

import android.graphics.drawable.Drawable;

final class AppUsage
{
    final DataUsageFragment fragment;
    Drawable icon;
    String name;
    long foregroundTraffic;
    long backgroundTraffic;
    
    
    AppUsage(DataUsageFragment _fragment)
    {
        fragment = _fragment;
        name = "";
        foregroundTraffic = 0;
        backgroundTraffic = 0;
    }
}
