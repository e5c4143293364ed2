/*
 * Keeps one client in step with a server and uploads its logs. syncWithServer fetches the dynamic
 * config, maps its HTTP status to a client status, then for a registered client fetches the static
 * config, rebuilds the operator white list and reconciles local jobs with the server's job list.
 * After a full job sync it compares the advertised version with the running one and announces a
 * found update. uploadLogs walks packet ids from the expected id up to the next id, and the
 * server's reply to each packet moves the expected id forward. The config fields and change flags
 * live for one sync run, and the download flags are shared with the UpdateDownloader thread.
 */
package ch.dorlevan.nxdroid.core.logging;

import ch.dorlevan.nxdroid.core.FtpLogUploader;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.http.HttpResult;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.ClientStatus;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;
import ch.dorlevan.nxdroid.core.persistence.entities.Job;
import ch.dorlevan.nxdroid.core.persistence.entities.LogPacket;
import ch.dorlevan.nxdroid.core.persistence.entities.OperatorWhiteList;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.subscribers.ServerCommSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.UpdateAvailableSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.UploadLogsSubscriber;
import ch.dorlevan.nxdroid.core.types.CallDetails;
import ch.dorlevan.nxdroid.core.types.NotificationReason;
import ch.dorlevan.nxdroid.core.types.ProfileSettings;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.nxdroid.core.upload.IdPair;
import ch.dorlevan.nxdroid.core.upload.PacketDescriptor;
import ch.dorlevan.nxdroid.core.upload.PartInfo;
import ch.dorlevan.nxdroid.core.upload.ProviderInfo;
import ch.dorlevan.nxdroid.core.upload.UploadException;
import ch.dorlevan.util.StringUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashSet;

/**
 * Holds per-run state in fields. It is meant to be driven by one thread at a time for syncing,
 * while one extra thread handles an update download.
 */
public final class ServerCommunicator
{
	/**
	 * Singleton core, taken once in the constructor. Every store, logger, request builder and
	 * subscriber is reached through it.
	 */
	NxCore app;

	//Dynamic config
	private CallDetails dynamicConfig;
	
	//Static config
	private ProfileSettings staticConfig;

    /**
     * True from the moment a download thread is started until finishDownload runs.
     * startUpdateDownload checks it to refuse a second download. It is volatile because the
     * download thread clears it.
     */
    volatile boolean downloading;

    /**
     * Reference to the running download thread, or null when none is running. finishDownload
     * resets it.
     */
    private Thread downloadThread;

    // Flag to request the cancellation of the download
    volatile boolean cancelRequested;	

	/**
	 * Set when a dynamic config parses successfully. It is read at the end of the same sync to
	 * post a license-changed message, then cleared. If an exception leaves the sync block early,
	 * it keeps its value into the next call.
	 */
	private volatile boolean licenseChanged;
	/**
	 * Set when the stored user profile URL is non-empty and differs from the newly received tag.
	 * It takes priority over licenseChanged when the end-of-sync message is chosen.
	 */
	private volatile boolean userProfileChanged;
	
