/*
 * Mutable holder of the job name and cycle status used as criteria for cycle reports. Both start
 * as null until they are set.
 */
package ch.dorlevan.nxdroid.lib.criteria;

import ch.dorlevan.nxdroid.lib.Types;

public class CycleReportCriteria {

	private String jobName = null;
	private Types.CycleStatus cycleStatus = null; 

	public Types.CycleStatus getCycleStatus() { return cycleStatus; }
	public String getJobName() { return jobName; }
	public void setCycleStatus(Types.CycleStatus cycleStatus) { this.cycleStatus = cycleStatus; }
	public void setJobName(String jobName) { this.jobName = jobName; }
}
