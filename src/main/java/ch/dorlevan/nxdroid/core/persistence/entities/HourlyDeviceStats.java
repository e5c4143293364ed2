/*
 * Maps one stored row of device figures, keyed by a Long timestamp, onto typed accessors. The row
 * holds battery level, a CPU value and sample count, and four Integer counters of seconds per
 * signal measure or no service. Each getter casts the value from the inherited get, and each
 * setter passes its argument unchanged to set. The column names and types match DeviceStats, so a
 * row can be copied field by field between the two without conversion.
 */
package ch.dorlevan.nxdroid.core.persistence.entities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Column.Type;
import ch.dorlevan.persistence.Entity;

public class HourlyDeviceStats extends Entity {
	/**
	 * Sole primary column: row identity rests on this timestamp value alone.
	 */
	@Column(name = "timestamp", type = Type.Long, primary = true)
	public final static Object TIMESTAMP = new Object();

	@Column(name = "rxlev_seconds", type = Type.Integer)
	public final static Object RX_LEV_SECONDS = new Object();

	@Column(name = "rscp_seconds", type = Type.Integer)
	public final static Object RSCP_SECONDS = new Object();

	@Column(name = "rsrp_seconds", type = Type.Integer)
	public final static Object RSRP_SECONDS = new Object();

	@Column(name = "noservice_seconds", type = Type.Integer)
	public final static Object NOSERVICE_SECONDS = new Object();

	/**
	 * CPU and CPU_SAMPLES are stored apart, so any average needs both, for example 300 / 4 = 75
	 * with Integer division; a zero sample count makes that division throw ArithmeticException.
	 */
	@Column(name = "cpu", type = Type.Integer)
	public final static Object CPU = new Object();

	@Column(name = "cpu_samples", type = Type.Integer)
	public final static Object CPU_SAMPLES = new Object();

	@Column(name = "battery_level", type = Type.Integer)
	public final static Object BATTERY_LEVEL = new Object();

	public Integer getBatteryLevel() {
		return (Integer) get(BATTERY_LEVEL);
	}

	public Integer getCpu() {
		return (Integer) get(CPU);
	}

	public Integer getCpuSamples() {
		return (Integer) get(CPU_SAMPLES);
	}

	public Integer getNoServiceSeconds() {
		return (Integer) get(NOSERVICE_SECONDS);
	}

	public Integer getRscpSeconds() {
		return (Integer) get(RSCP_SECONDS);
	}

	public Integer getRsrpSeconds() {
		return (Integer) get(RSRP_SECONDS);
	}

	public Integer getRxLevSeconds() {
		return (Integer) get(RX_LEV_SECONDS);
	}

	public Long getTimestamp() {
		return (Long) get(TIMESTAMP);
	}

	public void setBatteryLevel(Integer batteryLevel) {
		set(BATTERY_LEVEL, batteryLevel);
	}

	public void setCpu(Integer cpu) {
		set(CPU, cpu);
	}

	public void setCpuSamples(Integer cpuSamples) {
		set(CPU_SAMPLES, cpuSamples);
	}

	public void setNoServiceSeconds(Integer noServiceSeconds) {
		set(NOSERVICE_SECONDS, noServiceSeconds);
	}

	public void setRscpSeconds(Integer rscpSeconds) {
		set(RSCP_SECONDS, rscpSeconds);
	}

	public void setRsrpSeconds(Integer rsrpSeconds) {
		set(RSRP_SECONDS, rsrpSeconds);
	}

	public void setRxLevSeconds(Integer rxLevSeconds) {
		set(RX_LEV_SECONDS, rxLevSeconds);
	}

	public void setTimestamp(Long timestamp) {
		set(TIMESTAMP, timestamp);
	}

}
