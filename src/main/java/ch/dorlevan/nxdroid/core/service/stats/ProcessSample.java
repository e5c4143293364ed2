package ch.dorlevan.nxdroid.core.service.stats;

/**
 * One reading of a process from /proc/[pid]/stat and /proc/[pid]/status: its uid, CPU jiffies and
 * start time, its total PSS, and the system CPU total and uptime at the reading.
 */
public final class ProcessSample {
	private int uid = -1;
	private Long utime;
	private Long stime;
	private Long cutime;
	private Long cstime;
	private Long startTime;
	private Long totalPss;
	private Long systemCpuTotal;
	private Long elapsedRealtime;

	public final int getUid() {
		return uid;
	}

	public final void setUid(int uid) {
		this.uid = uid;
	}

	public final Long getUtime() {
		return utime;
	}

	public final void setUtime(Long utime) {
		this.utime = utime;
	}

	public final Long getStime() {
		return stime;
	}

	public final void setStime(Long stime) {
		this.stime = stime;
	}

	public final Long getCutime() {
		return cutime;
	}

	public final void setCutime(Long cutime) {
		this.cutime = cutime;
	}

	public final Long getCstime() {
		return cstime;
	}

	public final void setCstime(Long cstime) {
		this.cstime = cstime;
	}

	public final Long getStartTime() {
		return startTime;
	}

	public final void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public final Long getTotalPss() {
		return totalPss;
	}

	public final void setTotalPss(Long totalPss) {
		this.totalPss = totalPss;
	}

	public final Long getSystemCpuTotal() {
		return systemCpuTotal;
	}

	public final void setSystemCpuTotal(Long systemCpuTotal) {
		this.systemCpuTotal = systemCpuTotal;
	}

	public final Long getElapsedRealtime() {
		return elapsedRealtime;
	}

	public final void setElapsedRealtime(Long elapsedRealtime) {
		this.elapsedRealtime = elapsedRealtime;
	}
}
