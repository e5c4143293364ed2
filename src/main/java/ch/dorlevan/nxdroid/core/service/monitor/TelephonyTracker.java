/*
 * Gathers mobile and wifi network state into app.monitor on each updateState call, and emits
 * system and network events only on transitions. The constructor registers a ServiceStateListener.
 * Its callbacks set serviceStatus and serviceEnabled on this object and buffer service state
 * events, which updateState drains. Data, VPN, tethering and data-roaming checks run at most once
 * per minute of elapsed realtime; SIM, connectivity, operator and cell checks run on every call.
 * When the SIM leaves an absent or unknown state, a Timer schedules RecheckTask, which
 * re-registers the listener through the handler.
 */
package ch.dorlevan.nxdroid.core.service.monitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.event.NetworkEvent;
import ch.dorlevan.nxdroid.core.event.NetworkEventType;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent.SystemEventType;
import ch.dorlevan.nxdroid.core.types.ConnectivityType;
import ch.dorlevan.nxdroid.core.types.MobileGeneration;
import ch.dorlevan.nxdroid.core.types.NetworkType;
import ch.dorlevan.nxdroid.core.types.NetworkType.NetworkGeneration;
import ch.dorlevan.nxdroid.core.types.ServiceStatus;
import ch.dorlevan.nxdroid.core.types.SimState;
import ch.dorlevan.nxdroid.core.util.NetworkController;
import ch.dorlevan.util.StringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * Polls SIM, connectivity, operator and cell state on each updateState call and writes it into
 * app.monitor. It keeps the last seen values so that only transitions produce events.
 */
public final class TelephonyTracker {
	
	static final Uri CARRIERS_URI = Uri.parse("content://telephony/carriers");
	static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	
	NxCore app = NxCore.getInstance();
	/**
	 * Holds the generation from the previous call. It stays null until a call runs while
	 * appTrafficMonitor exists, and while it is null no wifi on/off or switch events fire.
	 */
	private NetworkGeneration lastConnectionType = null;
	
	/**
	 * Written by the listener's callbacks. It starts as InService, so a report made before any
	 * callback shows the device in service.
	 */
	ServiceStatus serviceStatus = ServiceStatus.InService;
	/**
	 * Set by the listener. When false, updateState clears the operator and cell fields and returns
	 * early.
	 */
	public boolean serviceEnabled = true;
	/**
	 * Null means not yet sampled. The first successful sample always emits an event, so each of
	 * these flags produces an initial event.
	 */
	private Boolean dataEnabled = null;
	private Boolean tetheringEnabled = null;
	private Boolean roamingAttached = null;
	private Boolean roamingActive = null;
	private Boolean vpnActive = null;
	/**
	 * Elapsed-realtime milliseconds of the last throttled check. Null forces the check on the
	 * first call.
	 */
	private Long lastCheckTime;

	/**
	 * Bound to the looper of the thread that constructs the tracker. RecheckTask posts here so the
	 * restart runs on that thread.
	 */
	final Handler handler = new Handler();
	
	/** 
	 * Register with TelephonyManager to monitor state of device.
	 */
	TelephonyManager telephony = (TelephonyManager) app.appContext.getSystemService(Context.TELEPHONY_SERVICE);
	/**
	 * RestartListenerTask replaces this field. updateState and stop read it on each use, so they
	 * always act on the current listener.
	 */
	ServiceStateListener phoneListener = new ServiceStateListener(this);
	/**
	 * Rescheduling cancels the previous Timer first, so at most one restart is pending.
	 */
	private Timer timer;
    
	public TelephonyTracker() {
		// Until the first callback arrives, serviceStatus and serviceEnabled keep their initial
		// values.
		telephony.listen(phoneListener, PhoneStateListener.LISTEN_SERVICE_STATE);
		app.utilities.telephonyHelper.initialize();
	}
    	
