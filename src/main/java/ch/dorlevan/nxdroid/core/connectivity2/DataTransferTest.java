/*
 * Checks a real data transfer: it fetches a web page over HTTP, then waits for three cache entries
 * and checks them for a data technology, PDP drop or fail events and an IP address for the
 * connection type. Entries come in through a DataTransferListener added in start() and removed in
 * stop(), so they can accumulate while the HTTP request is still running. Errors are kept in a set
 * and go both to the subscriber and to getResults().
 */
package ch.dorlevan.nxdroid.core.connectivity2;

import android.os.Bundle;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.connectivity.ConnectivityError;
import ch.dorlevan.nxdroid.core.connectivity.ConnectivityTest;
import ch.dorlevan.nxdroid.core.connectivity.TestType;
import ch.dorlevan.nxdroid.core.event.PdpEvent;
import ch.dorlevan.nxdroid.core.event.PdpEventType;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.nxdroid.core.subscribers.ConnectivityTestSubscriber;
import ch.dorlevan.nxdroid.core.types.ConnectivityType;
import ch.dorlevan.nxdroid.core.types.NetworkType;
import ch.dorlevan.util.StringUtils;
import ch.dorlevan.util.concurrent.BlockingValue;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public final class DataTransferTest implements ConnectivityTest {
    NxCore core;
    DataTransferListener listener;
    
    BlockingValue slot;
    
    ConnectivityType connectionType;
    LinkedList entries;
    HashSet warnings;
    HashSet errors;

    /**
     * Number of entries onEntry keeps and execute reads; it is public and static, so a change
     * applies to every instance and both loops below depend on it.
     */
    public static int requiredEntries = 3;
    
    String ipAddress = null;

    public DataTransferTest() {
        this.core = NxCore.getInstance();
        this.listener = new DataTransferListener(this);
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
     * Keeps a new CacheEntry built from each of the first three entries and drops the rest, so the
     * slot is set once, when the third arrives; synchronized with the reads in execute.
     */
    public final synchronized void onEntry(CacheEntry entry) {
        if(this.entries.size() < DataTransferTest.requiredEntries) {
            this.entries.add(new CacheEntry(entry));
            if((this.entries.size() >= DataTransferTest.requiredEntries)) {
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
        
        this.core.subscribers.connectivityTestSubscriber.postTask(ConnectivityTestSubscriber.Message.MSG_TASK_START, TestType.DataTransfer);
        
        // test data connection
        
        try {
            URL url = new URL("http://www.google.com");
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            
            try {
                // Connect and read each time out after 20 s; a timeout throws into the catch below
                // and records ErrorDataTransfer.
                urlConnection.setConnectTimeout(20000 /* milliseconds */);
                urlConnection.setReadTimeout(20000 /* milliseconds */);
                                
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                
                StringUtils.readStream(in);
                
                in.close();
                
            } catch(Exception e) {
                e.printStackTrace();
                this.addError(ConnectivityError.ErrorDataTransfer);
            } finally {
                try {
                    // Failures of disconnect are ignored so they cannot change the transfer
                    // result.
                    urlConnection.disconnect();
                } catch (Exception e) {
                }
            }
        } catch(Exception e) {
            // the connection could not be opened; no error is recorded
        }
                
        // Blocks until onEntry has stored three entries, including any that arrived during the
        // HTTP request.
        this.slot.awaitValue();
        
        // check cache records
        
        Bundle b = new Bundle();
                
        boolean techDetected = false;

        // One entry with a downlink or uplink technology other than None is enough; only if all
        // three show None on both sides is ErrorNoDataTechnologyDetected added.
        for(int i=0; i < DataTransferTest.requiredEntries; i++) {
            CacheEntry entry;
            synchronized(this) {
                entry = (CacheEntry)this.entries.get(i);
            }
            if( (entry.network.dataTechnologyDownlink != NetworkType.None) || (entry.network.dataTechnologyUplink != NetworkType.None) ) {
                techDetected = true;
            }
        }
        
        if(!techDetected) {
            this.addError(ConnectivityError.ErrorNoDataTechnologyDetected);
        }

        for(int i=0; i < DataTransferTest.requiredEntries; i++) {
            CacheEntry entry;
            synchronized(this) {
                entry = (CacheEntry)this.entries.get(i);
            }

            if(entry.pdpEvents != null) {
                // Each Drop or Fail event adds its error; since errors is a set, two drops across
                // the three entries still yield one ErrorPdpDrop.
                for(int j=0; j < entry.pdpEvents.size(); j++) {
                    PdpEvent e = (PdpEvent)entry.pdpEvents.get(j);
                    if(e.type == PdpEventType.Drop) {
                        this.addError(ConnectivityError.ErrorPdpDrop);
                    } else if(e.type == PdpEventType.Fail) {
                        this.addError(ConnectivityError.ErrorPdpFail);
                    }
                }
            }

            // The address comes from the connectivity monitor, not the entry, so this check runs
            // once per entry on current state and ipAddress keeps the last value read; any type
            // other than Mobile or Wifi, null included, gives ErrorNoConnectivity.
            if(this.connectionType == ConnectivityType.Mobile) {                    
                this.ipAddress = this.core.utilities.connectivityMonitor.getMobileIpAddress();
                if ((this.ipAddress == null) || (this.ipAddress.equals(""))) {
                    this.addError(ConnectivityError.ErrorNoIpAllocated);
                }
            } else if (this.connectionType == ConnectivityType.Wifi) {
                this.ipAddress = this.core.utilities.connectivityMonitor.getWifiIpAddress();
                if ((this.ipAddress == null) || (this.ipAddress.equals(""))) {
                    this.addError(ConnectivityError.ErrorNoIpAllocated);
                } 
            } else {
                this.addError(ConnectivityError.ErrorNoConnectivity);                                        
            }
        }
        
        // IP_KEY holds null when no address was read, e.g. when the type was neither Mobile nor
        // Wifi.
        b.putString("IP_KEY", this.ipAddress);
        
        this.core.subscribers.connectivityTestSubscriber.postTaskEnd(ConnectivityTestSubscriber.Message.MSG_TASK_END, TestType.DataTransfer, new LinkedList(this.warnings), this.getResults(), b);
    }

    @Override
    public final void stop() {
        this.core.subscribers.cacheSubscriber.removeListener(this.listener);
    }

    @Override
    public final List getResults() {
        // A fresh list on each call, in the set's iteration order; the runner only checks whether
        // it is empty.
        return new LinkedList(this.errors);
    }
}
