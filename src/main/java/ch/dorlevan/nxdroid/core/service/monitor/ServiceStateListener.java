/*
 * Receives service state callbacks and turns each one into events through a ServiceStateTracker
 * history. It buffers those events until TelephonyTracker.updateState drains them. Each callback
 * also maps the state to a ServiceStatus and serviceEnabled flag on the owning tracker, and
 * updates NxCore's global outOfService and powerOff flags. The callback and drainEvents are both
 * synchronized on the listener, so a drain never sees a half-added batch.
 */
package ch.dorlevan.nxdroid.core.service.monitor;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.service.signal.ServiceStateTracker;
import ch.dorlevan.nxdroid.core.service.signal.impl.DefaultServiceStateTracker;
import ch.dorlevan.nxdroid.core.types.ServiceStatus;

import java.util.LinkedList;

final class ServiceStateListener extends PhoneStateListener {
    final TelephonyTracker owner;
	/**
	 * drainEvents replaces this list instead of clearing it, so the caller owns the list it
	 * receives.
	 */
	private LinkedList pendingEvents = new LinkedList();
    /**
     * Holds earlier states so computeEvents can emit only changes. A restarted listener starts
     * over with an empty history.
     */
    private ServiceStateTracker stateHistory = new DefaultServiceStateTracker();

    ServiceStateListener(TelephonyTracker owner) {
    	super();
    	this.owner = owner;
    }
    
    /**
     * Takes the current events and resets it.
    */
    public synchronized LinkedList drainEvents(){
		// Returns null, not an empty list, when nothing is pending.
		LinkedList events = null;
    	if(pendingEvents.size()>0){
    		events = pendingEvents;
    		pendingEvents = new LinkedList();
    	}
    	return events;
    }
    
    @Override
    public synchronized void onServiceStateChanged(ServiceState serviceState) {
    	// compute events
    	LinkedList events = stateHistory.computeEvents(serviceState, System.currentTimeMillis());
    	
    	// add to the currently gathered but not dispatched events list
    	this.pendingEvents.addAll(events);
        
        // handle the service state
        switch (serviceState.getState()) {
            case ServiceState.STATE_EMERGENCY_ONLY:
		    		owner.app.config.logger.log("STATE_EMERGENCY_ONLY");
            		// Emergency-only counts as out of service, but powerOff is left as it was.
            		NxCore.outOfService = true;
        			owner.serviceStatus = ServiceStatus.EmergencyOnly;
        			break;
            case ServiceState.STATE_IN_SERVICE:
            	owner.app.config.logger.log("STATE_IN_SERVICE");
        		NxCore.outOfService = false;
            	// Only the in-service state clears powerOff. After a power-off, the flag stays
            	// true through the out-of-service and emergency states.
            	NxCore.powerOff = false;
    			owner.serviceStatus = ServiceStatus.InService;
    			break;
            case ServiceState.STATE_OUT_OF_SERVICE:
            	owner.app.config.logger.log("STATE_OUT_OF_SERVICE");
            	NxCore.outOfService = true;
    			owner.serviceStatus = ServiceStatus.OutOfService;
    			break;
            case ServiceState.STATE_POWER_OFF:
            	owner.app.config.logger.log("STATE_POWER_OFF");
            	NxCore.outOfService = true;
            	NxCore.powerOff = true;
            	owner.serviceStatus = ServiceStatus.PowerOff;
            	break;
            default:
            	// The NxCore flags are not touched in the unknown case, so serviceEnabled below
            	// keeps whatever the global flag already held.
            	owner.app.config.logger.log("UNKNOWN_STATE_SERVICE");
            	owner.serviceStatus = ServiceStatus.Unknown;
            	break;
        }
        
        // serviceEnabled comes from the global NxCore.outOfService flag, not directly from
        // serviceState.
        boolean disabled = NxCore.outOfService;
        
        if(disabled){
      	  owner.serviceEnabled = false;
        } else {
      	  owner.serviceEnabled = true;
        }
    }
};