    /**
     * Reports a wifi event.
     * */
    private void reportWifiEvent(NetworkEventType eventType){
    	// Only the two wifi connectivity types are handled; any other type does nothing.
    	if(eventType == NetworkEventType.WifiConnectivityOn || eventType == NetworkEventType.WifiConnectivityOff){
    		NetworkEvent wifiEvent = new NetworkEvent(System.currentTimeMillis(), eventType);
        	
        	WifiInfo wifiInfo = NxCore.getInstance().utilities.telephonyHelper.getWifiInfo();
    		
        	int rssi = wifiInfo.getRssi();
        	int linkSpeed = wifiInfo.getLinkSpeed();
    		String bssid = wifiInfo.getBSSID();

    		// Sentinel readings are stored as null: an RSSI of -200 or lower, a negative link
    		// speed, and a BSSID of 00:00:00:00:00:00.
    		wifiEvent.addField("RSSI", rssi>-200?rssi:null);
    		wifiEvent.addField("MAC", wifiInfo.getMacAddress());
    		wifiEvent.addField("LINK_SPEED", linkSpeed>=0?linkSpeed:null);
    		wifiEvent.addField("IP", app.utilities.connectivityMonitor.getIpAddress());
    		wifiEvent.addField("BSSID", !"00:00:00:00:00:00".equals(bssid)?bssid:null);
    		
    		LinkedList<Object> events = new LinkedList<Object>();
    		events.add(wifiEvent);
    		app.monitor.addNetworkEvents(events);
    	}
    }
    
