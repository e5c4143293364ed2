package ch.dorlevan.nxdroid.core.service;

import android.os.IBinder;
import android.os.Messenger;

import ch.dorlevan.nxdroid.core.NxCore;

/**
 * Holds a local messenger whose binder is handed out and a messenger to the remote side; every
 * accessor is synchronized on this bridge.
 */
public final class MessengerBridge {
    private NxCore core = NxCore.getInstance();
    
    /*
     * Local messenger whose binder is handed out to the remote side.
     */
    private Messenger localMessenger = new Messenger(new EmptyHandler(this));

    /*
     * Messenger to the remote side, null until a remote binder is set.
     */
    private Messenger remoteMessenger = null;

    /*
     * Returns the binder of the local messenger.
     */
    public final synchronized IBinder getBinder() {
        return localMessenger.getBinder();
    }

    /*
     * Creates the remote messenger from the given binder.
     */
    public final synchronized void setRemoteBinder(IBinder remoteBinder) {
        // Replaces any earlier remote messenger; clearRemoteBinder drops it again when the remote
        // side goes away.
        remoteMessenger = new Messenger(remoteBinder);
    }

    /*
     * Clears the remote Messenger object
     */
    public final synchronized void clearRemoteBinder() {
        remoteMessenger = null;
    }
}
