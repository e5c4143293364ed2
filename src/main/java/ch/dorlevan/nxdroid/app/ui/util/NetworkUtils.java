/*
 * Static network helpers: finding a data-roaming settings screen, showing an error dialog that
 * finishes the activity, and classifying the device by airplane mode or SIM operator.
 * getNetworkState reads the airplane-mode setting first and looks at the SIM only when that
 * setting is off.
 */
package ch.dorlevan.nxdroid.app.ui.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;

import ch.dorlevan.nxdroid.app.ui.dialog.ButtonDialog;

import it.wind.windnet.R;

public final class NetworkUtils {
   // Returns an intent for the data roaming settings, falling back to the phone app's settings screen, or null
   public static Intent getDataRoamingIntent(Context context) {
      Intent intent = new Intent();
      intent.setFlags(268435456);
      intent.setAction("android.settings.DATA_ROAMING_SETTINGS");
      boolean resolved;
      if(intent.resolveActivity(context.getPackageManager()) != null) {
         resolved = true;
      } else {
         resolved = false;
      }

      if(!resolved) {
         intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
         // The fallback names an explicit component for the same action and is built without the
         // flags set on the first intent.
         intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
         boolean fallbackResolved;
         if(intent.resolveActivity(context.getPackageManager()) != null) {
            fallbackResolved = true;
         } else {
            fallbackResolved = false;
         }

         if(fallbackResolved) {
            return intent;
         }

         intent = null;
      }

      return intent;
   }

   public static void showErrorDialog(Integer message, FragmentActivity activity) {
      // message is unboxed here, so a null message throws NullPointerException; the OK button gets
      // a FinishOnClick that ends the activity.
      ButtonDialog dialog = ButtonDialog.newInstance(message.intValue(), Integer.valueOf(R.string.ok), null);
      dialog.show(activity.getSupportFragmentManager(), (String)null);
      dialog.setPositiveListener(new FinishOnClick(activity));
   }

   public static NetworkState getNetworkState(Context context) {
      NetworkState state = NetworkState.SIMCARD_NO_WIND;
      boolean airplaneMode;
      // Below API 17 the flag is read from Settings.System, and from API 17 on from
      // Settings.Global; a missing value counts as off.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
         airplaneMode = Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
      } else {
         airplaneMode = Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
      }

      if(airplaneMode) {
         state = NetworkState.AIRPLANE_MODE;
      } else {
         try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
            if(telephonyManager != null) {
               String simOperator = telephonyManager.getSimOperator();
               // Without a telephony service, or with a null or empty operator string, the state
               // stays SIMCARD_NO_WIND.
               if(simOperator != null && !simOperator.equals("")) {
                  // The SIM operator string is the MCC (3 digits) followed by the MNC
                  int mcc = Integer.parseInt(simOperator.substring(0, 3));
                  // Example: "22288" gives mcc 222 and mnc 88, which matches for other packages;
                  // "222088" matches too, because parseInt drops the leading zero.
                  int mnc = Integer.parseInt(simOperator.substring(3));
                  // Packages containing "ch.dorlevan" match on MCC 214 alone. All others need MCC
                  // 222 with MNC 88.
                  if(context.getApplicationContext().getPackageName().indexOf("ch.dorlevan") >= 0) {
                     if(214 == mcc) {
                        state = NetworkState.SIMCARD_WIND;
                     }
                  } else if(222 == mcc && 88 == mnc) {
                     state = NetworkState.SIMCARD_WIND;
                  }
               }
            }
         } catch (Exception e) {
            // Parse failures also end here. For example, an operator of exactly three digits
            // leaves substring(3) empty, parseInt throws, and the result is AIRPLANE_MODE.
            state = NetworkState.AIRPLANE_MODE;
         }
      }

      return state;
   }
}
