/*
 * Maps one stored feedback row onto typed accessors, identified by install id, session id and a
 * timestamp held as a String. Two columns hold integer codes: FEEDBACK_TYPE stores an
 * EventCategory code and FEEDBACK_EVENT a FeedbackType code. Each is converted with that type's
 * toCode on write and fromCode on read, while location and accuracy are plain Double values.
 */
package ch.dorlevan.nxdroid.core.persistence.entities;

import ch.dorlevan.nxdroid.core.event.EventCategory;
import ch.dorlevan.nxdroid.core.event.FeedbackType;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Column.Type;
import ch.dorlevan.persistence.Entity;

public class FeedbackReport extends Entity {

	@Column(name = "install_id", type = Type.String, primary = true)
	public final static Object INSTALL_ID = new Object();

	@Column(name = "session_id", type = Type.Integer, primary = true)
	public final static Object SESSION_ID = new Object();

	/**
	 * Unlike the Long timestamps of the other entities, this primary column is a String, so if it
	 * is compared as text, "9" sorts after "10".
	 */
	@Column(name = "timestamp", type = Type.String, primary = true)
	public final static Object TIMESTAMP = new Object();

	@Column(name = "feedback_type", type = Type.Integer)
	public final static Object FEEDBACK_TYPE = new Object();

	@Column(name = "feedback_event", type = Type.Integer)
	public final static Object FEEDBACK_EVENT = new Object();

	@Column(name = "latitude", type = Type.Double)
	public final static Object LATITUDE = new Object();

	@Column(name = "longitude", type = Type.Double)
	public final static Object LONGITUDE = new Object();

	@Column(name = "horizontalAccuracy", type = Type.Double)
	public final static Object HORIZONTAL_ACCURACY = new Object();

	/**
	 * Unboxes with intValue(), so if get returns null for this column, a NullPointerException is
	 * thrown instead of null being passed on; getFeedbackType does the same.
	 */
	public FeedbackType getFeedbackEvent() {
		return FeedbackType.fromCode(((Integer) get(FEEDBACK_EVENT)).intValue());
	}

	/**
	 * Returns an EventCategory read from the FEEDBACK_TYPE column; its matching setter is
	 * setFeedbackType(EventCategory).
	 */
	public EventCategory getFeedbackType() {
		return EventCategory.fromCode(((Integer) get(FEEDBACK_TYPE)).intValue());
	}

	public Double getHorizontalAccuracy() {
		return (Double) get(HORIZONTAL_ACCURACY);
	}

	public String getInstallId() {
		return (String) get(INSTALL_ID);
	}

	public Double getLatitude() {
		return (Double) get(LATITUDE);
	}

	public Double getLongitude() {
		return (Double) get(LONGITUDE);
	}

	public Integer getSessionId() {
		return (Integer) get(SESSION_ID);
	}

	public String getTimestamp() {
		return (String) get(TIMESTAMP);
	}

	public void setFeedbackEvent(FeedbackType feedbackEvent) {
		set(FEEDBACK_EVENT, FeedbackType.toCode(feedbackEvent));
	}

	public void setFeedbackType(EventCategory feedbackType) {
		set(FEEDBACK_TYPE, EventCategory.toCode(feedbackType));
	}

	public void setHorizontalAccuracy(Double horizontalAccuracy) {
		set(HORIZONTAL_ACCURACY, horizontalAccuracy);
	}

	public void setInstallId(String installId) {
		set(INSTALL_ID, installId);
	}

	public void setLatitude(Double latitude) {
		set(LATITUDE, latitude);
	}

	public void setLongitude(Double longitude) {
		set(LONGITUDE, longitude);
	}

	public void setSessionId(Integer sessionId) {
		set(SESSION_ID, sessionId);
	}

	public void setTimestamp(String timestamp) {
		set(TIMESTAMP, timestamp);
	}

}
