package ch.dorlevan.nxdroid.core.logging;

import ch.dorlevan.nxdroid.core.persistence.coverageentities.Coverage3g;

import java.util.Comparator;

/**
 * Comparator for 3G coverage entities. See {@link Coverage2gComparator} for
 * details.
 */
final class Coverage3gComparator implements Comparator
{
	
	/** The controller. */
	final SessionTracker controller;
	
	/**
	 * Instantiates a new coverage 3g comparator.
	 *
	 * @param parent the parent
	 */
	Coverage3gComparator(SessionTracker parent)
	{
		controller = parent;
	}
	
	/**
	 * Implementation of compare interface.
	 *
	 * @param obj1 is the first parameter of type Object (actually Coverage3g)
	 * @param obj2 is the second parameter of type Object (actually Coverage3g)
	 * 
	 * @return the comparator return type (negative value, zero, positive value)
	 */
	@Override
	public int compare(Object obj1, Object obj2) 
	{
		Coverage3g location1 = (Coverage3g)obj1;
	    Coverage3g location2 = (Coverage3g)obj2;

	    if (location1.getLevelIndex() > location2.getLevelIndex()) {
	        return -1;
	    }
	    else if (location1.getLevelIndex() < location2.getLevelIndex()) {
	        return 1;
	    }

	    return 0;
	}
}