	/**
	 * Starts with no configs and all flags cleared. The first sync therefore has nothing cached
	 * from an earlier run.
	 */
	public ServerCommunicator()
	{
		app = NxCore.getInstance();		
		dynamicConfig = null;
		staticConfig = null;
		downloading = false;
		downloadThread = null;
		cancelRequested = false;
		licenseChanged = false;
		userProfileChanged = false;
	}

	
	/**
	 * Runs one full sync for the current client. It posts a started message, fetches the dynamic
	 * config only if its reload flag is set, and handles jobs depending on the resulting client
	 * status. It always posts an ended message, and looks for updates only when jobs were synced.
	 * Nothing is thrown to the caller: the inner catch logs failures for the current client, and
	 * the outer one logs anything else to the error log.
	 */
	public final void syncWithServer()
	{
		// Becomes true only when the static config was fetched and the job reconciliation loop
		// finished. That is the condition for the version check further down.
		boolean jobsSynced = false;
		
		try
		{
			app.config.logger.log("Start server communication");
			app.subscribers.serverCommSubscriber.postMessage(ServerCommSubscriber.Message.MSG_SERVER_COMM_STARTED);
			
			//Get the client to process
			Client client = app.persistence.persistenceDao.getCurrentClient();
			if (client != null)
			{
				try
				{
					String installId = client.getInstallId();
					// The whole sync is skipped unless at least one of the two reload flags is set
					// for this install id. With only the static flag set, the dynamic fetch is
					// skipped, but a registered client still gets static config and jobs.
					if (app.persistence.settingsStore.getReloadDynamicConfig(installId) || app.persistence.settingsStore.getReloadStaticConfig(installId))
					{	
						app.config.logger.log(StringUtils.format("Processing client: %s, UserID: %s", client.getInstallId(), client.getUserId()));
						
						String clientId = client.getInstallId();
						
						// The dynamic part is gated separately on the dynamic flag, so a
						// static-only reload does not call the validator.
						if (app.persistence.settingsStore.getOrCreateConfig(clientId).getReloadDynamicConfig())
						{
							// The timestamp is stored and flushed before the request, so it is
							// saved even when the request below throws.
							app.persistence.settingsStore.setDynamicRefreshTimestamp(clientId, System.currentTimeMillis());
							app.persistence.settingsStore.flushConfigs();
						
							app.config.logger.log("Processing dynamic config");
							
							String clientIdForDynamic = client.getInstallId();
	                        HttpResult result;
							// The last response code is recorded for both outcomes. 0 marks a
							// transport failure, and the exception is rethrown to the inner catch,
							// which logs it and skips the rest of this sync.
							try
							{
								result = app.serviceComponents.measurementComponents.serverRequests.buildInstallValidatorRequest(client);
								NxSettings.setLastServerResponseCode(result.statusCode);
							} catch (IOException e)
							{
								NxSettings.setLastServerResponseCode(0);
								throw e;
							}
							
							
							// A positive TTL from the response replaces the stored dynamic refresh
							// period. A TTL of 0 or less keeps the old period.
							if (result.ttl > 0)
							{
								app.config.logger.log(StringUtils.format("TTL for %s client: %d secs", client.getInstallId(), result.ttl));
				    			app.persistence.settingsStore.setDynamicRefreshPeriod(clientIdForDynamic, result.ttl);
							}
							
							app.config.logger.log(StringUtils.format("Last response code: %d for %s client", result.statusCode, client.getInstallId()));
							// The status code picks the client's fate. 200 applies the config.
							// 401, 440, 464, 480, 481 and 445 set PendingRegister. 447 blacklists
							// the client. 436 regenerates the install id. 503 aborts the run
							// quietly. 404 and 500 abort with a logged IOException. 427, 400 and
							// other codes log only.
							if (result.statusCode == 200)
							{
								dynamicConfig = app.serviceComponents.measurementComponents.agentComponents.settingsParser.parseSettings(result.body);

								// A null parse result leaves the client and stored config
								// untouched, and no change message is sent.
								if (dynamicConfig != null)
								{			
									licenseChanged = true;									
									
									//Flag a change of the user profile
									String previousUserProfile = app.persistence.settingsStore.getOrCreateConfig(clientIdForDynamic).getUserProfileUrl();
									// Both a null and an empty previous profile count as a first
									// assignment, not a change. For example, a stored empty string
									// and a new tag do not set the flag, while stored "a" and new
									// tag "b" do.
									if (previousUserProfile != null && previousUserProfile.length() > 0 && !previousUserProfile.equals(dynamicConfig.tag))
									{
										app.config.logger.log("User profile changed: Closing session");
										userProfileChanged = true;
										
								    }

				    				// The tag becomes the stored user profile URL, which later
				    				// serves as the static config URL and as the profile that log
				    				// packets are matched against.
				    				app.persistence.settingsStore.setUserProfileUrl(clientIdForDynamic, dynamicConfig.tag);
				    				app.persistence.settingsStore.setClientId(clientIdForDynamic, dynamicConfig.note);
				    				
					    			// Writes the parsed values onto the client entity. The hosting
					    			// URL logged next is read from that updated client.
					    			app.persistence.persistenceDao.applyServerConfig(client, dynamicConfig);			    				
					    			app.config.logger.log(StringUtils.format("Client %s hosting: %s", client.getInstallId(), client.getEsHostingWsUrl()));
								}
							}	
							else if (result.statusCode == 401)
							{
								// For these registration failures the packet ids are reset to 0
								// and 0, so the next/expected counters restart and uploadLogs
								// finds nothing pending.
								app.persistence.persistenceDao.setClientStatus(client, ClientStatus.PendingRegister);

								app.persistence.persistenceDao.setPacketIds(client, 0, 0);

								app.config.logger.log("Unauthorized client");
							}
							else if (result.statusCode == 440)
							{
								app.persistence.persistenceDao.setClientStatus(client, ClientStatus.PendingRegister);

								app.persistence.persistenceDao.setPacketIds(client, 0, 0);

								app.config.logger.log("Too many registered users");
							}
							else if (result.statusCode == 464)
							{
								app.persistence.persistenceDao.setClientStatus(client, ClientStatus.PendingRegister);

								app.persistence.persistenceDao.setPacketIds(client, 0, 0);

								app.config.logger.log("User profile incompatibility");
							}
							else if (result.statusCode == 447)
							{
								// Blacklisting also resets the packet ids, just like the
								// unauthorized cases.
								app.persistence.persistenceDao.blacklistClient(client);
									
								app.persistence.persistenceDao.setPacketIds(client, 0, 0);

								app.config.logger.log(StringUtils.format("Client %s was blacklisted", client.getInstallId()));
							}
							else if (result.statusCode == 480)
							{
								// Unsupported device, unsupported operator and missing company
								// keep the packet ids, unlike the 401, 440, 464 and 447 paths.
								app.persistence.persistenceDao.setClientStatus(client, ClientStatus.PendingRegister);

								app.config.logger.log("Unsupported device");
							}
							else if (result.statusCode == 481)
							{
								app.persistence.persistenceDao.setClientStatus(client, ClientStatus.PendingRegister);

								app.config.logger.log("Unsupported operator");
							}
							else if (result.statusCode == 445)
							{
								app.persistence.persistenceDao.setClientStatus(client, ClientStatus.PendingRegister);

								app.config.logger.log("Company Id not found");
							}
							else if (result.statusCode == 427) //Invalid XML response
							{							
								// Invalid XML only logs. Client status is not changed, so the
								// branch below decides on jobs using the status the client already
								// had.
								app.config.errorLog.log(StringUtils.format("Error getting dynamic config for client %s: INVALID XML", client.getInstallId()));
								
								if (result.body != null)
								{
									app.config.logger.log(result.body);
								}
							} 
							else if (result.statusCode == 436)
							{
								// The old install id is captured first because resetInstallId
								// replaces it on the client. The log line can then show both the
								// old and the new id.
								String clientId1 = client.getInstallId();

								app.persistence.persistenceDao.resetInstallId(client);

								app.config.logger.log(StringUtils.format("Error getting dynamic config for client %s: INVALID INSTALL ID. Regenerated installId: %s", clientId1, client.getInstallId()));
								
								if (result.body != null)
								{
									app.config.logger.log(result.body);
								}
							}
							else if (result.statusCode == 503)
							{
								// UploadException is caught by the inner handler as "server
								// temporarily unavailable". The rest of this sync, including the
								// job handling, is skipped.
								throw new UploadException();
							}
							else if (result.statusCode == 400) //Invalid request
							{							
								app.config.errorLog.log(StringUtils.format("Error getting dynamic config for client %s: INVALID REQUEST", client.getInstallId()));
								
								if (result.body != null)
								{
									app.config.logger.log(result.body);
								}							
							}
							else if (result.statusCode == 404)
							{
								throw new IOException("Not found");
							}
							else if (result.statusCode == 500)
							{
								throw new IOException("Internal server exception");
							}
							else
							{
								app.config.errorLog.log(StringUtils.format("Unexpected error code %d while getting dynamic config", result.statusCode));
								
								if (result.body != null)
								{
									app.config.logger.log(result.body);
								}
							}
							
							// Persists the refresh period, profile URL and client id written above
							// in one flush.
							app.persistence.settingsStore.flushConfigs();
						}
						
						// Any status other than Registered, whether it was set just now or
						// earlier, wipes every local job for the client. It also stamps both
						// refresh timestamps, so no job or static processing happens until a later
						// sync.
						if (client.getStatus() != ClientStatus.Registered)
						{
							//Delete jobs
							for (Job j : app.persistence.clientStore.getJobsFor(client))
							{
								app.persistence.clientStore.deleteJob(j);
															
								//Log the deletion to the job log
								app.config.logger.log(StringUtils.format("Deleted job. Id: %s, Name: %s", j.getJobId(), j.getName()));
								app.database.dao.prepare(j);
							}			

							app.subscribers.jobListSubscriber.refresh();

							// Both timestamps are set together so the unregistered client waits a
							// full period before either config is fetched again.
							app.persistence.settingsStore.setDynamicRefreshTimestamp(clientId, System.currentTimeMillis());
							app.persistence.settingsStore.setStaticRefreshTimestamp(clientId, System.currentTimeMillis());
							
							app.persistence.settingsStore.flushConfigs();		

							app.config.logger.log(StringUtils.format("Client not registered"));
						}
						else if (!Thread.currentThread().isInterrupted())
						{
	                		// The config is re-read here so processStaticConfig gets the user
	                		// profile URL that the dynamic step may just have stored.
	                		Config config = app.persistence.settingsStore.getOrCreateConfig(clientId);
							
							app.persistence.settingsStore.setStaticRefreshTimestamp(clientId, System.currentTimeMillis());
							
	            			app.persistence.settingsStore.flushConfigs();
							
							
							// The static config is fetched from the user profile URL. Its fetch
							// errors propagate as IOException to the inner catch.
							processStaticConfig(client, config.getUserProfileUrl());
																			
							// Because staticConfig is a field, a non-200 response leaves the value
							// from an earlier run in place, and the job sync below then runs
							// against that older job list.
							if (staticConfig == null)
							{
								app.config.logger.log(StringUtils.format("Can not retreive static config"));
							}
							else if (!Thread.currentThread().isInterrupted())
							{	
								app.config.logger.log("Processing Jobs");
								
								//Job ids known by the server
								HashSet<Integer> jobs = new HashSet<Integer>();
								// Collects the server's job ids. A local job whose id is absent
								// from this set is deleted in the next loop. For example, server
								// ids {3, 5} against local jobs 3, 4 and 5 delete job 4 only.
								for (PartInfo partInfo : staticConfig.jobs)
								{
									jobs.add(partInfo.sessionId);
								}
								
								//Used to determine if update is required
								boolean updateRequired = false;
								
								//Remove deleted jobs
								for (Job j : app.persistence.clientStore.getJobsFor(client))
								{
									// Each deletion marks that the scheduler must be reloaded.
									// updateJobs then adds its own result.
									if (!jobs.contains(j.getJobId()))
									{
										app.persistence.clientStore.deleteJob(j);
										
										//Log the deletion to the job log
										app.config.logger.log(StringUtils.format("Deleted job. Id: %s, Name: %s", j.getJobId(), j.getName()));
										updateRequired = true;
									}
									app.database.dao.prepare(j);
								}
								
								//Process current jobs					
								updateRequired|=updateJobs(client);
							
								
								// If the thread was interrupted, the scheduler reload is skipped.
								// jobsSynced is still set below, so the version check runs.
								if (!Thread.currentThread().isInterrupted())
								{
									if (updateRequired)
									{
										app.module.jobScheduler.reloadJobs(client);
										
										app.subscribers.jobListSubscriber.refresh();
									}	
									else
									{
										app.config.logger.log("Nothing to update");
									}
								}
								jobsSynced = true;
							}
						}
						
						// Only one message is posted, and a profile change wins over a license
						// change. dynamicConfig is only dereferenced when a flag is set, and a
						// flag is only set after a non-null parse.
						if (userProfileChanged)
						{
							app.subscribers.serverCommSubscriber.postMessageWithDetails(ServerCommSubscriber.Message.MSG_USER_PROFILE_CHANGED, client, dynamicConfig.limit, dynamicConfig.rank);
						}
						else if (licenseChanged)
						{
							app.subscribers.serverCommSubscriber.postMessageWithDetails(ServerCommSubscriber.Message.MSG_SERVER_AGENT_LICENSE_CHANGED, client, dynamicConfig.limit, dynamicConfig.rank);
						}
						
						// The flags are cleared only when the block completes. An exception thrown
						// above skips this reset.
						userProfileChanged = false;					
						licenseChanged = false;
					}
				}
				catch (UploadException unavailable)
				{
					// A 503 here ends the run without an error log entry. The started/ended
					// messages are still posted.
					app.config.logger.log("Communication aborted due to server temporary unavailable");
				}
				catch (IOException e)
				{
					app.config.logger.log(e);
				}
				catch (Exception e)
				{
					app.config.logger.log(e);
				}
			}
		}
		catch (Exception e)
		{
			// Errors from the error log itself are swallowed so the ended message below is still
			// posted.
			try
			{
				app.config.errorLog.log(e);
			}
			catch (Exception e1)
			{
			}
		}
		
		// Posted after every run, whatever happened above, so listeners can pair it with the
		// started message.
		try
		{
			app.config.logger.log("End server communication");
			
			app.subscribers.serverCommSubscriber.postMessage(ServerCommSubscriber.Message.MSG_SERVER_COMM_ENDED);
		}
		catch (Exception e)
		{
		}
		

		//Look for updates only when the jobs were synced
		if (jobsSynced)
		{
			// The client is looked up again because the 436 path may have changed its install id
			// during this run.
			app.config.logger.log("Looking for updates");
			
			boolean found = false;
			// A missing client, version number or version file URL leaves found false, and the run
			// logs "No updates available".
			Client client = app.persistence.persistenceDao.getCurrentClient();
			if (client != null)
			{
        		final Config config = app.persistence.settingsStore.getOrCreateConfig(client.getInstallId());
			
				if (config.getVersionNumber() != null)
				{
					if (config.getVersionFileUrl() != null)
					{
						try
						{
							//Compare the server version with the running version
							String[] verInfoArray = config.getVersionNumber().split("-")[0].split("\\.");
							String[] ver = NxCore.getFullVersion().split("-")[0].split("\\.");
							
							// A field that is not a number throws NumberFormatException. The catch
							// swallows it, so found stays false.
							if (Integer.parseInt(verInfoArray[0]) >= Integer.parseInt(ver[0]))
							{
								if (Integer.parseInt(verInfoArray[0]) > Integer.parseInt(ver[0]))
								{
									found = true;
								}
								else if (Integer.parseInt(verInfoArray[1]) >= Integer.parseInt(ver[1]))
								{
									if (Integer.parseInt(verInfoArray[1]) > Integer.parseInt(ver[1]))
									{
										found = true;
									} 
									else if (Integer.parseInt(verInfoArray[2]) >= Integer.parseInt(ver[2]))
									{
										if (Integer.parseInt(verInfoArray[2]) > Integer.parseInt(ver[2]))
										{
											found = true;
										}
										else if (Integer.parseInt(verInfoArray[3]) > Integer.parseInt(ver[3]))
										{
											found = true;
										}
									}
								}
							}

							try
							{
								//Verify if this version is selected to be skipped
								String skipVersion = NxSettings.getSkipVersion();
								// A version the user chose to skip is ignored. The match ignores
								// case and uses the full version string, including any suffix
								// after the hyphen.
								if (found && config.getVersionNumber().equalsIgnoreCase(skipVersion))
								{
									found = false;
									app.config.logger.log("Version '" + skipVersion + "' is skipped by user");
								}
								
								if (found)
								{
									// The connection is opened only to read the Content-Length
									// header and is then disconnected. No body is downloaded here.
									final URL url = new URL(config.getVersionFileUrl());

									//Send the request
									final URLConnection conn = url.openConnection();
									final int length = conn.getContentLength();
									if (conn instanceof HttpURLConnection)
									{
										((HttpURLConnection) conn).disconnect();
									}
									// getContentLength returns -1 when the size is unknown, and
									// that is treated the same as a missing file. For example,
									// 2048000 bytes is logged as 2000.00KB and announced.
									if (length > 0)
									{
										app.config.logger.log(StringUtils.format("New Update Available: '%s' (%.2fKB) at %s", config.getVersionNumber(), length / 1024F, url.toString()));
																				
										//Notify
										app.subscribers.updateAvailableSubscriber.postMessage(UpdateAvailableSubscriber.Message.MSG_UPDATE_AVAILABLE,
												config.getVersionNumber(),
												config.getVersionFileUrl(),
												length);
									}
									else
									{
										app.config.logger.log(StringUtils.format("Update '%s' found but URL not exists: %s", config.getVersionNumber(), url.toString()));
										found = false;
									}
								}
							}
							catch (MalformedURLException e1)
							{
								app.config.logger.log(e1);
							}
							catch (IOException e1)
							{
								app.config.logger.log(e1);
							}
						}
						catch (NumberFormatException e)
						{
						}
					}
				}
			}
				
			if (!found)
			{
				app.config.logger.log("No updates available");
			}
		}
	}	
	
	
	/**
	 * Starts UpdateDownloader on a new thread, unless a download is already flagged as running.
	 * Any exception is logged rather than thrown.
	 */
	public final void startUpdateDownload(String desiredVersionNumber, String downloadUrl)
	{
		try
		{
			app.config.logger.log("Start downloading update");
	        // The flag is checked and set on the calling thread. finishDownload clears it, so only
	        // one download runs at a time when calls come from a single thread.
	        if (!downloading)
	        {
		        downloading = true;
		        // The cancel flag is cleared before the thread starts so a cancel from an earlier
		        // download does not stop the new one.
		        cancelRequested = false;
		        
		        // This instance is passed to the downloader, which gives it access to the
		        // package-private flags, finishDownload and deleteDownloadedUpdates.
		        downloadThread = new Thread(new UpdateDownloader(this, downloadUrl, desiredVersionNumber));
		        downloadThread.start();
	        }
	        else
	        {
	        	app.config.logger.log("There is a downloading update in progress");
	        }
		}
		catch (Exception e)
		{
			try
			{
				app.config.logger.log(e);
			}
			catch (Exception e1)
			{
			}
		}
	}	
	
	
	/**
	 * Uploads or reports every pending log packet of the current client, in id order, until one
	 * fails. It always posts MSG_UPLOAD_ENDED at the end and throws nothing.
	 */
	public final void uploadLogs()
	{
		int logsToUpload = 0;
		try
		{
			app.config.logger.log("Start server uploading");
			
			Client client = app.persistence.persistenceDao.getCurrentClient();
			if (client != null)
			{
				try
				{
					// The pending count is the gap between the next id to be written and the id
					// the server expects. For example, next 12 and expected 9 give 3 packets,
					// namely 9, 10 and 11.
					logsToUpload = (client.getNextPacketId() - client.getExpectedPacketId());	
					if (logsToUpload > 0)
					{
						app.config.logger.log("Number of logs to upload: " + logsToUpload);
						
						// The loop relies on uploadLogPacket moving the client's expected id
						// through the server's reply. The condition is re-read from the client on
						// every pass.
						while(client.getExpectedPacketId() < client.getNextPacketId())
						{
							// A false result means the packet neither uploaded nor got reported,
							// so later packets are not tried until the next call.
							if (!uploadLogPacket(client, client.getExpectedPacketId()))
					        {
					        	break;
					        }
					    }
					}
				}
				catch (Exception e)
				{
					try
					{
						app.config.logger.log(e);
					}
					catch (Exception e1)
					{
					}
				}	
				
				// The finish line is logged only when there was something to upload.
				if (logsToUpload > 0)
				{
					try
					{
						app.config.logger.log("Finished logs upload");
					}
					catch (Exception e)
					{
						app.config.logger.log(e);
					}
				}
			}
		}
		catch (Exception e)
		{
			try
			{
				app.config.errorLog.log(e);
			}
			catch (Exception e1)
			{
			}
		}
		
		// Posted even when no client exists or an exception occurred, so listeners always see the
		// upload end.
		try
		{
			//Notify the end of the upload
			app.subscribers.uploadLogsSubscriber.postMessage(UploadLogsSubscriber.Message.MSG_UPLOAD_ENDED, null, null);
			
			app.config.logger.log("End server uploading");
		}
		catch (Exception e)
		{
		}
	}	
	
	
    /**
     * Only sets the volatile flag. Stopping the transfer is left to the download thread, which
     * reads the flag.
     */
    public final void cancelDownload()
    {
        cancelRequested = true;
    }

