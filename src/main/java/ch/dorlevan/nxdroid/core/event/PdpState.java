/*
 * Lists the data connection states that a PdpEvent can record as its previous state; toString
 * gives the display text used in PdpEvent flags and log lines.
 */
package ch.dorlevan.nxdroid.core.event;

public enum PdpState {
	Default, Inactive, Activating, Active, Disconnecting, DisconnectingBadDns, Idle, Failed, Initing,

	Connecting, Scanning, Retrying, Connected, Disconnected, Suspended;
	
	@Override
	public final String toString() {
		String result = null;
		// Each constant maps to its own name except DisconnectingBadDns, which reads
		// "Disconnecting bad DNS". None of the results contain ';', so PdpEvent's replacement
		// leaves them unchanged.
		switch (this) {
		case Default:
			result = "Default";
			break;
		case Inactive:
			result = "Inactive";
			break;
		case Activating:
			result = "Activating";
			break;
		case Active:
			result = "Active";
			break;
		case Disconnecting:
			result = "Disconnecting";
			break;
		case DisconnectingBadDns:
			result = "Disconnecting bad DNS";
			break;
		case Idle:
			result = "Idle";
			break;
		case Failed:
			result = "Failed";
			break;
		case Initing:
			result = "Initing";
			break;
		case Connecting:
			result = "Connecting";
			break;
		case Scanning:
			result = "Scanning";
			break;
		case Retrying:
			result = "Retrying";
			break;
		case Connected:
			result = "Connected";
			break;
		case Disconnected:
			result = "Disconnected";
			break;
		case Suspended:
			result = "Suspended";
			break;
		}

		return result;
	};
}
