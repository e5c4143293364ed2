/*
 * Holds one per-second device statistics row keyed by a Long timestamp. CPU, battery level and the
 * signal and no-service sample counters are stored through the inherited get and set under the
 * annotated key objects. The counter getters and getCpu replace a missing value with zero, while
 * battery level and timestamp are returned as get yields them.
 */
package ch.dorlevan.nxdroid.core.persistence.entities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

public class SecondsDeviceStats extends Entity {

	@Column (name = "timestamp", type = Column.Type.Long, primary = true)
	public final static Object TIMESTAMP = new Object();
	@Column (name = "cpu", type = Column.Type.Integer)
	public final static Object CPU = new Object();
	@Column (name = "cpu_samples", type = Column.Type.Long)
	public final static Object CPU_SAMPLES = new Object();
	@Column (name = "battery_level", type = Column.Type.Integer)
	public final static Object BATTERY_LEVEL = new Object();
	@Column (name = "rxlev_samples", type = Column.Type.Long)
	public final static Object RX_LEV_SAMPLES = new Object();
	@Column (name = "rscp_samples", type = Column.Type.Long)
	public final static Object RSCP_SAMPLES = new Object();
	@Column (name = "rsrp_samples", type = Column.Type.Long)
	public final static Object RSRP_SAMPLES = new Object();
	@Column (name = "no_service", type = Column.Type.Long)
	public final static Object NO_SERVICE = new Object();

	/**
	 * No zero substitution applies here, unlike the counters, so callers unboxing this must handle
	 * a missing value themselves.
	 */
	public Integer getBatteryLevel() {
		return get(BATTERY_LEVEL);
	}

	public Integer getCpu() {
		// Calls get twice, once to test for null and once to return it, so an unset cpu column
		// reads as 0 rather than null and can be unboxed without a further check.
		return get(CPU) != null ? get(CPU) : 0;
	}

	public Long getCpuSamples() {
		// Same zero default as getCpu but as 0L. For example, a row whose cpu_samples was never
		// set reads as 0L, so it can take part in arithmetic directly.
		return  get(CPU_SAMPLES) != null ? get(CPU_SAMPLES) : 0L;
	}

	public Long getNoServiceSamples() {
		return  get(NO_SERVICE) != null ? get(NO_SERVICE) : 0L;
	}

	public Long getRscpSamples() {
		return  get(RSCP_SAMPLES) != null ? get(RSCP_SAMPLES) : 0L;
	}

	public Long getRsrpSamples() {
		return  get(RSRP_SAMPLES) != null ? get(RSRP_SAMPLES) : 0L;
	}

	public Long getRxLevSamples() {
		return  get(RX_LEV_SAMPLES) != null ? get(RX_LEV_SAMPLES) : 0L;
	}

	public Long getTimestamp() {
		return get(TIMESTAMP);
	}

	public void setBatteryLevel(Integer value) {
		set(BATTERY_LEVEL, value);
	}

	public void setCpu(Integer value) {
		set(CPU, value);
	}

	public void setCpuSamples(Long value) {
		set(CPU_SAMPLES, value);
	}

	public void setNoServiceSamples(Long value) {
		set(NO_SERVICE, value);
	}

	public void setRscpSamples(Long value) {
		set(RSCP_SAMPLES, value);
	}

	public void setRsrpSamples(Long value) {
		set(RSRP_SAMPLES, value);
	}

	public void setRxLevSamples(Long value) {
		set(RX_LEV_SAMPLES, value);
	}

	public void setTimestamp(Long timestamp) {
		set(TIMESTAMP, timestamp);
	}
}
