/*
 * Period length used to step dates, label periods and name the screen.
 */
package ch.dorlevan.nxdroid.app.ui.apps.datausage;

enum Granularity
{
    DAY, WEEK, MONTH
}
