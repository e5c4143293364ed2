/*
 * Resolves package-manager data for UIDs and package names: icons scaled to a screen density,
 * labels, display names for shared UIDs, versions, UIDs, the foreground app, and whether this app
 * shares the platform's signing key. Most lookups catch RuntimeException by replacing
 * packageManager with a fresh one from the NxCore application context. That call then returns its
 * default (null, -1 or the given name), and later calls use the new manager. Missing packages are
 * logged or quietly mapped to those defaults.
 */
package ch.dorlevan.nxdroid.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;

import ch.dorlevan.util.StringUtils;
import ch.dorlevan.nxdroid.core.NxCore;

import java.util.List;

public final class PackageHelper {
	NxCore app;

	/**
	 * Replaced, not retried, after a RuntimeException, so the failing call sees only its default
	 * result.
	 */
	PackageManager packageManager;

	public PackageHelper(Context context) {
		app = NxCore.getInstance();
		this.packageManager = context.getPackageManager();
	}

	/**
	 * Null when the package is unknown or the lookup throws.
	 */
	private Drawable getAppIcon(String packageName) {
		Drawable icon = null;
		try {
			icon = packageManager.getApplicationIcon(packageName);
		} catch (RuntimeException e) {
			this.packageManager = NxCore.getInstance().appContext
					.getPackageManager();
		} catch (PackageManager.NameNotFoundException e) {
			app.config.logger.log(e);
		}
		return icon;
	}

	/**
	 * Requests GET_GIDS only; returns null on failure and logs unknown names except mediaserver.
	 */
	private PackageInfo getPackageInfo(String pkgName) {
		PackageInfo info = null;
		try {
			info = packageManager
					.getPackageInfo(pkgName, PackageManager.GET_GIDS);
		} catch (RuntimeException e) {
			this.packageManager = NxCore.getInstance().appContext
					.getPackageManager();
		} catch (PackageManager.NameNotFoundException e) {
			if (!pkgName.equals("mediaserver")) {
				app.config.logger
						.log("PackageHelper.getPackageInfo: NameNotFoundException: "
								+ pkgName);
			}
		}
		return info;
	}

	/**
	 * Returns the default activity icon when the UID has no package or several packages, or when
	 * its single package's icon is missing or not a bitmap. A bitmap wider or taller than the
	 * launcher size for ldpi, mdpi, hdpi or xhdpi is scaled to a square of 36, 48, 72 or 96
	 * pixels, ignoring aspect ratio. Other densities leave it as is; for example, a 128x64 icon at
	 * DENSITY_MEDIUM becomes 48x48.
	 */
	final public Drawable getUidIcon(int uid, int densityDpi) {
		String[] packages = null;
		try {
			packages = packageManager.getPackagesForUid(uid);
		} catch (RuntimeException e) {
			packageManager = NxCore.getInstance().appContext
					.getPackageManager();
		}
		Drawable icon;
		if (packages == null || packages.length <= 0) {
			// If the lookup above threw, this uses the refreshed manager.
			icon = packageManager.getDefaultActivityIcon();
		} else {
			if (packages.length > 1) {
				// Stays null if fetching the default icon throws.
				icon = null;
				try {
					icon = packageManager.getDefaultActivityIcon();
				} catch (RuntimeException e) {
					packageManager = NxCore.getInstance().appContext
							.getPackageManager();
				}
			} else {
				icon = getAppIcon(packages[0]);
				if (icon == null || !(icon instanceof BitmapDrawable)) {
					try {
						icon = packageManager.getDefaultActivityIcon();
					} catch (RuntimeException e) {
						packageManager = NxCore.getInstance().appContext
								.getPackageManager();
					}
				} else {
					int newSize = 0;
					Bitmap originalBitmap = ((BitmapDrawable) icon).getBitmap();
					int w = originalBitmap.getWidth();
					int h = originalBitmap.getHeight();
					try {
						// Scale the icon down to the launcher icon size of the screen density
						switch (densityDpi) {
						case DisplayMetrics.DENSITY_LOW:
							newSize = 36;
							if (w > newSize || h > newSize) {
								Bitmap newBitmap = Bitmap
										.createScaledBitmap(originalBitmap,
												newSize, newSize, true);
								icon = new BitmapDrawable(newBitmap);
							}
							break;
						case DisplayMetrics.DENSITY_MEDIUM:
							newSize = 48;
							if (w > newSize || h > newSize) {
								Bitmap newBitmap = Bitmap
										.createScaledBitmap(originalBitmap,
												newSize, newSize, true);
								icon = new BitmapDrawable(newBitmap);
							}
							break;
						case DisplayMetrics.DENSITY_HIGH:
							newSize = 72;
							if (w > newSize || h > newSize) {
								Bitmap newBitmap = Bitmap
										.createScaledBitmap(originalBitmap,
												newSize, newSize, true);
								icon = new BitmapDrawable(newBitmap);
							}
							break;
						case DisplayMetrics.DENSITY_XHIGH:
							newSize = 96;
							if (w > newSize || h > newSize) {
								Bitmap newBitmap = Bitmap
										.createScaledBitmap(originalBitmap,
												newSize, newSize, true);
								icon = new BitmapDrawable(newBitmap);
							}
							break;
						}
					} catch (IllegalArgumentException ex) {
						originalBitmap = ((BitmapDrawable) icon).getBitmap();
						app.config.logger
								.log(StringUtils.format(
										"Original bitmap was: %dx%d",
										originalBitmap.getWidth(),
										originalBitmap.getHeight()));
						app.config.logger.log(ex);
					}

				}
			}
		}

		return icon;
	}