    @SuppressLint("NewApi")
    public final void updateState() {    	
		// Elapsed realtime is used so wall-clock changes don't move the throttle. For example, a
		// call 30 s after the last check skips this block, and a call at 61 s runs it.
		long elapsedRealtime = SystemClock.elapsedRealtime();
		if(lastCheckTime == null || elapsedRealtime-lastCheckTime>60000){
    	
			// check the data enabled/disabled
	    	try {
	        	// Each check has its own try block, so a failure skips only that check. The stored
	        	// flag stays unchanged, so the transition is still reported once a later read
	        	// succeeds. Only this data check logs its exception.
	        	boolean newDataEnabled = app.utilities.networkController.getMobileDataEnabled();	
	        	// Emits an event when the flag was never sampled or has flipped. For example,
	        	// null→false emits DataDisabled, while false→false emits nothing.
	        	if( (dataEnabled==null||newDataEnabled!=dataEnabled) || dataEnabled==null ) {
	        		app.config.logger.log( "DETECTED DATA ENABLE UPDATED EVENT" );
	        		ExtendedSystemEvent dataStateEvent;
	        		if(newDataEnabled){
	        			dataStateEvent = new ExtendedSystemEvent(System.currentTimeMillis(),SystemEventType.DataEnabled);
	        		} else {
	        			dataStateEvent = new ExtendedSystemEvent(System.currentTimeMillis(),SystemEventType.DataDisabled);
	        		}
	        		LinkedList<Object> events = new LinkedList<Object>();
	        		events.add(dataStateEvent);
	        		app.monitor.addSystemEvents(events);
		        	// The flag is stored only after the event is queued, so if addSystemEvents
		        	// throws, the next check reports the change again.
		        	dataEnabled = newDataEnabled;
	        	}
	    	} catch (Exception ex) {
	    		app.config.logger.log(ex);
	    	}
	    	
	    	// check vpn status
	    	try{
	    		NetworkController controller = app.utilities.networkController;
	    		boolean newVpnActive = controller.isTunnelUp();
	    		if( (vpnActive==null||newVpnActive!=vpnActive) || vpnActive==null ) {
	        		app.config.logger.log( "DETECTED VPN ACTIVATION UPDATED EVENT" );
	        		ExtendedSystemEvent vpnState;
	        		if(newVpnActive){
	        			vpnState = new ExtendedSystemEvent(System.currentTimeMillis(),SystemEventType.VpnActivated);
	        		} else {
	        			vpnState = new ExtendedSystemEvent(System.currentTimeMillis(),SystemEventType.VpnDeactivated);
	        		}
	        		LinkedList<Object> events = new LinkedList<Object>();
	        		events.add(vpnState);
	        		app.monitor.addSystemEvents(events);
		        	vpnActive = newVpnActive;
	        	}
	    	}catch(Exception ex){}
	    	
			// check tethering status
	    	try{
	        	boolean newTetheringEnabled = app.utilities.networkController.isTethered();	
	        	if( (tetheringEnabled==null||newTetheringEnabled!=tetheringEnabled) || tetheringEnabled==null ) {
	        		app.config.logger.log( "DETECTED TETHERING ENABLE UPDATED EVENT" );
	        		ExtendedSystemEvent tetherEvent;
	        		if(newTetheringEnabled){
	        			tetherEvent = new ExtendedSystemEvent(System.currentTimeMillis(),SystemEventType.TetheringEnabled);
	        		} else {
	        			tetherEvent = new ExtendedSystemEvent(System.currentTimeMillis(),SystemEventType.TetheringDisabled);
	        		}
	        		// INTERFACES is a comma-joined list, and it is empty when getTetheringTypes
	        		// returns null or an empty list. For example, [wlan0, rndis0] gives
	        		// "wlan0,rndis0".
	        		List<String> interfaces = app.utilities.networkController.getTetheringTypes();
	        		StringBuilder sb = new StringBuilder();
	        		if(interfaces!=null){
	        			for(String s : interfaces){
	        				if(sb.length()>0){ sb.append(","); }
	        				sb.append(s);
	        			}
	        		}
	        		tetherEvent.addField("INTERFACES", sb.toString());
	        		LinkedList<Object> events = new LinkedList<Object>();
	        		events.add(tetherEvent);
	        		app.monitor.addSystemEvents(events);
	        		tetheringEnabled = newTetheringEnabled;
	        	}
	    	}catch(Exception ex){}
	    	
			// check the roaming activation/deactivation
	    	try{
	        	boolean newRoamingEnabled = app.utilities.networkController.isDataRoamingEnabled();		
	        	if( (roamingActive==null||newRoamingEnabled!=roamingActive) || roamingActive==null ) {
	        		app.config.logger.log( "DETECTED ROAMING ACTIVATION UPDATED EVENT" );
	        		ExtendedSystemEvent roamingActiveEvent;
	        		if(newRoamingEnabled){
	        			roamingActiveEvent = new ExtendedSystemEvent(System.currentTimeMillis(),SystemEventType.RoamingActivated);
	        		} else {
	        			roamingActiveEvent = new ExtendedSystemEvent(System.currentTimeMillis(),SystemEventType.RoamingDeactivated);
	        		}
	        		// These fields read monitor's current network, which holds values stored by
	        		// earlier calls, because this check runs before this call updates the operator
	        		// data.
	        		roamingActiveEvent.addField("MCC", app.monitor.current.network.mcc);
	        		roamingActiveEvent.addField("MNC", app.monitor.current.network.mnc);
	        		roamingActiveEvent.addField("OPERATOR_NAME", app.monitor.current.network.name);
	        		roamingActiveEvent.addField("SIM_OPERATOR", app.monitor.current.network.simOperatorName);
	        		LinkedList<Object> events = new LinkedList<Object>();
	        		events.add(roamingActiveEvent);
	        		app.monitor.addSystemEvents(events);
	        		roamingActive = newRoamingEnabled;
	        	}
	    	}catch(Exception ex){}
	    	
	    	// The minute restarts even if some of the checks above failed.
	    	lastCheckTime = elapsedRealtime;
		}
    	
    	// The last SIM status is persisted in NxSettings, so a change that spans a process restart
    	// is still reported.
    	Integer lastKnownStatus = NxSettings.getLastKnownSimStatus();
    	Integer simStatus = app.utilities.telephonyHelper.getSimState();
    	if( lastKnownStatus != simStatus){
    		// state change detected
    		SimState previousStatus = SimState.fromCode(lastKnownStatus);
    		SimState currentStatus = SimState.fromCode(simStatus);
    		
    		app.config.logger.log( "DETECTED SIM STATUS CHANGED EVENT (" + previousStatus + "->" + currentStatus + ")" );
    		
    		String previousStatusStr = previousStatus.toString();
    		String currentStatusStr = currentStatus.toString();
    		
			ExtendedSystemEvent simEvent = new ExtendedSystemEvent(System.currentTimeMillis(),SystemEventType.SimStatusChanged);
			simEvent.addField("OLD_STATUS", previousStatusStr);
			simEvent.addField("NEW_STATUS", currentStatusStr);

			LinkedList<Object> events = new LinkedList<Object>();
			events.add(simEvent);
			app.monitor.addSystemEvents(events);
    		
			// A SIM that was absent or unknown has just changed state. One minute later,
			// RecheckTask re-registers the listener through the handler with a freshly obtained
			// TelephonyManager.
			if(previousStatus == SimState.Absent 
    				|| previousStatus == SimState.Unknown){
    			// restart the phone listener in 1 minute
    			if(timer!=null){
    				timer.cancel();
    			}
    			timer = new Timer();
    			// 1000 × 60 = 60,000 ms, which is one minute.
    			timer.schedule(new RecheckTask(this),1000*60);
    		}
    	}
    	
    	// Saved on every call, so the next comparison is against this call's value.
    	NxSettings.setLastKnownSimStatus(simStatus);
    	app.monitor.setSimStatus(simStatus);
    	
        int activeNetworkType = telephony.getNetworkType();
        
        NetworkType cnt = NetworkType.None;
        // cnt is the current network type and lnt is the link type. Both are Wifi on wifi. On
        // mobile, cnt is the mapped legacy type and lnt is Unknown. Otherwise both are None.
        NetworkType lnt = NetworkType.None;
        
        ConnectivityType ct = app.utilities.connectivityMonitor.getConnectivityType();
        if(ct == ConnectivityType.Wifi){
        	cnt = NetworkType.Wifi;
        	lnt = NetworkType.Wifi;
        	// Wifi-on fires only on a change from a known non-wifi generation, never on the first
        	// sampled call.
        	if(lastConnectionType != null && lastConnectionType != NetworkGeneration.Wifi){
        		app.config.logger.log( "DETECTED WIFI CONNECTIVITY ON EVENT" );
        		reportWifiEvent(NetworkEventType.WifiConnectivityOn);
        	}
        } else {
        	if(lastConnectionType != null && lastConnectionType==NetworkGeneration.Wifi){
        		// connectivity becomes off
        		app.config.logger.log( "DETECTED WIFI CONNECTIVITY OFF EVENT" );
        		reportWifiEvent(NetworkEventType.WifiConnectivityOff);
        	}
        	if(ct == ConnectivityType.Mobile){
        		cnt = NetworkType.fromLegacyType(activeNetworkType);
        		lnt = NetworkType.Unknown;
        	}
        }
    	
        // lastConnectionType advances only while the runtime's per-app traffic monitor exists.
        // Without one, the wifi events above never fire.
        if (app.runtime.components.appTrafficMonitor != null) {
			// A switch is reported with the previous generation, and only when a previous one
			// exists and differs from the new one.
			NetworkGeneration cng = NetworkGeneration.fromNetworkType(cnt);
        	if( lastConnectionType != null && lastConnectionType != cng){
				
				app.config.logger.log(StringUtils.format("SWITCH DDT: %s -> %s", lastConnectionType.toString(), cng.toString()));

				app.runtime.components.appTrafficMonitor.onSwitch(lastConnectionType);
			}
	    	lastConnectionType = cng;
        }
        
        // get operator name
        try{
        	String operatorName = telephony.getSimOperatorName();
        	// Null and empty SIM operator names are both stored as null.
        	if(operatorName!=null && operatorName.length()>0){
        		app.monitor.setSimOperatorName(operatorName.trim());
        	} else {
        		app.monitor.setSimOperatorName(null);
        	}
            // get operator id
        	String operatorId = telephony.getSimOperator();
            // The first three digits are the MCC and the rest are the MNC. For example, "22801"
            // gives MCC 228 and MNC 1. Ids of three characters or fewer clear both values, and a
            // zero part is stored as null. Non-numeric text throws, is caught at the bottom, and
            // ends the update.
            if( operatorId != null && operatorId.length() > 3){
            	Integer homeMcc = Integer.valueOf(operatorId.substring(0,3));
            	Integer homeMnc = Integer.valueOf(operatorId.substring(3));
            	app.monitor.setHomeMcc(homeMcc==0?null:homeMcc);
            	app.monitor.setHomeMnc(homeMnc==0?null:homeMnc);
            } else {
            	app.monitor.setHomeMcc((Integer)null);
            	app.monitor.setHomeMnc((Integer)null);
            }   
            
            // set generations
            app.monitor.setConnectivityType(ct);
            app.monitor.setNetworkType(cnt);
            app.monitor.setLinkNetworkType(lnt);
            
            // get service state change events
            app.monitor.addServiceStateEvents(phoneListener.drainEvents());
            
            // get service state(emergency only, out of service, in service, power off)
            app.monitor.setServiceState(serviceStatus);

            // Out of service: clear the network operator, MCC/MNC and cell fields, then skip the
            // rest. The last valid MCC/MNC keep their earlier values.
            if(!serviceEnabled){
            	app.monitor.setMcc((Integer)null);
            	app.monitor.setMnc((Integer)null); 
            	app.monitor.setCellId((Integer)null);
            	app.monitor.setLac((Integer)null);
            	app.monitor.setPsc((Integer)null);
            	app.monitor.setNetworkOperatorName(null);
            	app.monitor.setMobileGeneration(MobileGeneration.None);
            	return;
            } 
            
            // Unlike the SIM operator name, an empty network operator name is kept as an empty
            // string rather than null.
            String networkOperatorName = telephony.getNetworkOperatorName();
            if( networkOperatorName!=null ){
            	app.monitor.setNetworkOperatorName(networkOperatorName.trim());
            } else {
            	app.monitor.setNetworkOperatorName(null);
            }

			Integer mcc = null;
			Integer mnc = null;
            
            String networkOperatorId = telephony.getNetworkOperator();
            // Uses the same split as the SIM operator id: a zero MCC or MNC becomes null, which
            // makes the roaming and valid-MCC branch below be skipped.
            if( networkOperatorId != null && networkOperatorId.length() > 3 ){
            	mcc = Integer.valueOf(networkOperatorId.substring(0,3));
            	mnc = Integer.valueOf(networkOperatorId.substring(3));
            	mcc = mcc==0?null:mcc;
            	mnc = mnc==0?null:mnc;
            }
        	// Roaming attach/detach is checked while roamingAttached is unsampled, or when the
        	// stored MCC is null or is not the same as mcc.
        	if( mcc != null && mnc != null){
				// check the roaming attach/detach
	        	if(roamingAttached==null||app.monitor.current.network.mcc==null||!app.monitor.current.network.mcc.equals(mcc)){

		        	boolean roaming = app.utilities.connectivityMonitor.isRoaming();
		        	// The fields added to this event read monitor's previous MCC/MNC and names,
		        	// because setMcc and setMnc run only after this block.
		        	if( (roamingAttached==null||roaming!=roamingAttached) || roamingAttached==null ) {
		        		NetworkEvent roamingStateEvent;
		        		if(roaming){
		        			roamingStateEvent = new NetworkEvent(System.currentTimeMillis(), NetworkEventType.RoamingAttached);
		        		} else {
		        			roamingStateEvent = new NetworkEvent(System.currentTimeMillis(), NetworkEventType.RoamingDetached);
		        		}
		        		roamingStateEvent.addField("MCC", app.monitor.current.network.mcc);
		        		roamingStateEvent.addField("MNC", app.monitor.current.network.mnc);
		        		roamingStateEvent.addField("OPERATOR_NAME", app.monitor.current.network.name);
		        		roamingStateEvent.addField("SIM_OPERATOR", app.monitor.current.network.simOperatorName);
		        		LinkedList<Object> events = new LinkedList<Object>();
		        		events.add(roamingStateEvent);
		        		app.monitor.addNetworkEvents(events);
		        		roamingAttached = roaming;
		        	}
	            }
                // The last valid values are updated only here, so they keep the most recent
                // MCC/MNC pair in which both were non-null and non-zero.
                app.monitor.setMcc(mcc);
                app.monitor.setMnc(mnc);
        		app.monitor.setLastValidMcc(mcc.intValue());
        		app.monitor.setLastValidMnc(mnc);
        	} else {
        		app.monitor.setMcc((Integer)null);
        		app.monitor.setMnc((Integer)null);
        	}
            
        	// Cell fields are kept only for a known generation other than None; otherwise all
        	// three are cleared.
        	MobileGeneration mg = MobileGeneration.fromCode(telephony.getNetworkType());
	        if(mg!=MobileGeneration.Unknown && mg!=MobileGeneration.None){
	          
	   	        CellLocation cl = telephony.getCellLocation();
	   	        if(cl!=null){
	   	         if(cl instanceof GsmCellLocation){
	    	             GsmCellLocation gL = (GsmCellLocation) cl;
	    	             
	    	             Integer cl_lac = -1;
	    	             Integer cl_cid = -1;
	    	             Integer cl_psc = -1;
	    	             
	    	             cl_cid = gL.getCid();
	    	             // Outside 4g, a cell id other than -1 is masked to its low 16 bits. For
	    	             // example, 0x1A2B3C4D becomes 0x3C4D, and a masked result of 0xFFFF
	    	             // becomes -1. 4g ids are kept unmasked.
	    	             if(cl_cid!=-1 && mg!=MobileGeneration._4g){
	    	    	            if(cl_cid==50594049){
	    	    	           	 // this constant value is treated as an invalid cell id
	    	    	           	 cl_cid=-1;
	    	    	            } else {
	    		    	             cl_cid = cl_cid&0xFFFF;
	    		    	             if(cl_cid==(-1&0xFFFF /* 0xFFFF */)){
	    		    	            	 cl_cid=-1;
	    		    	             }
	    		    	         }
	    	             }
	    	             cl_lac = gL.getLac();
	    	             // A LAC of zero or less is left as it is and counts as invalid below. A
	    	             // positive LAC is masked to 16 bits, and 0xFFFF becomes -1.
	    	             if(cl_lac>0){
	    	 	            cl_lac = cl_lac&0xFFFF;
	    	 	            if(cl_lac==(-1&0xFFFF /* 0xFFFF */)){
	    	 	            	cl_lac=-1;
	    	 	            }
	    	             }
	    	             
	    	             // When either value is invalid, the earlier cell id and LAC in
	    	             // monitor are left in place rather than cleared.
	    	             if(cl_cid!=-1 && cl_lac>0){ // only report when both values are valid
	    	            	app.monitor.setCellId(cl_cid);
	    	            	app.monitor.setLac(cl_lac);
	    	          	  }
	    	             
		    	         try {			    	             
		    	             // getPsc() may be missing on older devices
		    	             cl_psc = gL.getPsc();
		    	             // PSC is nulled on 4g. On other generations, values from 0 to 512 are
		    	             // kept. An out-of-range value is nulled and logged only when it is
		    	             // positive and the generation is not 2g.
		    	             if(mg==MobileGeneration._4g){
		    	            	app.monitor.setPsc(null);
		    	             } else if(cl_psc>=0 && cl_psc<=512){
		    	            	app.monitor.setPsc(cl_psc);
		    	             } else {
		    	            	app.monitor.setPsc(null);
		                		if(cl_psc>0 && mg!=MobileGeneration._2g){
		                			app.config.logger.log("PSC out of range: " + cl_psc);
		                		}
		    	             }
		    	         } catch(NoSuchMethodError e){
		    	                 app.monitor.setPsc(null);
		    	         }

		             } else if(cl instanceof CdmaCellLocation) {
				         CdmaCellLocation cdmaCl = (CdmaCellLocation)cl;
				         
				         // The base station id is stored as the cell id and the system id as the
				         // LAC. This happens only when the id is not -1 and the system id is
				         // positive; otherwise the earlier values stay.
				         int baseStationId = cdmaCl.getBaseStationId();
				         int systemId = cdmaCl.getSystemId(); 
				         if(baseStationId!=-1 && systemId>0){
				        	 app.monitor.setCellId(baseStationId);
		    	            app.monitor.setLac(systemId);
		    	         }
				         app.monitor.setPsc(null);
		             } else {
			             // Any other CellLocation subtype clears all three cell fields.
			             app.monitor.setCellId(null);
			             app.monitor.setLac(null);
			             app.monitor.setPsc(null);
		             }
	                
	   	        } else {
	            	 app.monitor.setCellId(null);
			         app.monitor.setLac(null);
			         app.monitor.setPsc(null);
	           	}	   	        
	        } else {
	           	 app.monitor.setCellId(null);
			     app.monitor.setLac(null);
			     app.monitor.setPsc(null);
	       	}
	        
	        // Reached only while service is enabled; the early return above sets None instead.
	        app.monitor.setMobileGeneration(mg);
	        	        
        } catch (Exception e){
        	try{
        		app.config.logger.log(e);
        	} catch (Exception ex){}
        }
	}
    
   /**
    * Stops listening the service state of the phone
    */
   public final void stop() {
		// Unregisters whichever listener is current, including one installed by
		// RestartListenerTask.
		telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE );
   }

}
