package ch.dorlevan.nxdroid.core.jobs.specs;

import ch.dorlevan.nxdroid.core.types.TestType;

/**
 * A basic CALL test reflecting a mobile-originated call. 
 * 
 */
public final class MoCallTask extends Task2 {

	public String number;
	public int duration2;
	public int repeats;
	
	/**
	 * Duration comes from the inherited duration field, not duration2.
	 */
	@Override public final TestType getType() {
		return TestType.MOCall;
	}
}
