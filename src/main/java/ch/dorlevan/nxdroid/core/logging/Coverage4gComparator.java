package ch.dorlevan.nxdroid.core.logging;

import ch.dorlevan.nxdroid.core.persistence.coverageentities.Coverage4g;

import java.util.Comparator;

/**
 * The Class Coverage4gComparator.
 */
final class Coverage4gComparator implements Comparator
{
	
	/** The controller. */
	final SessionTracker controller;
	
	/**
	 * Instantiates a new coverage4g comparator.
	 *
	 * @param parent the parent
	 */
	Coverage4gComparator(SessionTracker parent)
	{
		controller = parent;
	}
	
	/* (non-Javadoc)
	 * Implementation of compare interface.
	 * 
	 * Takes the 2 incoming parameters which are of type Coverage4G and
	 * compares their level index.
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 * 
	 * @param obj1 is the first parameter of type Object (actually Coverage4g)
	 * @param obj2 is the second parameter of type Object (actually Coverage4g)
	 * 
	 * @return the comparator return type (negative value, zero, positive value)
	 * so that if obj1 has the higher level index, then a negative value is returned.
	 */
	@Override
	public int compare(Object obj1, Object obj2) 
	{
		Coverage4g location1 = (Coverage4g)obj1;
	    Coverage4g location2 = (Coverage4g)obj2;
	    
	    if (location1.getLevelIndex() > location2.getLevelIndex()) {
	        return -1;
	    }
	    else if (location1.getLevelIndex() < location2.getLevelIndex()) {
	        return 1;
	    }

	    return 0;
	}
}
