/*
 * Handles messages sent to NxRilService's messenger. Code 1 sends RIL command 1 and code 2 sends
 * command 0, and the returned int goes back to msg.replyTo as the what of a new Message.
 */
package ch.dorlevan.nxdroid.core.service;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

final class RilMessageHandler extends Handler {
    final NxRilService service;
    
    RilMessageHandler(NxRilService service) {
        super();
        this.service = service;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        int rilResult = 0;
        
        switch (msg.what) {
        case 1:
            rilResult = service.ril.sendRilCommand(1);
            break;
            
        case 2:
            rilResult = service.ril.sendRilCommand(0);
            break;
            
        // Other codes go to the base Handler and get no reply.
        default:
            super.handleMessage(msg);
            return;
        }
        
        try {
            // Send the result back to indicate when the RIL command is done
            msg.replyTo.send(Message.obtain(null, rilResult));
        } catch (RemoteException e) {
        }
    }
}
