/*
 * Enumerates reasons attached to a notification and maps each one to a numeric id and a text key.
 * toId and fromId are inverses for ids 1 to 14. Unknown maps to 15, and fromId turns 15 or any
 * other unlisted id into Unknown.
 */
package ch.dorlevan.nxdroid.core.types;

public enum NotificationReason {
	OneButton,
	Feedback,
	DroppedCall,
	FailedCall,
	Manual,
	ChangeProfile,
	ChangeLicense,
	ChangeMode,
	BackgroundDisabled,
	ApplicationUpdate,
	ProcessKill,
	SystemShutdownHard,
	SystemShutdown,
	Scheduled,
	Unknown;
	
	/**
	 * Ids are listed explicitly, so reordering or inserting constants leaves existing ids
	 * unchanged; a null argument throws NullPointerException from the switch.
	 */
	static public int toId(NotificationReason notificationReason) {
		switch (notificationReason) {
		case OneButton:
			return 1;
		case Feedback:
			return 2;
		case DroppedCall:
			return 3;
		case FailedCall:
			return 4;
		case Manual:
			return 5;
		case ChangeProfile:
			return 6;
		case ChangeLicense:
			return 7;
		case ChangeMode:
			return 8;
		case BackgroundDisabled:
			return 9;
		case ApplicationUpdate:
			return 10;
		case ProcessKill:
			return 11;
		case SystemShutdownHard:
			return 12;
		case SystemShutdown:
			return 13;
		case Scheduled:
			return 14;
		default:
			return 15;
		}
	}
	
	/**
	 * fromId(10) returns ApplicationUpdate, and toId of that gives 10 again; fromId(0) or
	 * fromId(-1) give Unknown.
	 */
	static public NotificationReason fromId(int notificationReason) {
		switch (notificationReason) {
		case 1:
			return NotificationReason.OneButton;
		case 2:
			return NotificationReason.Feedback;
		case 3:
			return NotificationReason.DroppedCall;
		case 4:
			return NotificationReason.FailedCall;
		case 5:
			return NotificationReason.Manual;
		case 6:
			return NotificationReason.ChangeProfile;
		case 7:
			return NotificationReason.ChangeLicense;
		case 8:
			return NotificationReason.ChangeMode;
		case 9:
			return NotificationReason.BackgroundDisabled;
		case 10:
			return NotificationReason.ApplicationUpdate;
		case 11:
			return NotificationReason.ProcessKill;
		case 12:
			return NotificationReason.SystemShutdownHard;
		case 13:
			return NotificationReason.SystemShutdown;
		case 14:
			return NotificationReason.Scheduled;
		default:
			return NotificationReason.Unknown;		
		}
	}
	
	/**
	 * Keys are camel case except "onebutton", which is all lower case; a null argument throws
	 * NullPointerException as in toId.
	 */
	static public String getKey(NotificationReason notificationReason) {
		switch (notificationReason) {
		case OneButton:
			return "onebutton";
		case Feedback:
			return "feedback";
		case DroppedCall:
			return "droppedCall";
		case FailedCall:
			return "failedCall";
		case Manual:
			return "manual";
		case ChangeProfile:
			return "changeProfile";
		case ChangeLicense:
			return "changeLicense";
		case ChangeMode:
			return "changeMode";
		case BackgroundDisabled:
			return "backgroundDisabled";
		case ApplicationUpdate:
			return "applicationUpdate";
		case ProcessKill:
			return "processKill";
		case SystemShutdownHard:
			return "systemShutdownHard";
		case SystemShutdown:
			return "systemShutdown";
		case Scheduled:
			return "scheduled";
		default:
			return "unknown";
		}
	}
}
