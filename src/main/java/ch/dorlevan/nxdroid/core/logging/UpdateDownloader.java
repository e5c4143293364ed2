package ch.dorlevan.nxdroid.core.logging;

import android.content.Context;

import ch.dorlevan.nxdroid.core.subscribers.UpdateAvailableSubscriber;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The Class is in charge of the task to download the update in background.
 */
final class UpdateDownloader implements Runnable
{
	
	/** The manager. */
	final ServerCommunicator manager;
	
	/** The url. */
	final String url;
	
	/** The update version. */
	final String updateVersion;

	/**
	 * Instantiates a new update downloader.
	 *
	 * @param parent the parent
	 * @param tempUrl the temp url
	 * @param tempVersion the temp version
	 */
	UpdateDownloader(ServerCommunicator parent, String tempUrl, String tempVersion)
	{
		manager = parent;
		url = tempUrl;
		updateVersion = tempVersion;
	}

	/**
	 * Implementation of run interface.
	 */
	@Override
	public void run()
	{		
		try {
			
			File filePath = manager.app.appContext.getFilesDir();
			URL targetUrl = new URL(url);

			// Determine the target file
			String fileName = targetUrl.getFile();
			fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
			
			// Clean temp folder before start a new download
			manager.deleteDownloadedUpdates(filePath);
			
			InputStream in = null;
			OutputStream out = null;
			try {
				URLConnection connection = targetUrl.openConnection();
				int totalLenght = connection.getContentLength();

				in = targetUrl.openStream();

				out = new BufferedOutputStream(manager.app.appContext.openFileOutput(fileName, Context.MODE_WORLD_READABLE), 8192);
				byte[] buffer = new byte[8192];
				int bytesRead = 0;
				int totalRead = 0;
				int count = 0;
						
				while ((bytesRead = in.read(buffer)) != -1) {
					out.write(buffer, 0, bytesRead);

					totalRead += bytesRead;
					if ((++count) % 20 == 0) {
						//Send progress to UI thread
						manager.app.subscribers.updateAvailableSubscriber.postMessage(UpdateAvailableSubscriber.Message.MSG_UPDATE_DOWNLOAD_PROGRESS, updateVersion, totalLenght, totalRead); 					
					}

					if (manager.cancelRequested ) {
						break;
					}
				}
				
				out.flush();
				out.close();
				in.close();

				if (!manager.cancelRequested) {
					manager.app.subscribers.updateAvailableSubscriber.postMessage(UpdateAvailableSubscriber.Message.MSG_UPDATE_READY, updateVersion, fileName, null); 					
					
					manager.app.config.logger.log("End download update");

				} else {
					manager.app.config.logger.log("Cancelled download update");	
				}

			} 
			catch (IOException e)
			{
				manager.app.config.logger.log(e);
				manager.app.appContext.deleteFile(fileName);
		
				if (!manager.cancelRequested) {
					manager.app.subscribers.updateAvailableSubscriber.postMessage(UpdateAvailableSubscriber.Message.MSG_UPDATE_FAIL, updateVersion, null, null);
				}	
			}
			finally {
				if (out != null) try { out.close(); } catch (IOException ignored) {}
				if (in != null) try { in.close(); } catch (IOException ignored) {}
			}
		}
		catch (MalformedURLException e) {
			manager.app.config.logger.log(e);
		}
		catch (Exception e) {
			try { manager.app.config.logger.log(e); } catch (Exception ee) {}
		}
		
		manager.finishDownload();
	}
}
