package ch.dorlevan.nxdroid.core.logging;

import ch.dorlevan.nxdroid.core.persistence.coverageentities.Coverage2g;

import java.util.Comparator;

/**
 * Comparator for 2G coverage entities. Orders the entities by descending
 * level index.
 */
final class Coverage2gComparator implements Comparator
{
	
	/** The controller. */
	final SessionTracker controller;
	
	/**
	 * Instantiates a new coverage 2g comparator.
	 *
	 * @param parent the parent
	 */
	Coverage2gComparator(SessionTracker parent)
	{
		controller = parent;
	}
	
	
	/**
	 * Implementation of compare interface.
	 *
	 * @param obj1 is the first parameter of type Object (actually Coverage2g)
	 * @param obj2 is the second parameter of type Object (actually Coverage2g)
	 * 
	 * @return the comparator return type (negative value, zero, positive value)
	 */
	@Override
	public int compare(Object obj1, Object obj2) 
	{
		Coverage2g location1 = (Coverage2g)obj1;
	    Coverage2g location2 = (Coverage2g)obj2;
	    
	    if (location1.getLevelIndex() > location2.getLevelIndex()) {
	        return -1;
	    }
	    else if (location1.getLevelIndex() < location2.getLevelIndex()) {
	        return 1;
	    }

	    return 0;
	}
}
