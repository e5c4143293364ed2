/*
 * Singleton that posts update-status notifications in one shared slot, id 2003. getInstance builds
 * the instance from the first Context it gets, and later calls reuse it. Each show method builds
 * an Intent for SplashActivity that carries the update details and wraps it in a PendingIntent.
 * buildNotification then assembles a Notification suited to the running API level, and the method
 * cancels and re-posts id 2003, so only the latest state is visible. The show methods are
 * synchronized on the instance, which serialises their writes to the shared notification field.
 */
package ch.dorlevan.nxdroid.app.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import ch.dorlevan.nxdroid.app.SplashActivity;

import it.wind.windnet.R;

@SuppressLint("NewApi")
public final class NxDroidNotifier {

	/**
	 * Comes from the first getInstance call; later calls ignore their Context argument and keep
	 * using this one.
	 */
	private Context context;
	private NotificationManager notificationManager;
	private Notification notification;
	private Class updateClass;
	private Class contentClass;

	@SuppressWarnings("deprecation")
	private Notification buildNotification(String title, String content, String tickerMessage, PendingIntent pending, long when, boolean permanent) {
		Notification notification = null;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			notification = new Notification(R.drawable.topbar_wind_logo, tickerMessage, when);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(context, title, content, pending);
		} else {
			Notification.Builder builder = new Notification.Builder(this.context);

			builder.setTicker(tickerMessage);
			builder.setContentTitle(title);
			builder.setContentText(content);
			builder.setWhen(when);
			builder.setAutoCancel(true);
			builder.setSmallIcon(R.drawable.topbar_wind_logo);
			builder.setContentIntent(pending);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				builder.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_launcher));
			} else {
				builder.setColor(context.getResources().getColor(R.color.accent_material_light));
			}

			if ((permanent) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
				builder.setProgress(100, 1, true);
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				notification = builder.getNotification();
			} else {
				notification = builder.build();
			}
		}

		return notification;
	}

	private static NxDroidNotifier instance;

	/**
	 * Initialises once: the manager, the Context and the target classes all come from the first
	 * call.
	 */
	public static NxDroidNotifier getInstance(Context context) {
		if (instance == null) {
			instance = new NxDroidNotifier();
			instance.context = context;
			instance.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			instance.contentClass = SplashActivity.class;
			instance.updateClass = SplashActivity.class;
		}
		return instance;
	}

	/**
	 * Removes whatever currently occupies id 2003, the slot all show methods share.
	 */
	public final void cancelNotification() {
		notificationManager.cancel(2003);
	}

	/**
	 * The same message serves as title, text and ticker, and permanent is true so the progress bar
	 * shows. UPDATE_SIZE -1 and UPDATE_PROGRESS 0 travel to SplashActivity. PendingIntent identity
	 * includes the action, so each show method has its own PendingIntent, and FLAG_UPDATE_CURRENT
	 * overwrites its extras with this call's values.
	 */
	public final synchronized void showDownloadingNotification(String versionName) {
		String message = context.getString(R.string.downloading_update);
		long when = System.currentTimeMillis();

		Intent intent = new Intent(context, this.contentClass);
		intent.setAction("ACTION_UPDATE_DOWNLOADING");
		intent.putExtra("VERSION_NAME", versionName);
		intent.putExtra("UPDATE_SIZE", -1);
		intent.putExtra("UPDATE_PROGRESS", 0);
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = buildNotification(message, message, message, pending, when, true);
		// Cancel followed by notify replaces any earlier notification in slot 2003 with this one.
		notificationManager.cancel(2003);
		notificationManager.notify(2003, notification);
	}

	public final synchronized void showUpdateReadyNotification(String versionName, String fileName) {
		String message = context.getString(R.string.new_version_ready);
		String content = context.getString(R.string.new_version_format);
		long when = System.currentTimeMillis();

		Intent intent = new Intent(context, this.contentClass);
		intent.setAction("ACTION_UPDATE_READY");
		intent.putExtra("VERSION_NAME", versionName);
		intent.putExtra("UPDATE_FILENAME", fileName);

		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// new_version_format is used as a format string with versionName as its only argument.
		notification = buildNotification(message, String.format(content, versionName), message, pending, when, false);
		notificationManager.cancel(2003);
		notificationManager.notify(2003, notification);
	}

	public final synchronized void showUpdateAvailableNotification(String versionName, String url, int size) {
		String message = context.getString(R.string.update_available);
		String content = context.getString(R.string.version_available);
		long when = System.currentTimeMillis();

		Intent intent = new Intent(context, this.contentClass);
		intent.setAction("ACTION_UPDATE_AVAILABLE");
		intent.putExtra("VERSION_NAME", versionName);
		intent.putExtra("UPDATE_URL", url);
		intent.putExtra("UPDATE_SIZE", size);
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


		notification = buildNotification(message, String.format(content, versionName), message, pending, when, false);
		notificationManager.cancel(2003);
		notificationManager.notify(2003, notification);
	}

	public final synchronized void showUpdateFailedNotification(final String versionName) {
		final String ticker = context.getString(R.string.download_update_fail);
		long when = System.currentTimeMillis();

		final Intent intent = new Intent(context, this.contentClass);
		intent.setAction("ACTION_UPDATE_FAIL");
		intent.putExtra("VERSION_NAME", versionName);
		// Only this intent sets FLAG_ACTIVITY_NEW_TASK; the others start the activity with default
		// flags.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification = buildNotification(ticker, ticker, ticker, pendingIntent, when, false);
		notificationManager.cancel(2003);
		notificationManager.notify(2003, notification);
	}
}
