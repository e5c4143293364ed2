/*
 * Holds one UID's byte counters summed from qtaguid stats lines, split into received and sent,
 * each foreground and background, with toString for logging.
 */
package ch.dorlevan.nxdroid.core.service.traffic.uid;

public final class UidStats {
	public long rxBytesFg = 0;
	public long txBytesFg = 0;
	public long rxBytesBg = 0;
	public long txBytesBg = 0;
	public int uid;
	
	public UidStats(){
		
	}
	
	public UidStats(int uid){
		this.uid = uid;
	}
	
	@Override
	public String toString(){
		return "Uid: " + uid + " - rx bytes fg: " + rxBytesFg + " - rx bytes bg: " + rxBytesBg + 
				" - tx bytes fg: " + txBytesFg + " - tx bytes bg: " + txBytesBg;
	}
}
