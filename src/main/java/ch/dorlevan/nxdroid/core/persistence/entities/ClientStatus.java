/*
 * Lists the client states and maps each one to the fixed Integer kept in the status column, 1 to 4
 * in declaration order, and back again.
 */
package ch.dorlevan.nxdroid.core.persistence.entities;

public enum ClientStatus {

	PendingRegister, Registered, Blacklisted, Removed;

	public static int toParcelValue(ClientStatus status) {
		// The value 99 is returned only if no case matches, and each current constant has a case.
		int value = 99;

		switch (status) {
			case PendingRegister:
				value = 1;
				break;
			case Registered:
				value = 2;
				break;
			case Blacklisted:
				value = 3;
				break;
			case Removed:
				value = 4;
				break;

			default:
				break;
		}

		return value;
	}

	public static ClientStatus fromParcelValue(Integer value) {
		if (value == null) {
			return null;
		}

		ClientStatus status = null;

		// Only 1 to 4 map back; any other Integer throws rather than yielding null.
		switch (value) {
			case 1:
				status = ClientStatus.PendingRegister;
				break;
			case 2:
				status = ClientStatus.Registered;
				break;
			case 3:
				status = ClientStatus.Blacklisted;
				break;
			case 4:
				status = ClientStatus.Removed;
				break;

			default:
				throw new IllegalStateException("Unknown Status parcel value " + value);
		}

		return status;
	}
}
