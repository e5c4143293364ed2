package ch.dorlevan.nxdroid.core.executor.mtc;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.jobs.AgentTask;
import ch.dorlevan.nxdroid.core.jobs.specs.FtpTask;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogFtp;
import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber.Message;
import ch.dorlevan.nxdroid.core.types.NetDirection;
import ch.dorlevan.nxdroid.core.types.NetworkType;
import ch.dorlevan.nxdroid.core.types.TaskStatus;
import ch.dorlevan.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Runs one repetition of an FTP upload or download and records it in one LogFtp. Only the first
 * pass resolves DNS and then blocks on dnsLock for the start signal. Later passes skip both steps.
 */
public final class FtpJobTask extends AbstractJobTask
{

	/**
	 * Shared by every instance and filled once by the static block. At most 8192 bytes are written
	 * per call, so uploads larger than the buffer resend the same content.
	 */
	private static byte[] uploadBuffer = new byte[8192];
	/**
	 * Only the byte count of each read is used; the received content itself is never read back.
	 */
	private static byte[] downloadBuffer = new byte[8192];
	
	static
	{
		// The seed comes from Math.random scaled to the long range, so the upload pattern differs
		// from one process start to the next.
		Random rnd = new Random((long) (Math.random() * Long.MAX_VALUE)); 
		for (int i = 0; i < uploadBuffer.length; i++)
			uploadBuffer[i] = (byte) rnd.nextInt(256); 
	}

	/**
	 * Left empty because runTask performs the whole connect-and-transfer sequence itself.
	 */
	@Override
	protected final void executeRepetition(AgentTask task, long progress)
	{
		// Not used
	}
	
