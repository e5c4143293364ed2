package ch.dorlevan.nxdroid.lib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedList;

public class ElmBroadcastReceiver extends BroadcastReceiver {
 
    /**
     * Static and unsynchronised, so one list is shared by every receiver instance and every
     * registering caller.
     */
    private static LinkedList<LicenseStatusListener> listeners = new LinkedList<LicenseStatusListener>();
    
    public static void addListener(LicenseStatusListener licenseStatusListener){
        listeners.add(licenseStatusListener);
    }
    
    public static boolean removeListener(LicenseStatusListener licenseStatusListener){
        return listeners.remove(licenseStatusListener);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            Bundle bundle = intent.getExtras();
            
            
            // Only the license status action is handled. An intent without extras throws here and
            // ends up in the outer catch.
            if("edm.intent.action.license.status".equals(intent.getAction())){
                bundle.getString("edm.intent.extra.license.status");
                // getInt yields 0 when the extra is absent.
                int licenseErrorCode = bundle.getInt("edm.intent.extra.license.errorcode");
            
                for(LicenseStatusListener listener : listeners){
                    // A throwing listener is ignored, so the remaining listeners still get the
                    // code.
                    try{
                        listener.onLicenseStatus(licenseErrorCode);
                    }catch(Exception e){
                    }
                }
            }
            
        }catch(Exception e){
            e.printStackTrace();
            Log.d("NxDroid", "Exception: " + e);
        }
    }
}
