package ch.dorlevan.nxdroid.core.connectivity;

import ch.dorlevan.nxdroid.core.connectivity2.DataTransferTest;
import ch.dorlevan.nxdroid.core.connectivity2.MobileSettingsTest;
import ch.dorlevan.nxdroid.core.connectivity2.NetworkAvailabilityTest;
import ch.dorlevan.nxdroid.core.connectivity2.SignalLevelTest;

/**
 * Producer factory for a connectivity test runner.
 * 
 * Populates the runner with all necessary tests.
 */
public final class ConnectivityTestFactory {

    /**
     * Builds a new connectivity test runner containing appropriate tests.
     * @return a new ConnectivityTestRunner
     */
    public static ConnectivityTestRunner createRunner() {
        
        // Tests run in the order added, and the runner stops after the first one that reports
        // errors, so a later test can assume the earlier ones passed.
        ConnectivityTestRunner runner = new ConnectivityTestRunner();
        
        
        runner.addTest(new MobileSettingsTest());
        
        runner.addTest(new NetworkAvailabilityTest());
        
        // SignalLevelTest is added and run like the others.
        runner.addTest(new SignalLevelTest());
        
        runner.addTest(new DataTransferTest());
        
        // Each call builds fresh test instances, because every test keeps its collected entries,
        // warnings and errors in its own fields.
        return runner;
    }
}
