package ch.dorlevan.nxdroid.core.logging;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.LogPacket;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportSession;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportTask;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.nxdroid.core.util.SessionFiles;
import ch.dorlevan.util.StringUtils;

import java.io.File;
import java.util.List;

/**
 * This class removes obsolete data from the system: stored zip packets,
 * active sessions above the session limit and passive sessions.
 */
public final class SessionCleaner {
	
	/** The NxCore singleton instance */
	private NxCore core = NxCore.getInstance();
	
	/** The maximum number of sessions */
	private int maxSessions = 50;
	
	/**
	 * Remove all the session data
	 * @param session
	 */
	private void deleteSessionData(Session session)
	{
		if (session.getSessionTrigger() != Status.Passive && session.getSessionTrigger() != Status.Feedback)
		{
			// Unregister related report session
			try {
				ReportSession e = core.database.reportSessionRepo.createEntity();
				e.setInstallId(session.getInstallId());
				e.setSessionId(session.getSessionId());
				
				//Lock database
				synchronized (core.database) {
					core.database.reportSessionRepo.cacheEntry(e);
				}
				core.database.reportSessionRepo.prepare(e);
			} catch (Exception e) {
				core.config.logger.log(e);
			}
		
			try {		    
				// Delete related reportTasks
				//Lock database
				synchronized (core.database) {
					ReportTask reportTask = core.database.reportTaskRepo.createEntity();
					reportTask.setInstallId(session.getInstallId());
					reportTask.setSessionId(session.getSessionId());
					List<ReportTask> tasks = core.database.reportTaskRepo.findRelated(reportTask);
					core.config.logger.log("Task list to delete: " + tasks.size());
					
					for (ReportTask task : tasks) {
						core.database.reportTaskRepo.remove(task);
						core.database.reportTaskRepo.prepare(task);
					}
					
					core.database.reportTaskRepo.prepare(reportTask);
				}
			} catch (Exception e) {
				core.config.logger.log(e);
			}
		}
		
		// Delete plain data
		deleteFile(core.appContext.getDatabasePath(SessionFiles.getSessionFileName(session)));
		
		// Delete pcaps
		deleteFile(new File(SessionFiles.getIpPcapPath(session)));

		deleteFile(new File(SessionFiles.getL3PcapPath(session)));
		
		//Delete the session entry
		//Lock database
		synchronized (core.database) {
			core.database.sessions.remove(session);
		}
	}
	
	/**
	 * Wrapper to delete a file and check possible conditios
	 * @param file
	 */
	private void deleteFile(File file) { 
		if (file.exists()) {
			
	    	if (!file.delete()) {
	    		throw new RuntimeException (StringUtils.format("Could not delete file <%s>", file.getAbsolutePath())); 
			}
	    	
	    	if ( file.exists()) {
	    		throw new RuntimeException (StringUtils.format("File <%s> still exists after a succesful? deletion", file.getAbsolutePath())); 
	    	}
	    	
	    } else {
	    	core.config.logger.log(StringUtils.format("File does not exists: %s", file.getAbsoluteFile()));  		    	
	    }
	}
	
	/**
	 * Reset the number of sessions kept by the auto deletion
	 */
	public void resetSessionLimit() {
		this.maxSessions = 50;
	}
	
	/**
	 * Deletes all stored zip packets, the oldest active sessions above the
	 * session limit and the passive sessions.
	 */
	public void cleanOldData() {
		
		//Delete all zips from database
		try {    		    
			//Recover all saved packets
			List<LogPacket> packets = core.persistence.logPacketManager.listPacketsAwaitingZipDelete();
			for (LogPacket packet : packets) {
				int packetId = packet.getPacketId();
				try {
					//Try to delete packages from the DB
		        	deleteFile(new File(packet.getZipPath()));
	
					//Clean up the packet table
					core.database.logPackets.remove(packet);
					core.persistence.logStore.flushEarlierSessions(packet);
	
					core.config.logger.log("Deleted zip: " + packetId);                
				
				} catch (Exception e) {
		            try { 
		            	core.config.logger.log(e); 
		            	core.config.logger.log(StringUtils.format("Error while deleting zip %d", packetId));      		
		            } catch (Exception e2) { }
				}
				core.database.logPackets.prepare(packet);            
			}
			
		} catch (Exception e) {
            try { core.config.logger.log(e); } catch (Exception e2) { }
		}
		
        //Purge old sessions
        try {
        	Client client = core.persistence.persistenceDao.getCurrentClient();
        	if (client != null) {        		
        		//Retrieve active sessions from database for the client
	        	List<Session> activeSessions = core.persistence.logStore.getFlushedSessions(client.getInstallId());
	        	
	        	int totalSessions = activeSessions.size();
	        	if (totalSessions > maxSessions)
	        	{
	        		int expiredSessions = totalSessions - maxSessions;
	        		core.config.logger.log("Number of qos sessions to delete from DB: " + expiredSessions);
	        		
	        		for (int i = 0; i < expiredSessions; i++) {
	        			Session session = activeSessions.get(i);
	        			
	        			int sessionId = session.getSessionId();
	        			try {
	        				deleteSessionData(session);
	        				
		            		core.config.logger.log("Deleted active session: " + sessionId);
	        			} catch (Exception e) {
				            try { 
				            	core.config.logger.log(e); 
				            	core.config.logger.log(StringUtils.format("Error while deleting active session %d", sessionId));     		
				            } catch (Exception e2) { }	        				
	        			}
	        		}
	        	}

	        	for (Session session : activeSessions) {        					        				        			
	        		//Remove the read lock created for this request
		        	core.database.sessions.prepare(session);        			
	        	}

	    		List<Session> qoeSessions = core.persistence.logStore.getFlushedPassiveSessions(client.getInstallId());
	    		
	    		if (NxConfig.IsDebugBuild) {
	            	int totalReports = qoeSessions.size();
	            	if (totalReports > 3)
	            	{
	            		int max = totalReports -3;
		    			for (int i = 0; i < max; i++) {
		    				qoeSessions.remove(3);
		    			}
	            	}		    		
				}

				for (Session session : qoeSessions) {
					try {         
						deleteSessionData(session);	        			
					
	            		core.config.logger.log("Deleted passive session: " + session.getSessionId());
		    		} catch (Exception e) {
			            try { 
			            	core.config.logger.log(e); 
			            	core.config.logger.log(StringUtils.format("Error while deleting qoe session %d", session.getSessionId()));     		
			            } catch (Exception e2) { }
		    		}
				}

				for (Session session : qoeSessions) {
	        		//Remove the read lock created for this request
		        	core.database.sessions.prepare(session);        			        	
				}
        	}
        } catch (Exception e) {
            try { core.config.logger.log(e); } catch (Exception e2) { }
        }
	}
}
