package ch.dorlevan.nxdroid.core.connectivity;

import ch.dorlevan.nxdroid.core.types.ConnectivityType;

import java.util.List;

/**
 * Declares the implementation of an individual connectivity test.<p>
 * 
 * Instances of this class, placed in a <code>ConnectivityTestRunner</code> container will
 * be called in the order they were added, as long as the previous test class doesn't
 * return any error.
 * @see ConnectivityError
 * @see ConnectivityTestRunner
 */ 

public interface ConnectivityTest {
	
	/**
	 * Called by the <code>ConnectivityTestRunner</code> before <code>execute()</code>,
	 * preparing the instance for execution.
	 */
	public void start();

    /**
     * Runs immediately after execute(), to finalize the instance's execution.
     */
    public void stop();
	
	/**
	 * Sets the (runtime) connection type which this test has to proof working on.<p>
	 * 
	 * Called before <code>start()</code> and <code>execute()</code>.
	 * @param connectionType The connection type ({@link ConnectivityType}) that this test must proof working on.
	 */
	public void setConnectionType(ConnectivityType connectionType);
	
	/**
	 * Causes the instance to conduct the connectivity test.
	 * @throws InterruptedException
	 */
	public void execute() throws InterruptedException;
	
	/**
	 * Returns the errors accumulated by the instance during execution.
	 * @return A list of <code>ConnectivityError</code> tokens, which are specific to every implementation of this class.
	 * @see ConnectivityError
	 */
	public List getResults();
}
