/*
 * Copies the app's SQLite databases and its private zips, logs and dump directories into a folder
 * on external storage named by baseDirectory, with one subfolder for each. backupData first checks
 * that external storage is mounted writable, then runs the four copies through copyFiles. Each
 * copy runs even if an earlier one failed, and the overall result is true only when all four
 * succeed.
 */
package ch.dorlevan.nxdroid.core.util;

import android.content.Context;
import android.os.Environment;

import ch.dorlevan.nxdroid.core.NxCore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class DataBackup {
	String baseDirectory;
	NxCore app;

	public DataBackup(String baseDirectory) {
		app = NxCore.getInstance();
		this.baseDirectory = baseDirectory;
	}

	/**
	 * Returns false on any exception, including a null list from a missing or unreadable source,
	 * or a subdirectory inside the source; files copied before the failure stay in place. A null
	 * extension copies every entry.
	 */
	private boolean copyFiles(File sourceDir, File destDir, String extension) {
		try {
			destDir.mkdirs();
			// Delete old files
			String sfList[] = destDir.list();
			if (sfList != null) {
				for (String sf : sfList) {
					new File(destDir, sf).delete();
				}
			}

			byte[] buffer = new byte[8192];
			String list[];
			if (extension == null) {
				list = sourceDir.list(null);
			} else {
				list = sourceDir.list(new ExtensionFilter(extension));
			}
			for (String name : list) {
				File srcFile = new File(sourceDir, name);
				File destFile = new File(destDir, name);

				InputStream in = new BufferedInputStream(new FileInputStream(
						srcFile));
				try {
					OutputStream out = new BufferedOutputStream(
							new FileOutputStream(destFile, false));
					try {
						int l;
						// Streams in 8 KB chunks; the destination is opened without append, so a
						// file with the same name is overwritten.
						while ((l = in.read(buffer)) > 0) {
							out.write(buffer, 0, l);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			}

		} catch (Exception ex) {
			try {
				app.config.logger.log(ex);
				return false;
			} catch (Exception ex1) {
				return false;
			}
		}
		return true;
	}

	private boolean backupFolder(String folderName) {
		File srcFolder = app.appContext
				.getDir(folderName, Context.MODE_PRIVATE);
		File directory = new File(
				Environment.getExternalStorageDirectory(), baseDirectory + File.separator
						+ folderName);
		return copyFiles(srcFolder, directory, null);
	}

	public boolean backupData() {
		boolean ret = false;
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		// A read-only mount leaves the flag false, so nothing is copied and false is returned.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = false;
		}
		if (mExternalStorageAvailable) {
			boolean dbSuccess = copyFiles(
					app.appContext
							.getDatabasePath("NxDroid.sqlite")
							.getParentFile(),
					new File(Environment.getExternalStorageDirectory(),
							baseDirectory + File.separator + "databases"), "sqlite");
			boolean zipSuccess = backupFolder("zips");
			boolean logSuccess = backupFolder("logs");
			boolean dumpSuccess = backupFolder("dump");

			ret = dbSuccess && zipSuccess && logSuccess && dumpSuccess;
		}
		return ret;
	}

}
