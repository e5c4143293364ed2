/*
 * Uploads a log file to an FTP server whose host, directory, user and password are kept in the
 * private FtpLogPrefs preferences. saveSettings writes those four values and isConfigEmpty reads
 * them back. uploadFile reads them too, then connects, logs in and streams the file in binary
 * passive mode. It reports progress through the upload-logs subscriber as started, bytes-sent and
 * ended messages. Thread interruption is polled between steps, and failures caught along the way
 * end in a false return with the connection disconnected.
 */
package ch.dorlevan.nxdroid.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.nxdroid.core.subscribers.UploadLogsSubscriber.Message;
import ch.dorlevan.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FtpLogUploader {

	/**
	 * Uses isInterrupted, which leaves the thread's interrupt flag set, so callers further up can
	 * still see the interruption.
	 */
	private static void checkInterrupted() throws InterruptedException {
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException("FTPLog thread interrupted");
		}
	}

	public static void saveSettings(Context context, String hostname, String path, String user, String password) {
		SharedPreferences p = context.getSharedPreferences("FtpLogPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = p.edit();
		edit.putString("hostname", hostname);
		edit.putString("path", path);
		edit.putString("user", user);
		edit.putString("password", password);
		edit.commit();
	}

	private static void logFtp(String msg) {
		NxCore.getInstance().config.logger.log(msg);
	}

	/**
	 * True only if all four values are empty. A config with just the hostname filled is neither
	 * empty here nor accepted by uploadFile, which needs all four.
	 */
	public static boolean isConfigEmpty(Context context) {
		SharedPreferences p = context.getSharedPreferences("FtpLogPrefs", Context.MODE_PRIVATE);
		String hostname = p.getString("hostname", "");
		String path = p.getString("path", "");
		String user = p.getString("user", "");
		String password = p.getString("password", "");
		return hostname.length() == 0 && path.length() == 0 && user.length() == 0 && password.length() == 0;
	}

	public static boolean uploadFile(File file, Context context) {
		boolean result = false;
		NxCore core = NxCore.getInstance();
		SharedPreferences p = context.getSharedPreferences("FtpLogPrefs", Context.MODE_PRIVATE);
		String hostname = p.getString("hostname", "");
		String path = p.getString("path", "");
		String user = p.getString("user", "");
		String password = p.getString("password", "");
		// Any single missing value aborts before a connection is attempted.
		if (hostname.length() == 0 || path.length() == 0 || user.length() == 0 || password.length() == 0) {
			return false;
		}

		FTPClient client = new FTPClient();

		try {
			client.connect(hostname);

			// Connection was successful
			logFtp("FTPLog connected to " + hostname + " on " + client.getDefaultPort());
			checkInterrupted();

			int ftpReplyCode = client.getReplyCode();
			if (!FTPReply.isPositiveCompletion(ftpReplyCode)) {
				logFtp("FTP server refused connection. Check your FTP server log setting.");
				client.disconnect();
				return false;
			}
		} catch (IOException e) {
			logFtp("Could not connect to FTP server. Check your FTP server log setting.");
			if (client.isConnected()) {
				try {
					client.disconnect();
				} catch (IOException ignored) {}
			}
			return false;
		} catch (InterruptedException ignored) {
			if (client.isConnected()) {
				try {
					client.disconnect();
				} catch (IOException ignoredDisconnect) {}
			}
			return false;
		}

		try {
			if (!client.login(user, password)) {
				logFtp("FTP server login incorrect. Check your FTP server log setting.");
				throw new IOException("Login incorrect.");
			}
			checkInterrupted();

			client.setFileType(FTP.BINARY_FILE_TYPE);
			client.enterLocalPassiveMode();

			core.config.logger.log("FtpLog Starting");

			core.subscribers.uploadLogsSubscriber.postMessage(Message.MSG_FTP_UPLOAD_STARTED, Status.Manual, (int) file.length());

			// Ensures one separator between directory and file name, so path logs and file
			// NxDroid.log give the remote name logs/NxDroid.log.
			if (!path.endsWith("/")) {
				path = path + "/";
			}

			OutputStream stream = client.storeFileStream(path + file.getName());
			if (stream == null) {
				throw new IOException();
			}

			BufferedInputStream fileInputStream = new BufferedInputStream(new FileInputStream(file));

			// Copies in 8,192-byte chunks, checking for interruption before each write and posting
			// each chunk's byte count as progress.
			byte[] buffer = new byte[4096 * 2];

			int bytesTransferred = 0;

			try {
				int bytesRead = fileInputStream.read(buffer);
				while (bytesRead > 0) {
					checkInterrupted();

					stream.write(buffer, 0, bytesRead);

					if (bytesRead > 0) {
						core.subscribers.uploadLogsSubscriber.postMessage(Message.MSG_FTP_BYTES_SENDED, Status.Manual, bytesRead);
					}

					bytesTransferred += bytesRead;

					bytesRead = fileInputStream.read(buffer);
				}
			} finally {
				fileInputStream.close();
				stream.close();
			}

			// The data stream must be closed before this call, which reads the server's final
			// reply for the transfer; a negative reply counts as a failed upload.
			if (!client.completePendingCommand()) {
				logFtp("File transfer failed.");
				core.config.logger.log("File transfer failed.");
				throw new IOException("File transfer failed.");
			}

			client.logout();
			
			core.config.logger.log(StringUtils.format("%d bytes uploaded", bytesTransferred));
			
			core.config.logger.log("FTPLog ended");

			core.subscribers.uploadLogsSubscriber.postMessage(Message.MSG_FTP_UPLOAD_ENDED, Status.Manual, null);

			result = true;
		} catch (Exception e) {
			try {
				core.config.logger.log(e);
			} catch (Exception ignored) {}
		} finally {
			if (client.isConnected()) {
				try {
					client.disconnect();
				} catch (IOException ignored) {}
			}
		}

		return result;
	}

}
