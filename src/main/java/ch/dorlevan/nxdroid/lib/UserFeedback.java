package ch.dorlevan.nxdroid.lib;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.event.EventCategory;
import ch.dorlevan.nxdroid.core.event.UserFeedbackEvent;
import ch.dorlevan.nxdroid.lib.switchmap.EnumMapper;

import com.google.android.gms.maps.model.LatLng;

/**
 * To create a new user feedback measurement pass the mandatory <em>type of feedback</em> 
 * to the constructor. This class also holds additional information like the <em>timestamp</em> and 
 * (optional) the <em>description</em> of the measurement.
 * 
 */
public class UserFeedback {

	/**
	 * Kept alongside the event so getDescription returns exactly what was passed, even null.
	 */
	private String description;

	/**
	 * The core event that every getter and setter below reads from or writes to.
	 */
	UserFeedbackEvent event;

	/**
	 * Creates a new UserFeedback object
	 * 
	 * @param type
	 *            the type of user feedback, such as
	 *            UserFeedbackType.OtherEvent
	 * @see Types.UserFeedbackType
	 */
	public UserFeedback(Types.UserFeedbackType type) {
		// Delegates with a null description, so no description reaches the event.
		this(type, null);
	}

	/**
	 * Creates a new UserFeedback object
	 * 
	 * @param type
	 *            the type of user feedback, such as
	 *            UserFeedbackType.OtherEvent
	 * @param description
	 *            this text may clarify and explain what problems occurred
	 * @see Types.UserFeedbackType
	 */
	public UserFeedback(Types.UserFeedbackType type, String description) {
		this.description = description;
		long ts = System.currentTimeMillis();
		// Voice is the default; only the four data-related types switch to Data.
		EventCategory category = EventCategory.Voice;
		if (type == Types.UserFeedbackType.BadVideoQuality
				|| type == Types.UserFeedbackType.ImpossibleToConnect
				|| type == Types.UserFeedbackType.SlowConnection
				|| type == Types.UserFeedbackType.DataConnectionDropped) {
			category = EventCategory.Data;
		}
		event = new UserFeedbackEvent(ts, EnumMapper.toCoreFeedbackType(type),
				category);
		// Null descriptions are not forwarded to the event.
		if (description != null)
			event.addDescription(description);
	}

	/**
	 * Creates a new UserFeedback object with explicit timestamp and position.
	 * The position is only used when both its latitude and longitude are set.
	 * 
	 * @param type the type of user feedback, such as UserFeedbackType.OtherEvent
	 * @param description this text may clarify and explain what problems occurred
	 * @param timestamp the timestamp to associate with the event
	 * @param position explicit location to attach to the feedback event
	 * @param cancelOnGpsError passed on to the feedback event
	 * @see Types.UserFeedbackType
	 */
	public UserFeedback(Types.UserFeedbackType type, String description, Long timestamp, Location position, boolean cancelOnGpsError) {
		this.description = description;
		// ts is always the current time; the explicit timestamp is passed to the event separately.
		long ts = System.currentTimeMillis();
		EventCategory category = EventCategory.Voice;
		if (type == Types.UserFeedbackType.BadVideoQuality
				|| type == Types.UserFeedbackType.ImpossibleToConnect
				|| type == Types.UserFeedbackType.SlowConnection
				|| type == Types.UserFeedbackType.DataConnectionDropped) {
			category = EventCategory.Data;
		}
		// A position missing either coordinate is dropped entirely, and the event gets a null
		// location.
		final LatLng location = 
				position != null 
				&& position.getLatitude() != null 
				&& position.getLongitude() != null
				? new LatLng(position.getLatitude(), position.getLongitude()) 
				: null;
		event = new UserFeedbackEvent(ts, EnumMapper.toCoreFeedbackType(type),
				category, timestamp, location, cancelOnGpsError);
		if (description != null)
			event.addDescription(description);
	}	
	
	/**
	 * Adds a parameter to a user feedback as a "key=value" pair.
	 * 
	 * @param key
	 *            the parameter key
	 * @param value
	 *            the parameter value
	 */
	public void addParam(String key, String value) {
		// Joined as key=value text; a null key or value becomes the text "null".
		event.addFlag(key+"="+value);
	}

	/**
	 * Gets the description provided for the feedback.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * Gets the location of the feedback as it was set or
	 * as it was measured.
	 * 
	 * @return the location
	 */
	public Location getLocation() {
		// The set location is used only when both coordinates are present; otherwise the measured
		// values are returned.
		if (event.latitude != null && event.longitude != null){
			return new Location(event.latitude, event.longitude, event.radius);
		}
		else {
			return new Location(event.meanRxLevel, event.meanRscp, event.meanRsrp);
		}
	}

	/**
	 * Gets the time of the feedback reported
	 * 
	 * @return the timestamp
	 */
	public long getTimestamp() {
		// A timestamp from setTimestamp is stored in connectionId and takes precedence over the
		// creation time.
		if (event.connectionId != null) return event.connectionId;
		else return event.timestamp;
	}

	/**
	 * Get the feedback category {@link Types.UserFeedbackCategory}
	 * 
	 * @return the category
	 */
	public Types.UserFeedbackCategory getUserFeedbackCategory() {
		return EnumMapper.fromCoreFeedbackCategory(event.category);
	}
	
	/**
	 * Get the feedback type {@link Types.UserFeedbackType}
	 * 
	 * @return the type
	 */
	public Types.UserFeedbackType getUserFeedbackType() {
		return EnumMapper.fromCoreFeedbackType(event.kind);
	}
	
	/**
	 * Set the location of the feedback. This will
	 * overwrite the measured location.
	 * 
	 * @param location
	 *            the location to be set
	 */
	public void setLocation(Location location) {
		// A null location throws here; its accuracy is stored as the event radius.
		event.latitude = location.getLatitude();
		event.longitude = location.getLongitude();
		event.radius = location.getAccuracy();
	}

	/**
	 * Set the exact time of the feedback. Has no effect while the library
	 * is not initialized.
	 * 
	 * @param timestamp
	 *            the timestamp to be set
	 */
	public void setTimestamp(long timestamp) {
		// Ignored before initialisation, so getTimestamp keeps returning the creation time.
		if (NxCore.getInstance() != null) {
			event.connectionId = timestamp;
		}
	}
}
