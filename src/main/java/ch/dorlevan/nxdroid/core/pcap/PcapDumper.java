/*
 * Keeps one append-mode FileChannel per path and writes an offset record on each open, flush and
 * close. Each record pairs the session id and the caller's timestamp with the channel's current
 * byte position. Records go through the DataAccess given to openFile, so openFile must come first;
 * flushFile and closeFile write nothing for an untracked path. The three public methods
 * synchronize on the dumper, which guards the shared openFiles map.
 */
package ch.dorlevan.nxdroid.core.pcap;

import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.util.StringUtils;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogIpPcap;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogL3Pcap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;

public final class PcapDumper {
	
	NxCore core = NxCore.getInstance();
	/**
	 * Raw map from path to TrackedFile; each path appears at most once because openFile skips
	 * paths already present.
	 */
	private HashMap openFiles = new HashMap();
	
	/**
	 * Creates an entity of the DAO's own class, sets session id, elapsed seconds and offset, then
	 * caches and prepares it. Any DAO whose entity class is not one of the two pcap classes throws
	 * IllegalArgumentException and writes nothing.
	 */
	private static void writePacketRecord(int session_id, long ts, DataAccess dao, long offset) {
		Class entityClass = dao.getEntityClass();
		
		if (entityClass == LogIpPcap.class) {
			LogIpPcap offset_record = (LogIpPcap) dao.createEntity();
			
			offset_record.setSessionId(session_id);
			offset_record.setSecsElapsed(ts);
			offset_record.setOffset(offset);
			
			dao.cacheEntry(offset_record);
			dao.prepare(offset_record);
		} else if (entityClass == LogL3Pcap.class) {
			LogL3Pcap offset_record = (LogL3Pcap) dao.createEntity();
			
			offset_record.setSessionId(session_id);
			offset_record.setSecsElapsed(ts);
			offset_record.setOffset(offset);
			
			dao.cacheEntry(offset_record);
			dao.prepare(offset_record);
		} else {
			throw new IllegalArgumentException("Dao class must be LogIpPcap or LogL3Pcap");
		}
	}
	
	/*
	 * Records the current file's offset, closes the file and removes it
	 * from tracking.
	 */
	public final synchronized void closeFile(String path, long ts) {		
		TrackedFile f = (TrackedFile) this.openFiles.get(path);
		
		if (f != null) {
			try {
				// The position must be read before close, because a closed channel can no longer
				// report it; this value becomes the final offset record.
				f.offset = f.channel.position();
				writePacketRecord(f.sessionId, ts, f.dao, f.offset);
				
				core.config.pcapLog.log("Closed offset: " + f.path + " (" + ts + "->" + f.offset + ")");
				f.channel.close();
			} catch (IOException e) {
				core.config.pcapLog.log(e);
			}
			
			// Removal also happens when the position read or close failed, so a later openFile of
			// this path starts fresh.
			this.openFiles.remove(path);
			core.config.pcapLog.log(StringUtils.format("Removed %s from PcapDumper", path));
		} else {
			core.config.pcapLog.log("Warning(PcapDumper removeFilename): File " + path + " not tracked");
		}
	}

	public final synchronized void openFile(String path, DataAccess dao, int session_id, long ts)  {
		// A second open of a tracked path is ignored: no new channel, no record, and the first
		// session id and DAO stay in use.
		if (!this.openFiles.containsKey(path)) {
			try {				
				File file = new File(path);
				
				// Opening the file may throw a FileNotFoundException
				FileChannel ch = new FileOutputStream(file, true).getChannel();
				
				try {
					// Always append to the end of the file!
					ch.position(ch.size());
				} catch (IOException e) {
					core.config.pcapLog.log("Could append to end of file");
				}
				
				TrackedFile f = new TrackedFile(path, dao, session_id, ch);
				this.openFiles.put(path, f);	
				
				writePacketRecord(session_id, ts, f.dao, f.offset);
				
				core.config.pcapLog.log(StringUtils.format("Added %s to PcapDumper. (%d, %d)", path, ts, f.offset));
			} catch (FileNotFoundException e) {
				core.config.pcapLog.log(e);
			}
		}
	}
	
	public final synchronized void flushFile(String path, long ts) {
		TrackedFile f = (TrackedFile) this.openFiles.get(path);
		if (f != null) {
			// Record the current file position
			try {
				// If this read fails, offset keeps its previous value and the record below repeats
				// it.
				f.offset = f.channel.position();
			} catch (IOException e) {
				core.config.pcapLog.log(e);
			}
			writePacketRecord(f.sessionId, ts, f.dao, f.offset);
			
			if (f.flushedOffset != f.offset) {
				f.flushedOffset = f.offset;
			}
		}
	}
}
