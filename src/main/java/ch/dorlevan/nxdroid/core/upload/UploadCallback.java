/*
 * Forwards transfer events for one log upload to the upload-logs subscriber, tagging each message
 * with the packet's session trigger. uploadLogFile installs it on the requester around a single
 * put.
 */
package ch.dorlevan.nxdroid.core.upload;

import ch.dorlevan.nxdroid.core.http.TransferListener;
import ch.dorlevan.nxdroid.core.persistence.entities.LogPacket;
import ch.dorlevan.nxdroid.core.subscribers.UploadLogsSubscriber;

final class UploadCallback implements TransferListener {
	
	final ServerRequests outer;
	final LogPacket packet;
	
	UploadCallback(ServerRequests outer, LogPacket packet) {
		this.outer = outer;
		this.packet = packet;
	}

	@Override
	public final void done() {
		outer.core.subscribers.uploadLogsSubscriber.postMessage(
				UploadLogsSubscriber.Message.MSG_SERVER_UPLOAD_ENDED, 
				packet.getSessionTrigger(), 
				null);	
	}

	@Override
	public final void start(int file_bytes) {
		outer.core.subscribers.uploadLogsSubscriber.postMessage(
				UploadLogsSubscriber.Message.MSG_SERVER_UPLOAD_STARTED, 
				packet.getSessionTrigger(), 
				Integer.valueOf(file_bytes));
	}

	@Override
	public final void progress(int bytes) {
		outer.core.subscribers.uploadLogsSubscriber.postMessage(
				UploadLogsSubscriber.Message.MSG_SERVER_BYTES_SENDED, 
				packet.getSessionTrigger(), 
				Integer.valueOf(bytes));		
	}

}