	@Override
	protected final void runTask(AgentTask task) throws InterruptedException
	{
		app.config.logger.log("---- START FTP TASK ----");
		
		// task.spec must be an FtpTask, otherwise this cast throws ClassCastException.
		FtpTask ftpTask = (FtpTask) task.spec;
		
		// CREATE AN (EMPTY) LOG AND FILL OUT PARAMETERS FROM THE TASK
		LogFtp ftpLog = (LogFtp) NxCore.getInstance().module.logDatabase.ftpTable.createEntity();
		ftpLog.setTaskId(ftpTask.taskId);
		ftpLog.setRepetition(ftpTask.repetition);
		StringBuilder fullHost = new StringBuilder();
		if (!ftpTask.host.startsWith("ftp://"))
			fullHost.append("ftp://");
		fullHost.append(ftpTask.host);
		if (ftpTask.directory.equals("."))
			fullHost.append("/");
		else
		{
			fullHost.append(ftpTask.directory);
			if (!ftpTask.directory.endsWith("/"))
				fullHost.append("/");
		}
		fullHost.append(ftpTask.fileName);
		ftpLog.setHost(fullHost.toString());
		// Starts at 0 and is raised during the transfer loops, so an aborted transfer records the
		// bytes moved so far.
		ftpLog.setFileSize(0L);
		ftpLog.setDirection(ftpTask.direction);
		ftpLog.setActiveFtp(!ftpTask.passive);
		ftpLog.setRepetitions(ftpTask.repetitions);
		ftpLog.setTaskGroup(repetition);
		// Both statuses start as UnknownError, so any return before a phase completes leaves that
		// phase marked as failed.
		ftpLog.setConnectionStatus(TaskStatus.UnknownError);
		ftpLog.setTransferStatus(TaskStatus.UnknownError);
		
		// BEGIN THE LOG
		saveProgressLog(ftpLog);

		// RESOLVE DNS
		String host = ftpTask.host.startsWith("ftp://") ? ftpTask.host.substring(6) : ftpTask.host;
		if (!dnsResolved)
		{
			try
			{
				// The lookup is only timed and logged; connect later takes the host name again
				// rather than these addresses.
				long start = System.nanoTime();
				InetAddress[] addresses = InetAddress.getAllByName((host));
				long delay = (System.nanoTime() - start) / 1000000;
				if (addresses.length > 0)
				{
					app.config.logger.log("DNS resolved to " + addresses[0].getHostAddress());
					app.config.logger.log(StringUtils.format("DNS delay: %d ms", delay));
				}
				// Seeing a cancellation here ends the pass before it would block on dnsLock.
				checkInterrupted();
			}
			catch (UnknownHostException err)
			{
				// AN ERROR OCCURED; CHECK IF WE WERE CANCELLED
				try
				{
					// If cancelled, the inner catch returns without finishLog, leaving the log
					// open; otherwise the log is closed with both statuses still UnknownError.
					checkInterrupted();
					app.config.logger.log("Unable to resolve DNS " + ftpTask.host);
					finishLog(ftpLog);
					return;
				}
				catch (InterruptedException e)
				{
					app.config.logger.log("FtpJobTask interrupted (Unable to resolve DNS)");
					return;
				}
			}
			catch (InterruptedException err)
			{
				app.config.logger.log("FtpJobTask interrupted");
				return;
			}
			catch (Exception err)
			{
				// Any other failure takes the same path; if the check or logging itself throws,
				// the pass returns without closing the log.
				try
				{
					checkInterrupted();
					app.config.logger.log(err);
					finishLog(ftpLog);
					return;
				}
				catch (InterruptedException e)
				{
					app.config.logger.log("FtpJobTask interrupted (Other)");
					return;
				}
				catch (Exception e)
				{
					app.config.logger.log(err);
					return;
				}
			}
		}

		// WAIT FOR THE START SIGNAL
		FTPClient ftp = new FTPClient();
		// The first pass must find status ResolvingDNS. Any other status returns without ending the
		// log. dnsResolved is set before the wait, so later passes go straight to Started.
		synchronized (dnsLock)
		{
			if (!dnsResolved)
			{
				dnsResolved = true;
				if (status != TaskState.ResolvingDNS)
				{
					app.config.logger.log("Not resolving DNS");
					return;
				}
				status = TaskState.DNSResolved;
				dnsLock.wait(); // RELEASES THE LOCK AND WAITS FOR THE START SIGNAL
			}
			app.config.logger.log("---- START FTP ----");
			status = TaskState.Started;
		}
				
		// BRING UP THE FTP CLIENT, LOGIN ETC..
		try
		{
			// Connection delay in milliseconds covers connect, login and transfer-mode setup
			// together.
			long start = System.nanoTime();
			// CONNECT			
			ftp.connect(host);
			// connect(host) uses the client's default port, so the port logged is the one actually
			// used.
			app.config.logger.log("Connected to " + ftpTask.host + " on " + ftp.getDefaultPort());
			checkInterrupted();

			// CHECK THE SERVER'S REPLY
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()))
			{
				ftpLog.setConnectionStatus(TaskStatus.UnknownError);
				ftp.disconnect();
				app.config.logger.log("FTP server refused connection.");
				finishLog(ftpLog);
				return;
			}

			// A refused login becomes an IOException so the catch below disconnects and closes the
			// log with connection status UnknownError.
			if (!ftp.login(ftpTask.login, ftpTask.password))
				throw new IOException("Login incorrect.");
			checkInterrupted();

			// Binary mode makes the received byte count match the server's file size.
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			if (ftpTask.passive)
				ftp.enterLocalPassiveMode();
			else
				ftp.enterLocalActiveMode();
			
