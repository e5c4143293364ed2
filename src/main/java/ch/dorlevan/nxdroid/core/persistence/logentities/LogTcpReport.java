/*
 * Holds one row of per-session TCP statistics as an Entity. Each static Object field is a key that
 * its annotation ties to a named, typed column, and every accessor reads or writes through the
 * inherited get and set with that key. Counters have both an add method, which accumulates into
 * the stored Long, and a set method, which overwrites it. The MSS, min and max values have only
 * setters, so callers replace them rather than accumulate them. Getters cast whatever is stored to
 * Long, or to Integer for the session id.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

public class LogTcpReport extends Entity {

	/**
	 * The key objects carry no data; only their identity tells them apart. They are public, so
	 * other code can pass them to get and set directly. session_id is the only column this entity
	 * marks primary.
	 */
	@Column(primary = true, name = "session_id", type = Column.Type.Integer)
	public final static Object SESSION_ID = new Object();
	
	@Column(name = "totalPackets", type = Column.Type.Long)
	public static final Object TOTALPACKETS = new Object();
	
	@Column(name = "totalConnections", type = Column.Type.Long)
	public static final Object TOTALCONNECTIONS = new Object();
	
	/**
	 * mssReqMaxValue has no add method, so it changes only through setMssReqMaxValue.
	 */
	@Column(name = "mssReqMaxValue", type = Column.Type.Long)
	public static final Object MSSREQMAXVALUE = new Object();
	
	@Column(name = "plAccUpValue", type = Column.Type.Long)
	public static final Object PLACCUPVALUE = new Object();
	
	@Column(name = "plAccUpTotalPackets", type = Column.Type.Long)
	public static final Object PLACCUPTOTALPACKETS = new Object();

	/**
	 * rwUpMin, rwUpMax, rttUpMin, rttUpMax, rwDownMin and rwDownMax have no add methods; each is
	 * written only by its setter.
	 */
	@Column(name = "rwUpMin", type = Column.Type.Long)
	public static final Object RWUPMIN = new Object();
	
	@Column(name = "rwUpMax", type = Column.Type.Long)
	public static final Object RWUPMAX = new Object();
	
	@Column(name = "rwAccUpValues", type = Column.Type.Long)
	public static final Object RWACCUPVALUES = new Object();
	
	@Column(name = "rwAccUpTotalPackets", type = Column.Type.Long)
	public static final Object RWACCUPTOTALPACKETS = new Object();
	
	@Column(name = "rttUpMin", type = Column.Type.Long)
	public static final Object RTTUPMIN = new Object();
	
	@Column(name = "rttUpMax", type = Column.Type.Long)
	public static final Object RTTUPMAX = new Object();
	
	@Column(name = "rttAccUpValues", type = Column.Type.Long)
	public static final Object RTTACCUPVALUES = new Object();
	
	@Column(name = "rttUpTotal", type = Column.Type.Long)
	public static final Object RTTUPTOTAL = new Object();
	
	@Column(name = "plAccDownValue", type = Column.Type.Long)
	public static final Object PLACCDOWNVALUE = new Object();
	
	@Column(name = "plAccDownTotalPackets", type = Column.Type.Long)
	public static final Object PLACCDOWNTOTALPACKETS = new Object();

	@Column(name = "rwDownMin", type = Column.Type.Long)
	public static final Object RWDOWNMIN = new Object();
	
	@Column(name = "rwDownMax", type = Column.Type.Long)
	public static final Object RWDOWNMAX = new Object();
	
	@Column(name = "rwAccDownValues", type = Column.Type.Long)
	public static final Object RWACCDOWNVALUES = new Object();
	
	@Column(name = "rwAccDownTotalPackets", type = Column.Type.Long)
	public static final Object RWACCDOWNTOTALPACKETS = new Object();
	
	/**
	 * When both the stored value and the argument are non-null they are summed: stored 10 plus 5
	 * stores 15. Otherwise the argument is stored as is. A null stored value with argument 5 seeds
	 * the total with 5, and a null argument replaces any existing total with null.
	 */
	public void addPlAccDownTotalPackets(Long value) {

		// The stored value is read twice, once for the null test and once for the sum, and unboxed
		// for the addition. A sum beyond Long range wraps silently, as Java long arithmetic does.
		if (get(PLACCDOWNTOTALPACKETS) != null && value != null) {
			// SUM
			set(PLACCDOWNTOTALPACKETS, (Long) get(PLACCDOWNTOTALPACKETS)
					+ value);
		} else {
			set(PLACCDOWNTOTALPACKETS, value);
		}

	}

	/**
	 * Same null-and-sum rule as addPlAccDownTotalPackets, applied to PLACCDOWNVALUE. Neither
	 * method touches the other's column, so a value and its packet count are updated only by
	 * separate calls.
	 */
	public void addPlAccDownValue(Long value) {

		if (get(PLACCDOWNVALUE) != null && value != null) {
			// SUM
			set(PLACCDOWNVALUE, (Long) get(PLACCDOWNVALUE) + value);
		} else {
			set(PLACCDOWNVALUE, value);
		}

	}

	/**
	 * Same null-and-sum rule, for the upstream packet count.
	 */
	public void addPlAccUpTotalPackets(Long value) {

		if (get(PLACCUPTOTALPACKETS) != null && value != null) {
			// SUM
			set(PLACCUPTOTALPACKETS, (Long) get(PLACCUPTOTALPACKETS) + value);
		} else {
			set(PLACCUPTOTALPACKETS, value);
		}

	}

	/**
	 * Same null-and-sum rule, for the upstream accumulated value, kept apart from its packet
	 * count.
	 */
	public void addPlAccUpValue(Long value) {

		if (get(PLACCUPVALUE) != null && value != null) {
			// SUM
			set(PLACCUPVALUE, (Long) get(PLACCUPVALUE) + value);
		} else {
			set(PLACCUPVALUE, value);
		}

	}

	/**
	 * Same null-and-sum rule on RTTACCUPVALUES. Stored 20 plus 7 gives 27.
	 */
	public void addRttAccUpValues(Long value) {

		if (get(RTTACCUPVALUES) != null && value != null) {
			// SUM
			set(RTTACCUPVALUES, (Long) get(RTTACCUPVALUES) + value);
		} else {
			set(RTTACCUPVALUES, value);
		}

	}

	/**
	 * Sums into RTTUPTOTAL with the same null rule. Stored 3 plus 1 gives 4; a null argument
	 * clears it.
	 */
	public void addRttUpTotal(Long value) {

		if (get(RTTUPTOTAL) != null && value != null) {
			// SUM
			set(RTTUPTOTAL, (Long) get(RTTUPTOTAL) + value);
		} else {
			set(RTTUPTOTAL, value);
		}

	}

	/**
	 * Same null-and-sum rule, for the downstream rw packet count.
	 */
	public void addRwAccDownTotalPackets(Long value) {

		if (get(RWACCDOWNTOTALPACKETS) != null && value != null) {
			// SUM
			set(RWACCDOWNTOTALPACKETS,
					(Long) get(RWACCDOWNTOTALPACKETS) + value);
		} else {
			set(RWACCDOWNTOTALPACKETS, value);
		}

	}

	/**
	 * Same null-and-sum rule, for the downstream rw accumulated values.
	 */
	public void addRwAccDownValues(Long value) {

		if (get(RWACCDOWNVALUES) != null && value != null) {
			// SUM
			set(RWACCDOWNVALUES, (Long) get(RWACCDOWNVALUES) + value);
		} else {
			set(RWACCDOWNVALUES, value);
		}

	}

	public void addRwAccUpTotalPackets(Long value) {

		if (get(RWACCUPTOTALPACKETS) != null && value != null) {
			// SUM
			set(RWACCUPTOTALPACKETS, (Long) get(RWACCUPTOTALPACKETS) + value);
		} else {
			set(RWACCUPTOTALPACKETS, value);
		}

	}

	/**
	 * Same null-and-sum rule, for the upstream rw accumulated values.
	 */
	public void addRwAccUpValues(Long value) {

		if (get(RWACCUPVALUES) != null && value != null) {
			// SUM
			set(RWACCUPVALUES, (Long) get(RWACCUPVALUES) + value);
		} else {
			set(RWACCUPVALUES, value);
		}

	}

	/**
	 * Same null-and-sum rule, for the connection counter.
	 */
	public void addTotalConnections(Long value) {

		if (get(TOTALCONNECTIONS) != null && value != null) {
			// SUM
			set(TOTALCONNECTIONS, (Long) get(TOTALCONNECTIONS) + value);
		} else {
			set(TOTALCONNECTIONS, value);
		}

	}

	/**
	 * Same null-and-sum rule, for the packet counter.
	 */
	public void addTotalPackets(Long value) {

		if (get(TOTALPACKETS) != null && value != null) {
			// SUM
			set(TOTALPACKETS, (Long) get(TOTALPACKETS) + value);
		} else {
			set(TOTALPACKETS, value);
		}

	}

	/**
	 * A null stored value comes back as null. A stored object of any other type than Long makes
	 * the cast throw ClassCastException; the same holds for every getter below.
	 */
	public Long getMssReqMaxValue() {
		return (Long) get(MSSREQMAXVALUE);
	}

	public Long getPlAccDownTotalPackets() {
		return (Long) get(PLACCDOWNTOTALPACKETS);
	}

	public Long getPlAccDownValue() {
		return (Long) get(PLACCDOWNVALUE);
	}

	public Long getPlAccUpTotalPackets() {
		return (Long) get(PLACCUPTOTALPACKETS);
	}

	public Long getPlAccUpValue() {
		return (Long) get(PLACCUPVALUE);
	}

	public Long getRttAccUpValues() {
		return (Long) get(RTTACCUPVALUES);
	}

	public Long getRttUpMax() {
		return (Long) get(RTTUPMAX);
	}

	public Long getRttUpMin() {
		return (Long) get(RTTUPMIN);
	}

	public Long getRttUpTotal() {
		return (Long) get(RTTUPTOTAL);
	}

	public Long getRwAccDownTotalPackets() {
		return (Long) get(RWACCDOWNTOTALPACKETS);
	}

	public Long getRwAccDownValues() {
		return (Long) get(RWACCDOWNVALUES);
	}

	public Long getRwAccUpTotalPackets() {
		return (Long) get(RWACCUPTOTALPACKETS);
	}

	public Long getRwAccUpValues() {
		return (Long) get(RWACCUPVALUES);
	}

	public Long getRwDownMax() {
		return (Long) get(RWDOWNMAX);
	}

	public Long getRwDownMin() {
		return (Long) get(RWDOWNMIN);
	}

	public Long getRwUpMax() {
		return (Long) get(RWUPMAX);
	}

	public Long getRwUpMin() {
		return (Long) get(RWUPMIN);
	}

	/**
	 * Cast to Integer, matching the Integer column type of session_id, unlike the Long counters.
	 */
	public Integer getSessionId() {
		return (Integer) get(SESSION_ID);
	}

	public Long getTotalConnections() {
		return (Long) get(TOTALCONNECTIONS);
	}

	public Long getTotalPackets() {
		return (Long) get(TOTALPACKETS);
	}

	/**
	 * Overwrites the stored value without any summing. A null argument stores null.
	 */
	public void setMssReqMaxValue(Long time) {
		set(MSSREQMAXVALUE, time);
	}

	/**
	 * Replaces the accumulated count outright; use addPlAccDownTotalPackets to add to it instead.
	 */
	public void setPlAccDownTotalPackets(Long bytes) {
		set(PLACCDOWNTOTALPACKETS, bytes);
	}

	public void setPlAccDownValue(Long bytes) {
		set(PLACCDOWNVALUE, bytes);
	}

	public void setPlAccUpTotalPackets(Long bytes) {
		set(PLACCUPTOTALPACKETS, bytes);
	}

	public void setPlAccUpValue(Long bytes) {
		set(PLACCUPVALUE, bytes);
	}

	public void setRttAccUpValues(Long bytes) {
		set(RTTACCUPVALUES, bytes);
	}

	public void setRttUpMax(Long time) {
		set(RTTUPMAX, time);
	}

	public void setRttUpMin(Long time) {
		set(RTTUPMIN, time);
	}

	/**
	 * Overwrites the total that addRttUpTotal accumulates, for example to reset it.
	 */
	public void setRttUpTotal(Long value) {
		set(RTTUPTOTAL, value);
	}

	public void setRwAccDownTotalPackets(Long bytes) {
		set(RWACCDOWNTOTALPACKETS, bytes);
	}

	public void setRwAccDownValues(Long bytes) {
		set(RWACCDOWNVALUES, bytes);
	}

	public void setRwAccUpTotalPackets(Long bytes) {
		set(RWACCUPTOTALPACKETS, bytes);
	}

	public void setRwAccUpValues(Long bytes) {
		set(RWACCUPVALUES, bytes);
	}

	public void setRwDownMax(Long time) {
		set(RWDOWNMAX, time);
	}

	public void setRwDownMin(Long time) {
		set(RWDOWNMIN, time);
	}

	public void setRwUpMax(Long time) {
		set(RWUPMAX, time);
	}

	public void setRwUpMin(Long time) {
		set(RWUPMIN, time);
	}

	/**
	 * Writes the primary key column.
	 */
	public void setSessionId(Integer id) {
		set(SESSION_ID, id);
	}

	public void setTotalConnections(Long value) {
		set(TOTALCONNECTIONS, value);
	}

	public void setTotalPackets(Long value) {
		set(TOTALPACKETS, value);
	}

}
