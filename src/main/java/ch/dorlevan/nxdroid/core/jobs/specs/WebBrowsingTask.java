/*
 * Specifies a web browsing test by url; its test type is always Browsing.
 */
package ch.dorlevan.nxdroid.core.jobs.specs;

import ch.dorlevan.nxdroid.core.types.TestType;

/**
 * A web browsing test specification.
 * 
 */
public final class WebBrowsingTask extends TaskDefinition {
	
	public String url;
	
	@Override public final TestType getTestType() {
		return TestType.Browsing;
	}
}
