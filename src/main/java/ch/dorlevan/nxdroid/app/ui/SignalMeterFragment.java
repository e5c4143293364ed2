/*
 * Fragment that draws a horizontal signal meter for either Wi-Fi or the mobile network, chosen by
 * its SignalTechnology argument. onCreateView inflates the layout and records the screen width. It
 * also sets the signal span and creates the CacheListener for the chosen technology, plus an RSSI
 * receiver for Wi-Fi. The listener, receiver and runnable classes read and write the
 * package-private fields directly. onActivityCreated fetches the shared NxDroid and replays its
 * latest cache. onResume and onPause then add and remove the listener, and register and unregister
 * the Wi-Fi receiver.
 */
package ch.dorlevan.nxdroid.app.ui;

import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.dorlevan.nxdroid.lib.Cache;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.Settings;
import ch.dorlevan.nxdroid.lib.events.listener.CacheListener;

import it.wind.windnet.R;

public final class SignalMeterFragment extends Fragment {
   private final int minRssi = -100;
   private final int maxRssi = -40;

   ImageView technologyIcon;
   ImageView signalBar;
   View rootView;
   CacheListener cacheListener;
   /**
    * Technology icon width in pixels; 0 until SignalBarUpdater reads it after layout.
    */
   int iconWidth;
   int screenWidth;
   /**
    * Span between the strongest and weakest reading; SignalBarUpdater divides by it to turn a
    * reading into a fraction of the width.
    */
   int signalRange;
   SignalTechnology technology;
   WifiRssiReceiver wifiReceiver;
   NxDroid nxDroid;

   /**
    * Stores the technology in the arguments bundle, which the framework keeps across fragment
    * re-creation; onCreateView reads it back.
    */
   public static SignalMeterFragment newInstance(final SignalTechnology technology) {
      final SignalMeterFragment fragment = new SignalMeterFragment();
      final Bundle args = new Bundle();
      args.putSerializable("extra_technology", technology);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onActivityCreated(final Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // Assigned here, before onResume and onPause use it.
      nxDroid = NxDroid.sharedInstance();

      // Replays the latest cache through the listener created in onCreateView, so the meter shows
      // data before the next publication; with no cache yet it stays empty.
      final Cache cache = nxDroid.getLatestCache();
      if (cache != null) {
         cacheListener.onCachePublished(cache);
      }

   }

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);

      technology = (SignalTechnology) getArguments().getSerializable("extra_technology");
      rootView = inflater.inflate(R.layout.signal_meter_fragment, container, false);

      signalBar = (ImageView) rootView.findViewById(R.id.SignalBar);
      technologyIcon = (ImageView) rootView.findViewById(R.id.SignalTechnology);

      final Display display = getActivity().getWindowManager().getDefaultDisplay();
      // Above HONEYCOMB_MR2 the width comes from getSize; older releases use the deprecated
      // getWidth.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
         final Point size = new Point();
         display.getSize(size);
         screenWidth = size.x;
      } else {
         screenWidth = display.getWidth();
      }

      if (technology == SignalTechnology.TECHNOLOGY_WIFI) {
         // Fixed span of 60, matching the -40 to -100 bounds that WifiRssiReceiver and
         // WifiCacheListener pass.
         signalRange = 60;
         wifiReceiver = new WifiRssiReceiver(this);
         cacheListener = new WifiCacheListener(this);
      } else if (technology == SignalTechnology.TECHNOLOGY_NETWORK) {
         // The network span follows the same Settings bounds that NetworkUpdateRunnable passes to
         // the bar.
         signalRange = Settings.getMaxSignalStrengthValue() - Settings.getMinSignalStrengthValue();
         cacheListener = new NetworkCacheListener(this);
      }
      return rootView;
   }

   @Override
   public void onPause() {
      super.onPause();

      // WifiCacheListener may already have unregistered the receiver; the flag avoids a second
      // unregisterReceiver, which Android rejects with IllegalArgumentException.
      if ((technology == SignalTechnology.TECHNOLOGY_WIFI) && (wifiReceiver.registered)) {
         getActivity().unregisterReceiver(wifiReceiver);
         wifiReceiver.registered = false;
      }
      nxDroid.removeCacheListener(cacheListener);
   }

   @Override
   public void onResume() {
      super.onResume();

      // WifiCacheListener also registers the receiver when Wi-Fi connects; the shared flag
      // prevents registering it twice.
      if ((technology == SignalTechnology.TECHNOLOGY_WIFI) && (!wifiReceiver.registered)) {
         getActivity().registerReceiver(wifiReceiver, new IntentFilter("android.net.wifi.RSSI_CHANGED"));
         wifiReceiver.registered = true;
      }

      nxDroid.addCacheListener(cacheListener);
   }
}
