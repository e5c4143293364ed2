package ch.dorlevan.nxdroid.core.service;

import android.os.Handler;
import android.os.Message;

/*
 * Handles incoming messages on the local messenger of the bridge. Incoming
 * messages are ignored.
 */
final class EmptyHandler extends Handler {
    final MessengerBridge owner;

    EmptyHandler(MessengerBridge owner) {
        super();

        this.owner = owner;
    }

    /**
     * Every message from the remote side is consumed with no effect and no reply.
     */
    @Override
    public final void handleMessage(Message msg) {
    }
}
