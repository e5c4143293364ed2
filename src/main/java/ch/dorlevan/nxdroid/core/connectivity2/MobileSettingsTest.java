/*
 * Checks the device's mobile settings against one cache entry: airplane mode, mobile data,
 * roaming, data technology, radio generation and APN, then hotspot, tethering and VPN for every
 * connection type. For Wifi only a Wifi IP address is checked and no entry is awaited. Errors and
 * warnings are kept in separate sets; only errors come back from getResults(), while both go to
 * the subscriber with a bundle holding RAT_KEY and, when known, APN_KEY.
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
import ch.dorlevan.nxdroid.core.types.MobileGeneration;
import ch.dorlevan.nxdroid.core.types.NetworkType;
import ch.dorlevan.nxdroid.core.util.NetworkController;
import ch.dorlevan.util.concurrent.BlockingValue;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public final class MobileSettingsTest implements ConnectivityTest {

    NxCore core;
    MobileSettingsListener listener;

    BlockingValue slot;        // the slot is needed for asynchronous data transfer!
    
    ConnectivityType connectionType;
    LinkedList entries;
    HashSet warnings;
    HashSet errors;
    /**
     * One cache entry is enough here; onEntry sets the slot as soon as it arrives.
     */
    public static int requiredEntries = 1;

    public MobileSettingsTest() {
        this.core = NxCore.getInstance();
        this.listener = new MobileSettingsListener(this);
        this.slot = new BlockingValue();
        this.entries = new LinkedList();
        this.warnings = new HashSet();
        this.errors = new HashSet();
    }
    
    private void addError(ConnectivityError error) {
        this.errors.add(error);
    }
    
    private void addWarning(ConnectivityWarning warning) {
        this.warnings.add(warning);
    }
    
    @Override
    public final void start() {
        this.core.subscribers.cacheSubscriber.addListener(this.listener);
        // The listener is added before refresh() so it is already in place for entries published
        // after the refresh.
        this.core.utilities.connectivityMonitor.refresh();
    }
    
    /**
     * Stores a new CacheEntry built from the first entry only; later entries are dropped and the
     * slot is set once.
     */
    public final synchronized void onEntry(CacheEntry entry) {
        if(this.entries.size() < MobileSettingsTest.requiredEntries) {
            this.entries.add(new CacheEntry(entry));
            if((this.entries.size() >= MobileSettingsTest.requiredEntries)) {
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
        this.core.subscribers.connectivityTestSubscriber.postTask(ConnectivityTestSubscriber.Message.MSG_TASK_START, TestType.MobileSettings);

        Bundle b = new Bundle();
                
        if (this.connectionType == ConnectivityType.Wifi) {

            String ip = this.core.utilities.connectivityMonitor.getWifiIpAddress();
            if (ip == null || ip.equals("")) {
                this.addError(ConnectivityError.ErrorNoIpAllocated);
            }

        } else {

            // A null answer from the network controller counts as unknown and adds no error; only
            // an explicit value triggers these checks.
            Boolean isAirplane = this.core.utilities.networkController.isAirplaneModeOn();
            if ((isAirplane != null) && isAirplane) {
                this.addError(ConnectivityError.ErrorAirplaneMode);
            }

            Boolean isMobileDataEnabled = this.core.utilities.networkController.getMobileDataEnabled();
            if ((isMobileDataEnabled != null) && (!isMobileDataEnabled)) {
                this.addError(ConnectivityError.ErrorDataDisabled);
            }

            // Roaming is read from the connectivity monitor before waiting, not taken from the
            // entry.
            boolean isRoaming = this.core.utilities.connectivityMonitor.isRoaming();
            this.slot.awaitValue();
            if (this.entries.size() > 0) {
                CacheEntry entry = (CacheEntry) this.entries.get(0);

                Boolean dataRoamingEnabled = this.core.utilities.networkController.isDataRoamingEnabled();

                // When roaming, a warning is added only if data roaming is explicitly enabled;
                // disabled or unknown adds nothing here.
                if (isRoaming) {
                    if ((dataRoamingEnabled != null) && dataRoamingEnabled) {
                        this.addWarning(ConnectivityWarning.WarningDataRoamingDetected);
                    }
                } else {

                    // check if the current domain is different to the home domain,
                    // but there is no roaming detected -> roaming not allowed!

                    boolean domainChanged = false;

                    // Network and SIM operator names are compared case-insensitively when both are
                    // non-empty; e.g. "Alpha" and "alpha" count as the same domain.
                    if ((entry.network.simOperatorName != null) && (entry.network.simOperatorName.length() > 0) && (entry.network.name != null) && (entry.network.name.length() > 0)) {
                        domainChanged = !entry.network.name.toLowerCase().equals(entry.network.simOperatorName.toLowerCase());
                    }

                    // If the names match or are missing, differing MCCs still mark a change, e.g.
                    // mcc 111 against simMcc 222; a null on either side skips this check.
                    if ((!domainChanged) && (entry.network.mcc != null)) {
                        if ((entry.network.simMcc != null) && (entry.network.simMcc.intValue() != entry.network.mcc.intValue())) {
                            domainChanged = true;
                        }
                    }
                    if (domainChanged) {
                        if ((dataRoamingEnabled != null) && (!dataRoamingEnabled)) {
                            this.addWarning(ConnectivityWarning.WarningDataRoamingDisabled);
                        }
                    }
                }
                
                // Both downlink and uplink must be other than None here, whereas DataTransferTest
                // accepts either one.
                boolean techDetected = (entry.network.dataTechnologyDownlink != NetworkType.None) && (entry.network.dataTechnologyUplink != NetworkType.None);

                // ratStr stays "unknown" for any generation without a case below.
                String ratStr = "unknown";
                switch (entry.network.generation) {
                case None:
                    ratStr = "None";
                    break;
                case Unknown:
                    ratStr = "Unknown";
                    break;
                case _2g:
                    ratStr = "2G";
                    break;
                case _3g:
                    ratStr = "3G";
                    break;
                case _4g:
                    ratStr = "4G";
                    break;
                }
                
                b.putString("RAT_KEY", ratStr);
                
                String apnName = entry.network.apn;
                if ((apnName == null) || (apnName.equals(""))) {
                    // A missing APN is warned about only when something else already looks wrong;
                    // e.g. no APN, no earlier warning or error and both technologies present adds
                    // nothing and leaves APN_KEY unset.
                    if ((this.warnings.size() > 0) || (this.errors.size() > 0) || (!techDetected)) {
                        this.addWarning(ConnectivityWarning.WarningNoApnDetected);
                    }
                } else {
                    b.putString("APN_KEY", apnName);
                }
                if (entry.network.generation.equals(MobileGeneration._2g)) {
                    this.addWarning(ConnectivityWarning.Warning2gDetected);
                }

            }
        }

        // Tethering is only queried when no hotspot is found, so at most one of these two warnings
        // is added.
        if (this.core.utilities.connectivityMonitor.isWifiHotspotEnabled()) {
            this.addWarning(ConnectivityWarning.WarningWifiHotSpotDetected);
        } else {
            Boolean tethering = this.core.utilities.networkController.isTethered();
            if ((tethering != null) && tethering) {
                this.addWarning(ConnectivityWarning.WarningTetheringEnabled);
            }
        }

        // Checked for every connection type, Wifi included.
        boolean isVpnOn = NetworkController.isTunnelUp();
        if (isVpnOn) {
            this.addWarning(ConnectivityWarning.WarningVpnDetected);
        }
        
        this.core.subscribers.connectivityTestSubscriber.postTaskEnd(ConnectivityTestSubscriber.Message.MSG_TASK_END, TestType.MobileSettings, new LinkedList(this.warnings), this.getResults(), b);
    }

    @Override
    public final void stop() {
        this.core.subscribers.cacheSubscriber.removeListener(this.listener);
    }

    @Override
    public final List getResults() {
        // Warnings are not part of this list, so they never stop the runner.
        return new LinkedList(this.errors);
    }
}
