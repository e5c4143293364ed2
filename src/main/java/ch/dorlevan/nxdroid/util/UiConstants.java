/*
 * Declares no members and, being final, cannot be subclassed.
 */
package ch.dorlevan.nxdroid.util;

public final class UiConstants {
}
