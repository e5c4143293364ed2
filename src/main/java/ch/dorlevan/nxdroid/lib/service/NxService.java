package ch.dorlevan.nxdroid.lib.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Short-lived foreground helper. It goes foreground, starts NxDroidService, and stops once that
 * service broadcasts NXSERVICE_STARTED.
 */
public class NxService extends Service{

    private StartedReceiver startedReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("NxService.NXSERVICE_STARTED");
        // Registered on the application context and unregistered in onDestroy. The two calls must
        // stay paired.
        this.getApplication().registerReceiver(startedReceiver = new StartedReceiver(this), filter);
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        this.getApplication().unregisterReceiver(startedReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(666, new Notification());

        Intent i = new Intent(getApplicationContext(), NxDroidService.class);
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("poweron")){
          // Forwards the boot flag so NxDroidService can record the power-on.
          i.putExtra("poweron", intent.getExtras().getBoolean("poweron"));
        }

        startService(i);
        // Not restarted by the system once killed.
        return START_NOT_STICKY;

    }
}