	/**
	 * Returns the first package for the UID, or null when there is none or the lookup throws.
	 */
	final public String getPackageNameForUid(int uid) {
		String ret = null;
		String[] packages = null;
		try {
			packages = packageManager.getPackagesForUid(uid);
		} catch (RuntimeException e) {
			packageManager = NxCore.getInstance().appContext
					.getPackageManager();
		}
		if (packages != null && packages.length > 0) {
			ret = packages[0];
		}
		return ret;
	}

	/**
	 * Returns the package name when the package is unknown or the lookup throws, and an empty
	 * string when the label is null.
	 */
	final public String getAppLabel(String packageName) {
		String result = packageName;
		try {
			CharSequence cs =
					packageManager.getApplicationInfo(packageName, 0)
							.loadLabel(packageManager);
			if (cs != null) {
				result = cs.toString();
			} else {
				result = "";
			}
		} catch (RuntimeException e) {
			packageManager = NxCore.getInstance().appContext
					.getPackageManager();
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Null if the lookup throws.
	 */
	final public List getInstalledApplications() {
		List<ApplicationInfo> applications = null;
		try {
			applications = packageManager.getInstalledApplications(0);
		} catch (RuntimeException e) {
			packageManager = NxCore.getInstance().appContext
					.getPackageManager();
		}
		return applications;
	}

	/**
	 * Returns -1 if the package is unknown or the lookup throws; the manager is not refreshed
	 * here.
	 */
	final public int getAppUid(String pkgName) {
		int uid = -1;
		try {
			uid = packageManager.getApplicationInfo(pkgName, 0).uid;
		} catch (RuntimeException e) {
		} catch (PackageManager.NameNotFoundException e) {
		}
		return uid;
	}

	/**
	 * Null unless NxCore.connected is set, or on failure. Before Lollipop it gives the package of
	 * the most recent task's top activity. From Lollipop on it gives the process name of the first
	 * running process with foreground importance.
	 */
	final public String getForegroundApp() {
		if (NxCore.connected) {
			try {
				final ActivityManager am = (ActivityManager) NxCore
						.getInstance().appContext
						.getSystemService(Context.ACTIVITY_SERVICE);
				String foreground = null;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					final List<ActivityManager.RunningTaskInfo> foregroundTaskInfo = am
							.getRunningTasks(1);
					if (!foregroundTaskInfo.isEmpty()) {
						foreground = foregroundTaskInfo.get(0).topActivity
								.getPackageName();
					}
				} else {
					final List<ActivityManager.RunningAppProcessInfo> foregroundTaskInfo = am
							.getRunningAppProcesses();
					if (foregroundTaskInfo != null) {
						for (ActivityManager.RunningAppProcessInfo info : foregroundTaskInfo) {
							if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
								foreground = info.processName;
								break;
							}
						}
					}
				}
				return foreground;
			} catch (Exception e) {
				try {
					app.config.logger
							.log("EXCEPTION: PackageHelper.getForegroundApp()");
				} catch (Exception ex) {
				}
			}
		}
		return null;
	}

