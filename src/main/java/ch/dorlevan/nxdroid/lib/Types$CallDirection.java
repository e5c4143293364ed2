package ch.dorlevan.nxdroid.lib;

/**
 * Three directions; Unknown is a separate constant from both Moc and Mtc.
 */
public enum Types$CallDirection {
    Moc, Mtc, Unknown;
}
