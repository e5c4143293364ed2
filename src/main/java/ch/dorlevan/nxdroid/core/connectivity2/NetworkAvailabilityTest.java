/*
 * Checks that a network is available by waiting for three cache entries and examining each: for
 * Wifi the current connection and SSID, otherwise manual network selection, operator name and
 * service state. For types other than Wifi it then maps the SIM state of the last entry to an
 * error. Entries come in through a NetworkAvailabilityListener added in start() and removed in
 * stop(); results go to the subscriber with a bundle of SSID or operator names.
 */
package ch.dorlevan.nxdroid.core.connectivity2;

import android.os.Bundle;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.connectivity.ConnectivityError;
import ch.dorlevan.nxdroid.core.connectivity.ConnectivityTest;
import ch.dorlevan.nxdroid.core.connectivity.ConnectivityWarning;
import ch.dorlevan.nxdroid.core.connectivity.TestType;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.nxdroid.core.subscribers.ConnectivityTestSubscriber;
import ch.dorlevan.nxdroid.core.types.ConnectivityType;
import ch.dorlevan.nxdroid.core.types.ServiceStatus;
import ch.dorlevan.nxdroid.core.types.SimState;
import ch.dorlevan.util.concurrent.BlockingValue;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public final class NetworkAvailabilityTest implements ConnectivityTest {

    /**
     * Number of entries collected and examined; public and static, so a change affects every
     * instance.
     */
    public static int requiredEntries = 3;
    NxCore core;
    NetworkAvailabilityListener listener;
    
    BlockingValue slot;
    
    ConnectivityType connectionType;
    LinkedList entries;
    HashSet warnings;
    HashSet errors;
    
    
    public NetworkAvailabilityTest() {
        this.core = NxCore.getInstance();
        this.listener = new NetworkAvailabilityListener(this);
        this.slot = new BlockingValue();
        this.entries = new LinkedList();
        this.warnings = new HashSet();
        this.errors = new HashSet();
    }
    
    private void addError(ConnectivityError error) {
        this.errors.add(error);
    }
    
    @Override
    public final void start() {
        this.core.subscribers.cacheSubscriber.addListener(this.listener);
    }
    
    /**
     * Keeps new CacheEntry objects built from the first three entries; the slot is set when the
     * third arrives and later ones are dropped, so the list stops changing once execute is
     * released.
     */
    public final synchronized void onEntry(CacheEntry entry) {
        if(this.entries.size() < NetworkAvailabilityTest.requiredEntries) {
            this.entries.add(new CacheEntry(entry));
            if((this.entries.size() >= NetworkAvailabilityTest.requiredEntries)) {
                this.slot.setValue(true);
            }
        }
    }

    @Override
    public final void setConnectionType(ConnectivityType connectionType) {
        this.connectionType = connectionType;
    }

    @Override
    public final void execute() throws InterruptedException {
        this.core.subscribers.connectivityTestSubscriber.postTask(ConnectivityTestSubscriber.Message.MSG_TASK_START, TestType.NetworkAvailability);
        
        // wait until all required cache entries have come in
        
        this.slot.awaitValue();

        Bundle b = new Bundle();
        
        for(int i=0; i < NetworkAvailabilityTest.requiredEntries; i++) {
                
            CacheEntry entry;
            synchronized(this) {
                entry = (CacheEntry)this.entries.get(i);
            }
            
            if (this.connectionType == ConnectivityType.Wifi) {
         
                // Connection state and SSID come from the connectivity monitor, not the entry, so
                // they are checked once per entry; the error set keeps each error once and SSID
                // holds the last value read.
                if (!this.core.utilities.connectivityMonitor.isWifiConnected()) {
                    this.addError(ConnectivityError.ErrorNoWifiEstablish);
                }
                
                String ssid = this.core.utilities.connectivityMonitor.getSsid();
                if ((ssid == null) || (ssid.equals(""))) {
                    this.addError(ConnectivityError.ErrorNoWifiSSIDDetected);
                } else {
                    b.putString("SSID", ssid);
                }

                
            } else {

                
                boolean isManualRegistration = false;
                // Added straight to warnings; the set keeps one warning however many entries see
                // manual selection.
                isManualRegistration = this.core.utilities.connectivityMonitor.isManualNetworkSelection();
                if (isManualRegistration) {
                    this.warnings.add(ConnectivityWarning.WarningNetworkSelectionManual);
                }
                


                // Only null counts as a missing name; later entries overwrite OPERATOR_NAME, so
                // the bundle holds the last non-null name.
                if (entry.network.name == null) {
                    this.addError(ConnectivityError.ErrorNoNetOperatorName);
                } else {
                    b.putString("OPERATOR_NAME", entry.network.name);
                    if (entry.network.simOperatorName != null) {
                        b.putString("SIM_OPERATOR_NAME", entry.network.simOperatorName);
                    }
                }

                // An emergency-only or out-of-service state in any one of the three entries is
                // enough to add the error.
                if (entry.network.serviceState == ServiceStatus.EmergencyOnly) {
                    this.addError(ConnectivityError.ErrorEmergencyOnly);
                }

                if (entry.network.serviceState == ServiceStatus.OutOfService) {
                    this.addError(ConnectivityError.ErrorNoService);
                }
                
            }
        }
        
        // last check - sim status
        
        if (this.connectionType != ConnectivityType.Wifi) {
            // SIM state is taken from the last entry only, index 2 with three required entries;
            // the list no longer changes once the slot is set.
            CacheEntry lastEntry = (CacheEntry)this.entries.get(this.entries.size() - 1);
            SimState simState = lastEntry.network.simState;

            if (simState != null) {
                // States without a case here, and a null state, add no error.
                switch (simState) {
                case NetworkLocked:
                    this.addError(ConnectivityError.ErrorSimLocked);
                    break;
                case PinRequired:
                    this.addError(ConnectivityError.ErrorSimPinRequired);
                    break;
                case PukRequired:
                    this.addError(ConnectivityError.ErrorSimPukRequired);
                    break;
                case Absent:
                    this.addError(ConnectivityError.ErrorNoSim);
                    break;
                case Unknown:
                    this.addError(ConnectivityError.ErrorSimStatusUnknown);
                    break;
                }
            }
        }
        
        this.core.subscribers.connectivityTestSubscriber.postTaskEnd(ConnectivityTestSubscriber.Message.MSG_TASK_END, TestType.NetworkAvailability, new LinkedList(this.warnings), this.getResults(), b);
    }

    @Override
    public final void stop() {
        this.core.subscribers.cacheSubscriber.removeListener(this.listener);
    }

    @Override
    public final List getResults() {
        // A fresh list of the errors on each call; the runner only checks whether it is empty.
        return new LinkedList(this.errors);
    }
}