	/**
	 * For UID 1000, getAppLabel("android") cannot return null, so the android package's label is
	 * returned. A single package gives its label. For several packages, the order of preference is
	 * the first shared-user label that resolves, then the last package whose icon is not the
	 * default, then "Shared UID " plus the number, e.g. "Shared UID 10045". Null when the lookup
	 * gives no array; an empty array gives the "Shared UID" name.
	 */
	final public String getNameForUid(int uid) {
		String name = null;
		if (uid == 1000) {
			name = getAppLabel("android");
			if (name != null) {
				return name;
			}
		}
		String[] packages = null;
		try {
			packages = packageManager.getPackagesForUid(uid);
		} catch (RuntimeException e) {
			packageManager = NxCore.getInstance().appContext
					.getPackageManager();
		}
		if (packages == null) {
			return null;
		} else {
			String[] names = new String[packages.length];
			for (int i = 0; i < names.length; i++) {
				names[i] = getAppLabel(packages[i]);
			}
			if (names.length == 1) {
				name = names[0];
			} else {
				// Several packages share this UID: prefer the shared user label
				for (String pkgName : packages) {
					PackageInfo pkgInfo = getPackageInfo(pkgName);
					if (pkgInfo != null) {
						if (pkgInfo.sharedUserLabel != 0) {
							try {
								CharSequence sLabel = packageManager.getText(
										pkgName, pkgInfo.sharedUserLabel,
										pkgInfo.applicationInfo);
								if (sLabel != null && name == null) {
									name = sLabel.toString();
									break;
								}
							} catch (RuntimeException e) {
								packageManager = NxCore.getInstance().appContext
										.getPackageManager();
							}
						}
					}
				}
				if (name == null) {
					// Fall back to the last package that has its own icon
					for (String pkgName : packages) {
						try {
							Drawable ic = packageManager
									.getApplicationIcon(pkgName);
							// Each match overwrites name, so the last such package wins.
							if (!ic.equals(packageManager
									.getDefaultActivityIcon())) {
								name = pkgName;
							}
						} catch (RuntimeException e) {
							packageManager = NxCore.getInstance().appContext
									.getPackageManager();
						} catch (PackageManager.NameNotFoundException e) {
							app.config.logger.log(e);
						}
					}
					if (name == null) {
						name = "Shared UID " + Integer.toString(uid);
					}
				}
			}
			return name;
		}
	}

	/**
	 * Null for null and for system, mediaserver and vpn, and when the lookup fails.
	 */
	final public String getAppVersion(String pkgName) {
		String version = null;
		if (pkgName == null || pkgName.equals("system")
				|| pkgName.equals("mediaserver") || pkgName.equals("vpn")) {
			return version;
		}
		try {
			PackageInfo pkgInfo = getPackageInfo(pkgName);
			if (pkgInfo != null) {
				version = pkgInfo.versionName;
			}
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * True when any signature of this app equals, in char-string form, any signature of the
	 * android package; any lookup error is logged and gives false.
	 */
	final public boolean isSignedBySystem() {
		boolean result = false;
		try {
			PackageManager man = app.appContext
					.getPackageManager();

			PackageInfo thisAppPackageInfo = man.getPackageInfo(
					app.appContext.getPackageName(),
					PackageManager.GET_SIGNATURES);

			Signature[] signatures = thisAppPackageInfo.signatures;

			// get the package info of the firmware
			PackageInfo osPackageInfo = man.getPackageInfo("android",
					PackageManager.GET_SIGNATURES);

			Signature[] firmwareSignatures = osPackageInfo.signatures;

			for (Signature sig : signatures) {
				for (Signature fSig : firmwareSignatures) {
					if (sig.toCharsString().equals(fSig.toCharsString())) {
						result = true;
						break;
					}
				}
				if (result) {
					// we already know that the app is signed by the system
					// so we break the main loop!
					break;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			app.config.logger.log(e);
		} catch (Exception e) {
			app.config.logger.log(e);
		}
		return result;
	}
}
