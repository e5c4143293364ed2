/*
 * Mutable holder of a feedback type and a feedback category used as criteria for user feedback
 * reports. Both stay null until set, and the setters accept null.
 */
package ch.dorlevan.nxdroid.lib.criteria;

import ch.dorlevan.nxdroid.lib.Types;

public class UserFeedbackReportCriteria {

	private Types.UserFeedbackType type;
	private Types.UserFeedbackCategory category;
	
	public Types.UserFeedbackCategory getCategory() {
		return category;
	}
	public Types.UserFeedbackType getType() {
		return type;
	}
	public void setCategory(Types.UserFeedbackCategory category) {
		this.category = category;
	}
	public void setType(Types.UserFeedbackType type) {
		this.type = type;
	}
	
	
}
