package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.view.menu.MenuView;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.views.tabs.SlidingTabLayout;
import it.wind.windnet.R;
import standin.BackendServer;

/**
 * The start (README: `mvn -Pstart test`; the normal test run leaves it out). It does the host's
 * part under Robolectric and no more: with the backend stand-in running and the endpoint setting
 * pointed at it, it launches the activity the manifest names for MAIN/LAUNCHER, creates the
 * services and activities the app starts or binds, taps through the screens as a user would, and
 * for each screen prints its visible text and saves a PNG under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi", shadows = Walk.Binding.class)
public class Walk {

	/** bindService as the host sees it: the walker creates the service and hands its binder over. */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class Binding extends ShadowContextImpl {
		static final List<Object[]> pending = new ArrayList<>();

		@Implementation
		protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
			synchronized (pending) { pending.add(new Object[] { new Intent(service), conn }); }
			return true;
		}
	}

	private final File out = new File(System.getProperty("start.out", "target/start"));
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private Application app;
	private BackendServer backend;
	private int shot, startId;

	@Test public void walk() throws Exception {
		out.mkdirs();
		for (File f : out.listFiles()) if (f.getName().endsWith(".png")) f.delete();
		app = RuntimeEnvironment.getApplication();
		host();

		// The launcher activity the manifest names.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		ActivityInfo info = found.get(0).activityInfo;
		launch.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		start(launch);
		settle();
		screen("Launch");

		// Accept the EULA.
		if (tap(text(R.string.accept))) settle();
		screen("Home");

		// Each section of the home screen, each of its tabs, then back.
		for (int id : new int[] { R.id.SpeedTest, R.id.DeviceAndApps, R.id.FeedbackPanel }) {
			Activity home = top();
			if (!click(home.findViewById(id))) continue;
			settle();
			if (top() == home) continue;
			arrive("");
			tabs();
			back();
		}

		// Settings, from the action bar: the terms (closed with OK), a configuration reload.
		if (tap(text(R.string.settings))) {
			settle();
			arrive("");
			if (tap(text(R.string.privacy_statement))) { settle(); arrive("-terms"); }
			// The server publishes a new version; the reload fetches the configuration that names it.
			backend.announceUpdate("99.0.0.0", 64 * 1024);
			if (tap(text(R.string.reload_configuration))) { settle(); arrive("-reload"); }
			back();
		}
		screen("Home");

		// The notification the app posts, tapped; then the update screen's first button (download).
		if (notification()) {
			arrive("");
			Activity update = top();
			List<View> buttons = new ArrayList<>();
			collect(update.getWindow().getDecorView(), android.widget.Button.class, buttons);
			for (View b : buttons) if (b.isShown()) { System.out.println("[start] tap: " + ((TextView) b).getText()); click(b); settle(); break; }
			if (top() == update) { screen(update.getClass().getSimpleName() + "-tapped"); back(); }
			// The notification that follows the download, tapped.
			if (notification()) { arrive("-next"); back(); }
			screen("Home");
		}
		System.out.println("[start] backend requests: " + backend.requests());
	}

	@After public void end() {
		if (backend != null) backend.stop();
	}

	/** The device and its network: a SIM of the operator the app serves, the backend stand-in. */
	private void host() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService("phone");
		shadowOf(tm).setSimOperator("22288");
		shadowOf(tm).setNetworkOperator("22288");
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSubscriberId("222880000000001");
		shadowOf(tm).setDataEnabled(true);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
		PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (pkg.requestedPermissions != null) shadowOf(app).grantPermissions(pkg.requestedPermissions);

		backend = BackendServer.start(new File(out, "uploads"));
		// The server's job list holds one job; the app lists it (its licence check still decides).
		backend.addJob(1, "Speed test", null,
				BackendServer.httpTask(backend.endpoint() + "/download", false, 64 * 1024),
				BackendServer.pingTask("127.0.0.1", 32));
		// The app's configured end point and the endpoint setting both name the stand-in.
		NxConfig.ServerEndPoint = backend.endpoint();
		app.getSharedPreferences("NxSettingsPrefs", 0).edit().putString("server_end_point", backend.endpoint()).commit();
		System.out.println("[start] backend stand-in at " + backend.endpoint());
	}

	// ---------------------------------------------------------------- the host's side

	/** Runs what the app asked for until it has been quiet for a second. */
	private void settle() throws Exception {
		int seen = backend.requests().size();
		for (int quiet = 0, round = 0; quiet < 10 && round < 300; round++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			boolean busy = services() | activities();
			int asked = backend.requests().size();
			if (asked != seen) { seen = asked; busy = true; }
			if (!busy) Thread.sleep(100);
			quiet = busy ? 0 : quiet + 1;
		}
	}

	private boolean services() {
		boolean busy = false;
		for (Intent in; (in = shadowOf(app).getNextStartedService()) != null; busy = true) {
			ServiceController<? extends Service> c = service(in);
			if (c != null) c.withIntent(in).startCommand(0, ++startId);
		}
		List<Object[]> binds;
		synchronized (Binding.pending) { binds = new ArrayList<>(Binding.pending); Binding.pending.clear(); }
		for (Object[] b : binds) {
			busy = true;
			Intent in = (Intent) b[0];
			ServiceController<? extends Service> c = service(in);
			if (c == null) continue;
			IBinder binder = c.get().onBind(in);
			((ServiceConnection) b[1]).onServiceConnected(new ComponentName(app, c.get().getClass()), binder);
		}
		for (Intent in; (in = shadowOf(app).getNextStoppedService()) != null; busy = true) stop(in.getComponent());
		for (String name : new ArrayList<>(services.keySet())) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) { busy = true; stop(new ComponentName(app, name)); }
		}
		return busy;
	}

	/** The service an intent names, created once (Android creates a service once per component). */
	private ServiceController<? extends Service> service(Intent in) {
		ResolveInfo r = app.getPackageManager().resolveService(in, 0);
		if (r == null || !r.serviceInfo.packageName.equals(app.getPackageName())) {
			System.out.println("[start] service not here: " + in);
			return null;
		}
		ServiceController<? extends Service> c = services.get(r.serviceInfo.name);
		if (c == null) {
			System.out.println("[start] service " + r.serviceInfo.name);
			c = Robolectric.buildService(load(r.serviceInfo.name).asSubclass(Service.class), in).create();
			services.put(r.serviceInfo.name, c);
		}
		return c;
	}

	private void stop(ComponentName name) {
		if (name == null) return;
		ServiceController<? extends Service> c = services.remove(name.getClassName());
		if (c != null) { System.out.println("[start] service stopped " + name.getClassName()); c.destroy(); }
	}

	private boolean activities() throws Exception {
		boolean busy = false;
		for (Intent in; (in = shadowOf(app).getNextStartedActivity()) != null; busy = true) start(in);
		// Finished activities leave the stack; the one below comes back.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (!c.get().isFinishing()) continue;
			busy = true;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			System.out.println("[start] finished " + c.get().getClass().getSimpleName());
			if (wasTop) c.pause();
			if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().start().resume().visible();
			c.stop().destroy();
		}
		return busy;
	}

	/** An activity the app starts, with the launch mode and flags it asks for. */
	private void start(Intent in) throws Exception {
		ResolveInfo r = app.getPackageManager().resolveActivity(in, 0);
		if (r == null || !r.activityInfo.packageName.equals(app.getPackageName())) {
			System.out.println("[start] activity not here: " + in);
			return;
		}
		ActivityInfo info = r.activityInfo;
		System.out.println("[start] activity " + info.name);
		boolean singleTask = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
		boolean singleTop = (in.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
		boolean clearTop = (in.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask;
		int at = -1;
		for (int i = 0; i < stack.size(); i++) if (stack.get(i).get().getClass().getName().equals(info.name)) at = i;
		if (clearTop && at >= 0) {
			while (stack.size() > at + 1) stack.remove(stack.size() - 1).pause().stop().destroy();
			if (singleTop || singleTask) {
				stack.get(at).newIntent(in);
				return;
			}
			stack.remove(at).pause().stop().destroy();
		} else if (singleTop && at >= 0 && at == stack.size() - 1) {
			stack.get(at).newIntent(in);
			return;
		}
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && !below.get().isFinishing()) below.pause();
		in.setComponent(new ComponentName(info.packageName, info.name));
		stack.add(Robolectric.buildActivity(load(info.name).asSubclass(Activity.class), in).setup());
		if (below != null && !below.get().isFinishing()) below.stop();
	}

	private Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Taps the app's latest notification: the host sends its content intent. */
	private boolean notification() throws Exception {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		if (all.isEmpty() || all.get(all.size() - 1).contentIntent == null) {
			System.out.println("[start] no notification to tap");
			return false;
		}
		Notification n = all.get(all.size() - 1);
		System.out.println("[start] tap notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		n.contentIntent.send();
		settle();
		return true;
	}

	/** The back key. */
	private void back() throws Exception {
		Activity a = top();
		if (a != null) a.onBackPressed();
		settle();
	}

	private static Class<?> load(String name) {
		try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
	}

	// ---------------------------------------------------------------- what a user sees and taps

	private String text(int id) {
		return app.getString(id);
	}

	/** The window views on screen, bottom first: the top activity, then its dialogs. */
	private List<View> windows() {
		List<View> w = new ArrayList<>();
		Activity a = top();
		if (a == null) return w;
		w.add(a.getWindow().getDecorView());
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.getWindow().getDecorView().isShown() && owner(d.getContext()) == a) w.add(d.getWindow().getDecorView());
		return w;
	}

	private static Context owner(Context c) {
		while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
		return c;
	}

	/** Taps the view that shows this text, topmost window first. */
	private boolean tap(String label) {
		List<View> w = windows();
		for (int i = w.size() - 1; i >= 0; i--) {
			View v = find(w.get(i), label);
			if (v != null) {
				System.out.println("[start] tap: " + label);
				return click(v);
			}
		}
		System.out.println("[start] nothing to tap: " + label);
		return false;
	}

	private static View find(View v, String label) {
		if (!v.isShown()) return null;
		CharSequence t = v instanceof MenuView.ItemView ? ((MenuView.ItemView) v).getItemData().getTitle()
				: v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
		if (t != null && label.equalsIgnoreCase(t.toString().trim())) {
			for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) if (p.isClickable()) return p;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) { View f = find(g.getChildAt(i), label); if (f != null) return f; }
		}
		return null;
	}

	private static boolean click(View v) {
		return v != null && v.isShown() && v.performClick();
	}

	/** A new screen: as it opens, and once a dialog it opens with is answered (OK). */
	private void arrive(String step) throws Exception {
		screen(top().getClass().getSimpleName() + step);
		if (windows().size() > 1 && tap(text(R.string.ok))) {
			settle();
			screen(top().getClass().getSimpleName() + step + "-ok");
		}
	}

	/** Each other tab of each tab bar on the screen, then the first again. */
	private void tabs() throws Exception {
		Activity a = top();
		List<View> bars = new ArrayList<>();
		collect(a.getWindow().getDecorView(), SlidingTabLayout.class, bars);
		for (View bar : bars) {
			ViewGroup strip = (ViewGroup) ((ViewGroup) bar).getChildAt(0);
			for (int n = 1; n <= strip.getChildCount(); n++) {
				int i = n % strip.getChildCount();
				if (top() != a) return;
				View tab = strip.getChildAt(i);
				click(tab);
				settle();
				CharSequence t = tab instanceof TextView ? ((TextView) tab).getText() : "tab" + i;
				screen(a.getClass().getSimpleName() + "-" + t.toString().replaceAll("[^A-Za-z0-9]+", "_"));
			}
		}
	}

	private static void collect(View v, Class<?> type, List<View> into) {
		if (type.isInstance(v)) into.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, into);
	}

	/** Prints the screen's visible text and saves it as a PNG, dialogs drawn over the dimmed activity. */
	private void screen(String name) throws Exception {
		Activity a = top();
		String file = String.format("%02d-%s.png", ++shot, name);
		System.out.println("[start] ==== screen " + file + " (" + (a == null ? "none" : a.getClass().getName()) + ")");
		if (a == null) return;
		int w = app.getResources().getDisplayMetrics().widthPixels, h = app.getResources().getDisplayMetrics().heightPixels;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		List<View> windows = windows();
		for (View v : windows) {
			boolean dialog = v != windows.get(0);
			List<View> webs = new ArrayList<>();
			collect(v, WebView.class, webs);
			Map<View, StaticLayout> pages = new HashMap<>();
			for (int pass = 0; pass < 2; pass++) {
				v.measure(View.MeasureSpec.makeMeasureSpec(dialog ? w * 9 / 10 : w, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(dialog ? h * 9 / 10 : h, dialog ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
				v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
				for (View web : webs) if (pass == 0 && web.isShown()) page((WebView) web, h / 2, pages);
			}
			c.save();
			if (dialog) {
				c.drawColor(0x99000000);
				c.translate((w - v.getMeasuredWidth()) / 2f, (h - v.getMeasuredHeight()) / 2f);
			}
			v.draw(c);
			for (Map.Entry<View, StaticLayout> page : pages.entrySet()) {
				c.save();
				for (View p = page.getKey(); p != v; p = (View) p.getParent()) c.translate(p.getLeft() - ((View) p.getParent()).getScrollX(), p.getTop() - ((View) p.getParent()).getScrollY());
				c.clipRect(0, 0, page.getKey().getWidth(), page.getKey().getHeight());
				c.translate(24, 24);
				page.getValue().draw(c);
				c.restore();
			}
			c.restore();
			print(v, "  ");
		}
		try (FileOutputStream o = new FileOutputStream(new File(out, file))) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}

	/**
	 * The web engine's part, which Robolectric lacks (its web view measures 0x0 and draws nothing):
	 * the page's text is laid out in the web view's place, whose container takes the page's height
	 * (up to a limit) as it would around a real web view.
	 */
	private static void page(WebView web, int most, Map<View, StaticLayout> pages) {
		ShadowWebView.LoadDataWithBaseURL d = shadowOf(web).getLastLoadDataWithBaseURL();
		View box = (View) web.getParent();
		if (d == null || d.data == null || box.getWidth() <= 48) return;
		String text = d.data.replaceAll("\\s+", " ").replaceAll("(?i)<(br|/p|/h[1-6]|/li|/div)[^>]*>", "\n\n").replaceAll("<[^>]*>", "").replaceAll(" *\n *", "\n").replaceAll("\n{3,}", "\n\n").trim();
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(14 * web.getResources().getDisplayMetrics().scaledDensity);
		paint.setColor(Color.DKGRAY);
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, box.getWidth() - 48).build();
		box.setMinimumHeight(Math.min(layout.getHeight() + 48, most));
		pages.put(box, layout);
	}

	private static void print(View v, String indent) {
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0 && v.getGlobalVisibleRect(new Rect())) System.out.println(indent + t.toString().trim().replace("\n", " / "));
		} else if (v instanceof WebView) {
			ShadowWebView.LoadDataWithBaseURL d = shadowOf((WebView) v).getLastLoadDataWithBaseURL();
			if (d != null && d.data != null) System.out.println(indent + "[page] " + d.data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		}
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
	}
}
