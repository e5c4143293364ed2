/*
 * Off the UI thread, zips every name found in the app's private logs directory into a .zip file
 * beside that directory, then uploads it with FtpLogUploader. The Boolean result is the upload's
 * return value. Any exception is logged and leaves the result false, and onPostExecute reports it
 * as an error.
 */
package ch.dorlevan.nxdroid.lib;

import android.content.Context;
import android.os.AsyncTask;

import ch.dorlevan.nxdroid.core.FtpLogUploader;
import ch.dorlevan.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Uploads all files under the logs directory in a zip package
 * 
 */
final class SendLogTask extends AsyncTask<Void, Void, Boolean> {
    final DiagnosticsPanel outer;

    SendLogTask(DiagnosticsPanel diagnosticsPanel) {
        outer = diagnosticsPanel;
    }

	@Override
	public final void onPreExecute() {
		outer.showMessage("Sending log...");
	}

	private Boolean zipAndSendLogs() {
		boolean result = false;
		// One 8 KiB buffer is reused for every file copied into the archive.
		byte[] buffer = new byte[8192];

		try {
			File zipFile = null;
			// The archive path is the directory's path with ".zip" appended, so the archive sits
			// next to the directory and is not listed among its own entries.
			File zipFileTemp = outer.core.appContext.getDir("logs", Context.MODE_PRIVATE);
			if (zipFileTemp != null) {
				String zipFileName = StringUtils.format("%s.zip", zipFileTemp);
				zipFile = new File(zipFileName);
			}

			if (zipFile != null && zipFile.exists()) {
				zipFile.delete();
			}

			File filesDir = outer.core.appContext.getDir("logs", Context.MODE_PRIVATE);
			// A null filter lists every name, and each one becomes a top-level entry with no
			// directory prefix.
			String[] files = filesDir.list(null);

			// Create the ZIP file
			FileOutputStream dest = new FileOutputStream(zipFile);
			final ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			out.setMethod(ZipOutputStream.DEFLATED);
			try {

			// Compress the files
			for (String s : files) {
				// Setup the entry in the zip file
				out.putNextEntry(new ZipEntry(s));

				File toParse = new File(filesDir, s);

				// Read the file and write to ZipOutputStream
				InputStream in = new BufferedInputStream(new FileInputStream(toParse));

				try {
				int count;
				// read returns -1 at end of stream, which ends the loop.
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				} finally {
				in.close();
				}

				// Complete the entry
				out.closeEntry();
			}

			// finish writes the archive's central directory before close. The outer finally closes
			// dest even when writing fails partway.
			out.finish();
			out.close();
			} finally {
				dest.close();
			}

			// The upload runs only after the archive is completely written and closed.
			result = FtpLogUploader.uploadFile(zipFile, outer.core.appContext);
		} catch (Exception e) {
			// The logging call is guarded as well, so a failure while logging cannot escape
			// doInBackground.
			try {
				outer.core.config.logger.log(e);
			} catch (Exception logException) {
				// Prevent the log of an exception from raising more exceptions
			}
		}
		return result;
	}

	@Override
	public final Boolean doInBackground(Void... params) {
		return zipAndSendLogs();
	}

	@Override
	public final void onPostExecute(Boolean result) {
		if (!result) {
			outer.showMessage("Error uploading diagnostic log file");
		} else {
			outer.showMessage("Diagnostic log file send successful");
		}
	}
}