    // Called by the download thread when it ends, so a later request can start a new download
    void finishDownload()
    {
        // The reference is dropped before the flag is cleared, so a new start sees no running
        // download.
        downloadThread = null;
        downloading = false;
    }

    //Delete the downloaded update packages (.apk) from the given folder
    void deleteDownloadedUpdates(File dir)
    {
    	try
    	{
    		// Only names ending in ".apk" are listed, using FileSuffixFilter. The result of each
    		// delete is not checked.
    		String[] files = dir.list(new FileSuffixFilter("apk"));
    		// File.list returns null when the path is not a directory or cannot be read. In that
    		// case nothing is deleted.
    		if (files != null)
    		{
    			for (String name : files)
    			{
    				app.config.logger.log("Delete update: " + name);
    				new File(dir, name).delete();
    			}
    		}
    	}
    	catch (Exception e)
    	{
    		try
    		{
    			app.config.logger.log(e);
    		}
    		catch (Exception e1)
    		{
    		}
    	}
    }

	
	/**
	 * Fetches the static config from the given URL and stores its refresh period, activity
	 * thresholds, licenses, battery drainage event, GPS quota, heat-map permission, user profile and
	 * update info. It then rebuilds the operator white list
	 * for this install id. Fetch failures propagate as IOException. A non-200 response only logs
	 * and leaves the staticConfig field unchanged.
	 */
	private void processStaticConfig(Client client, String url) throws IOException
    {
	    // This method sets the staticConfig field, which syncWithServer and updateJobs read after
	    // it returns.
	    app.config.logger.log("Processing static config");
    	
    	String clientId = client.getInstallId();
    	
		//Get remote config
		HttpResult result = app.serviceComponents.measurementComponents.serverRequests.fetchPlain(url);
		// The response code is recorded before the status check, so a failed static fetch is also
		// reflected.
		NxSettings.setLastServerResponseCode(result.statusCode);
		if (result.statusCode == 200)
		{
			// A null parse result skips all storage and the white list rebuild. The field then
			// holds null, and syncWithServer reports that the static config could not be
			// retrieved.
			staticConfig = app.serviceComponents.measurementComponents.agentComponents.settingsParser.parseConfig(result.body);

			if (staticConfig != null)
			{
				// The TTL from the static config becomes the static refresh period.
				app.persistence.settingsStore.setStaticRefreshPeriod(clientId, staticConfig.ttl);

				final Integer newActivityRadioUploadThreshold = staticConfig.activityRadioUploadThreshold;
				final Integer newActivityRadioDownloadThreshold = staticConfig.activityRadioDownloadThreshold;
				final Integer newActivityIpUploadThreshold = staticConfig.activityIpUploadThreshold;
				final Integer newActivityIpDownloadThreshold = staticConfig.activityIpDownloadThreshold;
				
    			final Config config = app.persistence.settingsStore.getOrCreateConfig(clientId);
				
				// A license change is marked on the current logging session only when both stored
				// license flags are already set. The fetched licenses are written a few lines
				// below, so the comparison sees the old values.
				if (config.getActiveLicense() != null && 
					config.getPassiveLicense() != null &&
    				(config.getActiveLicense() != staticConfig.activeLicense || config.getPassiveLicense() != staticConfig.passiveLicense) && 
					NxCore.getVersionPrefix() == NxSettings.getLastKnownVersion() &&
					NxSettings.getLastKnownVersion() != null && 
					NxSettings.getLastKnownVersion().length() > 0)
				{
					// Any failure while finding or updating the session is swallowed, so the rest
					// of the static config is still stored.
					try
					{
						Session session = app.persistence.logStore.findLoggingSession();
						app.persistence.logStore.updatePartTrigger(session, NotificationReason.ChangeLicense);
					}
					catch(Exception e)
					{
					}
				}				
    			// All setters run before a single flush, so the thresholds, licenses, battery,
    			// GPS, heat-map, profile and update values are persisted together.
    			app.persistence.settingsStore.setActivityThresholds(clientId, newActivityRadioUploadThreshold, newActivityRadioDownloadThreshold, newActivityIpUploadThreshold, newActivityIpDownloadThreshold);
    			app.persistence.settingsStore.setLicenseFlags(clientId, staticConfig.activeLicense, staticConfig.activeIpPcap, staticConfig.activeLayer3Pcap, staticConfig.passiveLicense);
    			app.persistence.settingsStore.setBatteryDrainageEvent(clientId, staticConfig.batteryDrainageEventPercentage, staticConfig.batteryDrainageEventPeriod);
    			app.persistence.settingsStore.setGpsQuota(clientId, staticConfig.gpsQuotaEnabled, staticConfig.gpsHourQuota, staticConfig.gpsDayQuota, staticConfig.gpsLowBatteryValue);
    			app.persistence.settingsStore.setHeatMapAllowed(clientId, staticConfig.allowHeatMapRequests);
    			app.persistence.settingsStore.setUserProfile(clientId, String.valueOf(staticConfig.idUserProfile));
    			// The version file URL and version number stored here are what the version check
    			// in syncWithServer reads.
    			app.persistence.settingsStore.setUpdateInfo(clientId, staticConfig.automaticUpdate, staticConfig.versionFileUrl, staticConfig.versionNumber);
    			
    			app.persistence.settingsStore.flushConfigs();
    			
    			//Config operator white list
                app.config.logger.log("Processing operator white list");
                // Locking on the shared database object keeps the delete-then-recreate of the
                // white list from interleaving with other code that locks the same object.
                synchronized (app.database)
                {
                	//Get id
                	String id = client.getInstallId();
                	
                	//Delete old operator white list
					OperatorWhiteList toDelete = app.database.operatorWhiteListDao.createEntity();
					// A fresh entity carrying only the install id serves as the query template for
					// the rows to remove.
					toDelete.setInstallId(id);
					for (OperatorWhiteList remove : app.database.operatorWhiteListDao.findRelated(toDelete))
					{
						app.database.operatorWhiteListDao.remove(remove);
					}
		    		app.database.operatorWhiteListDao.prepare(toDelete);
			    	
			    	//Create new operator white list if enabled
					app.persistence.settingsStore.setOperatorWhiteListEnabled(id, staticConfig.operatorWhiteListEnabled);

	    			// When the list is disabled, the old rows are still removed, so the cache
	    			// reload below finds none for this id.
	    			if (staticConfig.operatorWhiteListEnabled)
	    			{
                    	for (ProviderInfo plmn : staticConfig.operatorWhiteList)
						{
                    		OperatorWhiteList entry = app.database.operatorWhiteListDao.createEntity();
                    						
							entry.setInstallId(id);
							entry.setResourceId(plmn.id);
							entry.setOperatorDisplayName(plmn.name);
							// The provider's host and filePath are parsed into MCC and MNC. A
							// non-numeric value throws NumberFormatException, which leaves the
							// lock and is logged by syncWithServer's inner catch.
							entry.setMcc(Integer.valueOf(plmn.host));
							entry.setMnc(Integer.valueOf(plmn.filePath));
							entry.setOperatorFullName(plmn.query);
							app.database.operatorWhiteListDao.cacheEntry(entry);
							app.database.operatorWhiteListDao.prepare(entry);						
						}	
	    			}
	    			
	    			// The cache is reloaded inside the lock, after the table is rewritten, so it
	    			// reflects the rows just written.
	    			app.persistence.operatorWhiteListCache.loadWhiteList(id);
                }
			}
		}
		else
		{
			// On a non-200 response the staticConfig field keeps its previous value, and the
			// caller does not see the failure.
			app.config.errorLog.log(StringUtils.format("Unexpected error code %d while getting static config", result.statusCode));
			if (result.body != null)
			{
				app.config.errorLog.log(result.body);
			}
		}
    }
    
