package ch.dorlevan.nxdroid.core.types;

/**
 * Direction of a call: mobile originated (Moc) or mobile terminated (Mtc).
 */
public enum CallDirection {
	Moc,
	Mtc,
	Unknown;

	/**
	 * Database code: 1 for Moc, 2 for Mtc, 0 for Unknown; null stays null.
	 */
	public static Integer toCode(CallDirection direction) {
		if (direction == null)
			return null;
		switch (direction) {
		case Moc:
			return 1;
		case Mtc:
			return 2;
		default:
			return 0;
		}
	}

	/**
	 * Inverse of toCode. Null gives null; a code other than 1 or 2 gives Unknown.
	 */
	public static CallDirection fromCode(Integer code) {
		if (code == null)
			return null;
		switch (code.intValue()) {
		case 1:
			return Moc;
		case 2:
			return Mtc;
		default:
			return Unknown;
		}
	}

	/**
	 * Reads the direction of a job's call task ("moc" or "mtc", in any case); anything else is
	 * Unknown.
	 */
	public static CallDirection fromString(String value) {
		if ("moc".equalsIgnoreCase(value))
			return Moc;
		if ("mtc".equalsIgnoreCase(value))
			return Mtc;
		return Unknown;
	}
}