			long delay = (System.nanoTime() - start) / 1000000;
			app.config.logger.log(StringUtils.format("Connection delay: %d ms", delay));
			app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_INFO, ftpTask, StringUtils.format("Connection delay: %d ms", delay), groupId, ftpTask.repetition);
			
			ftpLog.setConnectionStatus(TaskStatus.Ok);
			// The delay is stored only once every connection step has succeeded.
			ftpLog.setConnectionDelay((int) delay);

		}
		catch (IOException err)
		{
			app.config.logger.log(err);
			try
			{
				if (ftp.isConnected())
					ftp.disconnect();
			}
			catch (IOException disconnectErr)
			{
				// NOT USED
			}
			finishLog(ftpLog);
			return;
		}
		catch (InterruptedException err)
		{
			app.config.logger.log("FtpJobTask interrupted");
			try
			{
				if (ftp.isConnected())
					ftp.disconnect();
			}
			catch (IOException disconnectErr)
			{
				// NOT USED
			}
			return;
		}
		catch (Exception err)
		{
			// Any other exception closes the log first, and a failure while logging it is ignored.
			finishLog(ftpLog);
			try
			{
				app.config.logger.log(err);
			}
			catch (Exception logErr)
			{
				// NOT USED;
			}
			return;
		}

		// INITIALIZE THE TRANSFER; START TIMER
		long start = System.nanoTime();

		// COMPLETE TASKS
		try
		{
			// "pub" becomes "pub/" and "." becomes "./", so later paths are simple concatenations.
			String directory = ftpTask.directory;
			if (!directory.endsWith("/"))
				directory += "/";

			if (ftpTask.direction == NetDirection.Down)
			{
				FTPFile[] files = null;
				// For the current directory the bare file name is listed, so the server resolves
				// it against its working directory.
				if (directory.equals("./"))
					files = ftp.listFiles(ftpTask.fileName);
				else
					files = ftp.listFiles(directory + ftpTask.fileName);
				// The configured size is the default; a positive size reported by the server
				// replaces it in both ftpTask.fileSize and transferSize, e.g. configured 1000 and
				// listed 5000 give 5000.
				transferSize = ftpTask.fileSize;
				if (files.length > 0)
				{
					long size = files[0].getSize();
					if (size > 0)
					{
						ftpTask.fileSize = size;
						transferSize = ftpTask.fileSize;
					}
				}
			}
			else
				transferSize = ftpTask.fileSize;

			// NOTIFY SUBSCRIBERS THAT TASK INITIALIZATION COMPLETE
			app.subscribers.executorAgentSubscriber.post(Message.MSG_INITIALIZED, ftpTask, null, groupId, ftpTask.repetition);
			
			// CREATE A TEMP FILE NAME (IN CASE OF UPLOAD)
			Client client = app.persistence.persistenceDao.getClient();
			// Throwing here falls to the generic catch, which closes the log with transfer status
			// UnknownError.
			if (client == null)
				throw new IllegalStateException();
			// Example: directory "pub/", fileName "a.bin", installId 42 gives "pub/a.bin.42", a
			// per-device name that is deleted after the upload.
			String tmpRemoteFileName = StringUtils.format("%s%s.%s", directory, ftpTask.fileName, client.getInstallId());

			// SEND/RECEIVE THE DATA
			long totalFileSize = 0;
			long duration = 0;
			if (ftpTask.direction == NetDirection.Up)
			{
				// storeFileStream returns null when the server refuses the STOR, which is turned
				// into an IOException.
				OutputStream stream = ftp.storeFileStream(tmpRemoteFileName);
				if (stream == null)
					throw new IOException();

				// SEND FILE
				int bytes = 0;
				long size = ftpTask.fileSize;
				// Sends exactly fileSize bytes; a size of 0 or less sends nothing yet the transfer
				// is still recorded as Ok.
				while (size > 0)
				{
					checkInterrupted();
					// Chunk size is re-read for every chunk: 8192 normally, 64 on GPRS, 256 on
					// EDGE. A 20000-byte upload at 8192 sends 8192, 8192 and 3616.
					int maxBytes = 8192;
					if (app.monitor.current.network.dataTechnologyDownlink == NetworkType.Gprs)
						maxBytes = 64;
					else if (app.monitor.current.network.dataTechnologyDownlink == NetworkType.Edge)
						maxBytes = 256;
					int sendSize = (int) Math.min(size, maxBytes);
					stream.write(uploadBuffer, 0, sendSize);
					size -= sendSize;
					totalFileSize += sendSize;
					bytes = sendSize;
					if (bytes >= 0)
					{
						app.serviceComponents.jobExecutorAgent.advance(transferSize, bytes);
						// Upload counts go in the first argument and download counts in the
						// second, both here and in the download loop.
						app.trafficStats.addBytes(bytes, 0);
						ftpLog.setFileSize(totalFileSize);
						app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_DATA, ftpTask, bytes, groupId, ftpTask.repetition);
					}
				}
				// The stream must be closed before completePendingCommand reads the server's final
				// reply; a failed reply is only logged and does not change the Ok status.
				stream.close();

				if (!ftp.completePendingCommand())
					app.config.logger.log("completePendingCommand failed.");

				duration = (System.nanoTime() - start) / 1000000;
			}
			if (ftpTask.direction == NetDirection.Down)
			{
				// Unlike the listing, the download always prefixes the directory, e.g. "./a.bin".
				InputStream stream = ftp.retrieveFileStream(directory + ftpTask.fileName);
				if (stream == null)
					throw new IOException();

				// RECEIVE FILE
				int bytes = 0;
				// Reads until read returns -1 (or 0); the end-of-stream result is skipped so it
				// never reaches the counters.
				do
				{
					checkInterrupted();
					bytes = stream.read(downloadBuffer, 0, downloadBuffer.length);
					if (bytes >= 0)
					{
						totalFileSize += bytes;
						app.serviceComponents.jobExecutorAgent.advance(transferSize, bytes);
						app.trafficStats.addBytes(0, bytes);
						ftpLog.setFileSize(totalFileSize);
						app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_DATA, ftpTask, bytes, groupId, ftpTask.repetition);
					}
				} while (bytes > 0);
				stream.close();

				if (!ftp.completePendingCommand())
					app.config.logger.log("completePendingCommand failed.");

				duration = (System.nanoTime() - start) / 1000000;
			}

			// The log is closed before logout, so the result is stored even if the logout steps
			// fail.
			ftpLog.setTransferDuration((int) duration);
			ftpLog.setTransferStatus(TaskStatus.Ok);
			
			// SIGNAL THAT THE LOG IS COMPLETE
			finishLog(ftpLog);

			app.config.logger.log(StringUtils.format("Transfer duration: %d ms", duration));
			app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_INFO, ftpTask, StringUtils.format("Transfer duration: %d ms", duration), groupId, ftpTask.repetition);
			app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_INFO, ftpTask, StringUtils.format("Transmitted: %d bytes", totalFileSize), groupId, ftpTask.repetition);
			
			// LOGOUT
			try
			{
				// NOOP, deletion of the temporary upload file and logout are best effort, and any
				// failure is only logged.
				ftp.sendNoOp();
				if (ftpTask.direction == NetDirection.Up)
					ftp.deleteFile(tmpRemoteFileName);
				ftp.logout();
			}
			catch (Exception err)
			{
				try
				{
					app.config.logger.log(err);
				}
				catch (Exception logErr)
				{
				}
			}

			app.config.logger.log("---- FTP END ----");
		}
		catch (InterruptedException err)
		{
			app.config.logger.log("---- FTP INTERRUPTED ----");
			return;
		}
		catch (Exception err)
		{
			// Other failures close the log with transfer status UnknownError and the byte count
			// reached so far.
			finishLog(ftpLog);
			try
			{
				app.config.logger.log(err);
			}
			catch (Exception logErr)
			{
				// NOT USED
			}
		}
		finally
		{
			// RELEASE THE SERVER
			if (ftp.isConnected())
			{
				// Runs on every exit from the transfer block, including the cancelled return.
				try
				{
					ftp.disconnect();
				}
				catch (Exception err)
				{
					// NOT USED
				}
			}
		}
	}

}
