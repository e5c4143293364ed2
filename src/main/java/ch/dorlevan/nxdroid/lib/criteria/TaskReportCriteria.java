/*
 * Mutable holder of task report criteria: task type, connectivity type, network direction and call
 * direction. Each has a plain getter and setter with no checks.
 */
package ch.dorlevan.nxdroid.lib.criteria;

import ch.dorlevan.nxdroid.lib.Types;

public class TaskReportCriteria {

	/**
	 * No initializers, so all four fields read null until their setter is called. Passing null to
	 * a setter clears the field again.
	 */
	private Types.TaskType type;
	private Types.ConnectivityType connectivityType;
	private Types.NetDirection netDirection;
	private Types.CallDirection callDirection;
	
	public Types.TaskType getType() {
		return type;
	}
	public Types.ConnectivityType getConnectivityType() {
		return connectivityType;
	}
	public Types.NetDirection getNetDirection() {
		return netDirection;
	}
	public Types.CallDirection getCallDirection() {
		return callDirection;
	}
	public void setType(Types.TaskType type) {
		this.type = type;
	}
	public void setConnectivityType(Types.ConnectivityType connectivityType) {
		this.connectivityType = connectivityType;
	}
	public void setNetDirection(Types.NetDirection netDirection) {
		this.netDirection = netDirection;
	}
	public void setCallDirection(Types.CallDirection callDirection) {
		this.callDirection = callDirection;
	}
	
}