    /**
     * Downloads every server job that is missing locally or has a newer timestamp string. It
     * returns true when the scheduler should reload, and false early if the thread is interrupted,
     * even when jobs were already saved.
     */
    boolean updateJobs(Client client)
    {
    	boolean updated = false;
    	// Needs staticConfig to be non-null. syncWithServer only calls it after that check.
    	for (PartInfo partInfo : staticConfig.jobs)
    	{
    		Job toGet = app.database.dao.createEntity();
    		toGet.setInstallId(client.getInstallId());
    		toGet.setJobId(partInfo.sessionId);
    		
    		// Looks the job up by install id and job id, using a template entity built just above.
    		Job localJob = app.database.dao.findById(toGet);
    		if (localJob != null)
    		{
    			String localTs = localJob.getTimestamp();
    			String remoteTs = partInfo.sessionName;
    			
    			// Timestamps are compared as strings, lexicographically, with sessionName holding
    			// the remote timestamp. For example, local "0005" and remote "0010" compare below
    			// zero, so the job is fetched again.
    			Boolean newJob = (localTs.compareTo(remoteTs) < 0);
    			app.config.logger.log(StringUtils.format("%s %s <-> %s - Update job: %s", localJob.getName(), localTs, remoteTs, newJob));
    		}
    		
    		if (localJob == null || localJob.getTimestamp().compareTo(partInfo.sessionName) < 0)
    		{
	    		try
	    		{
	    			//Get remote job and save it
					HttpResult result = app.serviceComponents.measurementComponents.serverRequests.fetchWithAuth(client, partInfo.path);
					// partInfo.path is fetched with client authentication. Only a 200 response
					// produces a job.
					if (result.statusCode == 200)
					{
						Job job = app.serviceComponents.measurementComponents.agentComponents.jobFactory.createJob(client, partInfo, result.body);
					
						//Log the downloaded job
						if (job != null)
						{
							app.config.logger.log("Downloaded job " + job.getJobId() + ": " + job.getName());
						}

			    		// The job is passed to prepare whether or not createJob returned null.
			    		app.database.dao.prepare(job);
	
			    		updated = true;
					}
					else if (result.statusCode == 503)
					{
						// A 503 here is not caught in this method. It leaves updateJobs and ends
						// the whole sync through the handler in syncWithServer.
						throw new UploadException();
					}
					else
					{
						app.config.errorLog.log("Unexpected error code downloading job: " + result.statusCode);
						
			    		// Other codes still report an update, so the scheduler reloads with
			    		// whatever jobs are stored.
			    		updated = true;
					}				
    			}
    			catch (IOException e)
    			{
    				// A transport failure for one job is logged and the loop moves on to the next
    				// job. It still counts as an update.
    				app.config.logger.log(StringUtils.format("Error downloading job %d", partInfo.sessionId));
    				
		    		updated = true;
    			}
			}
    		
    		app.database.dao.prepare(toGet);
    		
    		if (localJob != null)
    		{
    			app.database.dao.prepare(localJob);
    		}
    		
    		
    		//Stop if the current thread got interrupted
    		if (Thread.currentThread().isInterrupted())
    		{
	    		// An interruption returns false, so syncWithServer skips the scheduler reload for
	    		// this run.
	    		return false;
    		}
    	}
    	
    	return updated;
    }
    
