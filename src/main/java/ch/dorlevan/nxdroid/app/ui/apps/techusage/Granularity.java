/*
 * The unit one usage period spans, driving date shifts and label formats.
 */
package ch.dorlevan.nxdroid.app.ui.apps.techusage;

enum Granularity {
	DAY,
	WEEK,
	MONTH
}
