/*
 * Three-way filter choice: only on, only off, or all.
 */
package ch.dorlevan.nxdroid.core.types;

public enum StateFilter {
	ON,
	OFF,
	ALL
}
