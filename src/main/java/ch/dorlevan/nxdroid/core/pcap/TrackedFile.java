/*
 * Per-path state used by PcapDumper: the open channel, plus the DataAccess and session id for
 * offset records. It also keeps the last read byte position and the last flushed position.
 */
package ch.dorlevan.nxdroid.core.pcap;

import ch.dorlevan.persistence.DataAccess;

import java.io.IOException;
import java.nio.channels.FileChannel;

final class TrackedFile {
			public String path;
			public DataAccess dao;
			public FileChannel channel;
			public long offset;
			public long flushedOffset;
			public int sessionId;
			
			public TrackedFile(String pcapPathRel, DataAccess dao, int sessionId, FileChannel channel) {
				this.path = pcapPathRel;
				this.dao = dao;
				this.channel = channel;
				this.sessionId = sessionId;
				
				try {
					// If the position cannot be read, the offset falls back to 0.
					this.offset = channel.position();
				} catch (IOException e) {
					this.offset = 0;
				}
				
				// Starting flushedOffset equal to offset means a flush with no writes finds no
				// change.
				this.flushedOffset = this.offset;
			}
		}