    /**
     * Handles one packet id. If the packet is allowed and still waiting, it uploads the zip and
     * queues a notification. If it is missing, deleted or disallowed, it reports the packet as
     * unrecoverable. Both success paths store the server's expected and secured ids and return
     * true.
     */
    private boolean uploadLogPacket(Client client, int packetId)
    {
    	// Stays false for 503, for failed requests, and for packet statuses that neither branch
    	// below handles. uploadLogs then stops its loop.
    	boolean continueUploading = false;
    	
    	app.config.logger.log(StringUtils.format("Starting log upload: %d", packetId));
    	
    	// The packet may be null when no stored packet has this id. That case is reported as
    	// unrecoverable.
    	LogPacket packet = app.persistence.persistenceDao.getLogPacket(client, packetId);
    	
    	//Use the session type as parameter, unknown by default
    	Status sessionTrigger;
    	// The trigger is used only for the start and end messages. Unknown stands in when no
    	// packet exists.
    	if (packet != null)
    	{
    		sessionTrigger = packet.getSessionTrigger();
    	}
    	else
    	{
    		sessionTrigger = Status.Unknown;
    	}
	    			    	
    	// Posted outside the try block, so the matching end message below follows it on every path
    	// that returns normally.
    	app.subscribers.uploadLogsSubscriber.postMessage(UploadLogsSubscriber.Message.MSG_UPLOAD_STARTED, sessionTrigger, 1);
    	
        try
        {
            // The permissions are read from the current config, so a mode change made after a
            // packet was recorded still applies to it.
            Config config = app.persistence.settingsStore.getOrCreateConfig(client.getInstallId());
	    	boolean passiveSessionsAllowed = config.getPassiveSessionsAllowed();
            boolean feedbackSessionsAllowed = config.getFeedbackSessionsAllowed();
        	boolean oneButtonTestAllowed = config.getOneButtonTestAllowed();	    	
            

            //Verify if this packet is unrecoverable
            boolean promoteToWaitingZipDelete = false;
            
	    	// The permission and inverted-part checks run only for packets recorded under the
	    	// current user profile. TextUtils.equals treats two nulls as equal. Packets recorded
	    	// under another profile skip these checks.
	    	if (packet != null && 
	    		packet.getStatus() != LogPacket.Status.WaitingZipDelete &&  
	    		android.text.TextUtils.equals(config.getUserProfileUrl(), packet.getUserProfile()))
	    	{
	        	//Verify if packet is passive while is not allowed
	        	if (packet.getSessionTrigger() == Status.Passive && 
	    			!passiveSessionsAllowed)
	        	{    			
	    			app.config.logger.log(StringUtils.format("Passive sessions not allowed in this mode", new Object[0]));
	    			
	    			promoteToWaitingZipDelete = true;
	        	}
	    		
	        	//Verify if packet is feedback while is not allowed
	        	if (packet.getSessionTrigger() == Status.Feedback && 
	    			!feedbackSessionsAllowed)
	        	{    			
	    			app.config.logger.log(StringUtils.format("Feedback sessions not allowed in this mode", new Object[0]));
	    			
	    			promoteToWaitingZipDelete = true;
	        	}

	        	//Verify if packet is one button while is not allowed
	        	if (packet.getSessionTrigger() == Status.Onebutton && 
		    		!oneButtonTestAllowed)
			    {    			
			    	app.config.logger.log(StringUtils.format("One button sessions not allowed in this mode", new Object[0]));
			    			
				   	promoteToWaitingZipDelete = true;
			    }
	        	
	    		// A packet whose session has an inverted part is also dropped, just like a
	    		// disallowed session type.
	    		if (app.persistence.logStore.hasInvertedPart(packet))
	    		{
	    			app.config.logger.log(StringUtils.format("PacketId: %d from and invalid session %d part FROM %s - %s", 
	    				packetId,
	    				packet.getSessionId(),
	    				packet.getBeginTimestamp(),
	    				packet.getEndtimestamp()));

	    			promoteToWaitingZipDelete = true;
	    		}
	    	}
		    
    	
        	//Promote to waiting zip and delete
        	if (promoteToWaitingZipDelete)
        	{
    			// packet is non-null here, because the flag can only be set inside the non-null
    			// check above.
    			app.config.logger.log(StringUtils.format("Promoting log packet to waitingZipDelete. PacketId: %d - SessionTrigger: %s", 
	    				packetId, 
	    				Status.toLabel(packet.getSessionTrigger())));
	    			
        		// After marking, the local packet is set to null, which routes it into the
        		// unrecoverable branch below.
        		app.persistence.logPacketManager.markUploadedForDeletion(client, packetId);
        		
        		//Mark packet unrecoverable so blocked packet will be reported as unrecoverable
	    		packet = null;
        	}            

	    	// A null status stands for "no usable packet" and selects the unrecoverable branch.
	    	LogPacket.Status packetStatus = null;
	    	if (packet != null)
	    	{
	    		packetStatus = packet.getStatus();
	    	}


	    	//Packet missing or already deleted: report it as unrecoverable
	    	if (packetStatus == null ||
        		packetStatus == LogPacket.Status.WaitingZipDelete ||
        		packetStatus == LogPacket.Status.ZipDeleted)
	    	{	    		
	    		// The server is told the id is lost, so its expected id can move past it. Without
	    		// this the upload loop would stay stuck on this id.
	    		app.config.logger.log("Starting notification of unrecoverable packet");
	    		
	    		// The license and triggers are filled in only when the packet object is still
	    		// available, that is, when its status was WaitingZipDelete or ZipDeleted.
	    		PacketDescriptor packetBuilder = new PacketDescriptor();
	        	packetBuilder.packetId = packetId;
	        	packetBuilder.recoverable = false;
	        	
	        	if (packet != null)
	        	{
					packetBuilder.license = packet.getLicense();
		        	packetBuilder.sessionType = packet.getSessionTrigger();
		        	packetBuilder.partTrigger = packet.getPartTrigger();
	        	}
	        	
	        	//Unrecoverable packets have no begin or end time
	        	packetBuilder.version = "";			        	
	        	packetBuilder.description = "";
	        	
	        	
				// The same queue request serves both lost and uploaded packets. The recoverable
				// flag tells them apart.
				HttpResult result = app.serviceComponents.measurementComponents.serverRequests.buildQueuePacketRequest(client, packetBuilder);
				if (result.statusCode == 200)
				{		    				
		    		//Read the packet ids returned by the server
	    			IdPair idPair = app.serviceComponents.measurementComponents.agentComponents.securedMsgParser.parseMsgStatus(result.body);

	    			// The server's reply carries the next ids. Its mnc field becomes the expected
	    			// packet id and its mcc field becomes the secured packet id.
	    			Client c = app.persistence.persistenceDao.updateExpectedPacketId(client, idPair.mnc);

	    			app.persistence.persistenceDao.updateSecuredPacketId(c, idPair.mcc);

		    		app.config.logger.log(StringUtils.format("Notified unrecoverable packet. Id: %s", packetId));

	    			continueUploading = true;
					
					app.config.logger.log("Finished notification of unrecoverable packet");
				}
				else if (result.statusCode == 503)
				{
					// A 503 is caught below as temporary unavailability. continueUploading stays
					// false, so the loop pauses.
					throw new UploadException();
				}
				else if (result.statusCode == 447)
				{
					// A 447 blacklists the client and then fails the packet through the
					// IOException handler.
					app.persistence.persistenceDao.blacklistClient(client);

					throw new IOException(StringUtils.format("Client %s was blacklisted", client.getInstallId()));
				}
				else
				{
					throw new IOException(StringUtils.format("Unexpected result code notifying unrecoverable packet: %s", result.statusCode));
				}
	    	}
	    	//If valid packet ready to be upload send it and notify to server
	    	else if (packetStatus == LogPacket.Status.WaitingUpload ||      		
	        	packetStatus == LogPacket.Status.WaitingUploadConfirmation)
	    	{
	    		// Both WaitingUpload and WaitingUploadConfirmation are uploaded again. A packet
	    		// waiting for confirmation is therefore re-sent on a later pass.
	    		app.config.logger.log("Starting packet upload");

	    		//Send the packet
				HttpResult result = app.serviceComponents.measurementComponents.serverRequests.uploadLogFile(client, packet, new File(packet.getZipPath()));
	    		// The zip at the packet's stored path is sent first. Only a 200 response leads to
	    		// the optional FTP copy and the queue notification.
	    		if (result.statusCode == 200)
	        	{
	    			// When no FTP settings exist, the FTP step is skipped. Otherwise a failed FTP
	    			// upload aborts this packet with an IOException.
	    			if (FtpLogUploader.isConfigEmpty(app.appContext)
	    				|| FtpLogUploader.uploadFile(new File(packet.getZipPath()), app.appContext))
	    			{	    		
		    			//Send notification of uploaded file
	    				PacketDescriptor packetBuilder = new PacketDescriptor();
			        	// Recoverable notifications carry the packet's own id and license data,
			        	// unlike the unrecoverable ones.
			        	packetBuilder.packetId = packet.getPacketId();
			        	packetBuilder.recoverable = true;
			        	packetBuilder.sessionType = packet.getSessionTrigger();
			        	packetBuilder.license = packet.getLicense();
			        	packetBuilder.partTrigger = packet.getPartTrigger();
			        	
		    			//Begin time of the packet
		    			Long beginTs = Long.parseLong(packet.getBeginTimestamp());		    			
		    			// The begin and end timestamps are stored as epoch-millisecond strings.
		    			// They are formatted into the version and description fields, and a
		    			// non-numeric value throws NumberFormatException, which is caught below.
		    			packetBuilder.version = app.utilities.dateTimeFormat.format(new Date(beginTs));
		    			
		    			//End time of the packet
		    			Long endTs = Long.parseLong(packet.getEndtimestamp());		    			
		    			packetBuilder.description = app.utilities.dateTimeFormat.format(new Date(endTs));
		    			
		    			app.config.logger.log("Starting packet notification");
		    			
						// The notification reuses result, so the code checked below is the queue
						// reply, not the upload reply.
						result = app.serviceComponents.measurementComponents.serverRequests.buildQueuePacketRequest(client, packetBuilder);
						if (result.statusCode == 200)
		    			{			    				
				    		//Read the packet ids returned by the server
			    			IdPair idPair = app.serviceComponents.measurementComponents.agentComponents.securedMsgParser.parseMsgStatus(result.body);
			    			

			    			//Mark as confirmation packet
			    			app.persistence.logPacketManager.setPacketStatus(packet, LogPacket.Status.WaitingUploadConfirmation);
			    			
			    			// The status is set to WaitingUploadConfirmation before the ids move.
			    			// Each updated client returned is passed to the next update and to the
			    			// log line.
			    			Client c = app.persistence.persistenceDao.updateExpectedPacketId(client, idPair.mnc);
			    			c = app.persistence.persistenceDao.updateSecuredPacketId(c, idPair.mcc);
			    			
		    				app.config.logger.log(StringUtils.format("Uploaded packet to server. InstallId: %s, UserID: %s, PacketId: %d, ExpectedPacket: %d, SecuredPacket: %d", 
		    					packet.getInstallId(),
		    					c.getUserId(),
		    					packet.getPacketId(),
		    					c.getExpectedPacketId(),
		    					c.getSecuredPacketId()));
	        			}
		    			else if (result.statusCode == 442) //The packet received was not expected by the server
		    			{
			    			//Read the packet ids returned by the server
			    			IdPair idPair = app.serviceComponents.measurementComponents.agentComponents.securedMsgParser.parseMsgStatus(result.body);
			    			
			    			// A 442 means the server expected a different packet. Taking its ids
			    			// re-aligns the client, and the method still returns true so
			    			// uploadLogs retries from the corrected id.
			    			Client c = app.persistence.persistenceDao.updateExpectedPacketId(client, idPair.mnc);
			    			c = app.persistence.persistenceDao.updateSecuredPacketId(c, idPair.mcc);

		    				app.config.logger.log(StringUtils.format("Uploaded packet but was unexpected: %d, ExpectedPacket: %d, SecuredPacket: %d", 
		    					packet.getPacketId(),
		    					c.getExpectedPacketId(),
		    					c.getSecuredPacketId()));		   

		    				app.config.logger.log(result.body);
		    			}
		    			else if (result.statusCode == 503)
		    			{
		    				app.config.logger.log(result.body);
		    				// The body is logged before aborting so the server's reason appears in
		    				// the log.
		    				throw new UploadException();
		    			}
		    			else
		    			{
		    				app.config.logger.log(result.body);
		    				throw new IOException(StringUtils.format("Unexpected result code: %s", result.statusCode));
		    			}							    		
	    			}
	    			else
    				{
	    				throw new IOException("Error uploading log to Ftp Server Log");
	    			}
	        	}
	    		else
	    		{
	    			throw new IOException(StringUtils.format("Error %s uploading log packet", result.statusCode));
	    		}
	    		
				// Reached after a 200 or 442 queue reply. Every other outcome throws before this
				// point.
				app.config.logger.log("Finished packet upload");
				
            	// Only this assignment and the one in the unrecoverable branch let uploadLogs move
            	// on.
            	continueUploading = true;
	    	}
        } 
        catch (UploadException unavailable)
        {
			app.config.logger.log("Communication aborted due to server temporary unavailable");
        }
        catch (IOException e1)
        {
        	try
        	{
        		app.config.logger.log(e1);
        	}
        	catch (Exception e)
        	{
        	}
        } 
        catch (Exception e1)
        {
        	try
        	{
        		app.config.logger.log(e1); 
        	}
        	catch (Exception e)
        	{
        	}        	
        }
		
        //Always notify the end of the log processing
		app.subscribers.uploadLogsSubscriber.postMessage(UploadLogsSubscriber.Message.MSG_SERVER_PROCESS_LOG_ENDED, sessionTrigger, null);
        
		// The log line and the end message run after every caught failure too, so the upload
		// listeners see the end of each packet.
		app.config.logger.log("Finished log upload");
		// A false value makes uploadLogs stop at this packet id until its next call.
		return continueUploading;
    }     
    
	/**
	 * Accepts file names by suffix. It is used by deleteDownloadedUpdates to find update packages.
	 */
	final class FileSuffixFilter implements FilenameFilter
	{
		
		//Filter used to check only certain extension files
		String suffix;

		/**
		 * A dot is prepended to the given extension. For example, "apk" becomes ".apk".
		 */
		public FileSuffixFilter(final String suffix)
		{
			super();
			this.suffix = null;
			this.suffix = "." + suffix;
		}
		
		@Override
		public final boolean accept(final File dir, final String name)
		{
			// The match is case-sensitive and ignores the directory. For example, "update.apk" is
			// accepted, while "update.APK" and a bare "apk" are not.
			return name.endsWith(this.suffix);
		}		
	}	    
}
