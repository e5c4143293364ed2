package ch.dorlevan.nxdroid.lib.connectivity;

import ch.dorlevan.nxdroid.lib.Types.ConnectivityTestError;
import ch.dorlevan.nxdroid.lib.Types.ConnectivityTestWarning;

/**
 * This factory creates the specific connectivity issues.
 */
public final class ConnectivityIssueFactory {

    /**
     * Create a new {@link AutoFixableError} which wrappes the specific {@link ConnectivityTestError} parameter.
     * 
     * @param cte
     *            the {@link ConnectivityTestError} which should be wrapped.
     * @return a new {@link AutoFixableError}
     */
    public static AutoFixableError autoFixableError(ConnectivityTestError cte) {
        // Each call returns a new wrapper. The argument is not checked, so a null type is accepted
        // here and only fails later in compareTo or writeToParcel.
        return new AutoFixableError(cte);
    }

    /**
     * Create a new {@link AutoFixableWarning} which wrappes the specific {@link ConnectivityTestWarning} parameter.
     * 
     * @param ctw
     *            the {@link ConnectivityTestWarning} which should be wrapped.
     * @return a new {@link AutoFixableWarning}
     */
    public static AutoFixableWarning autoFixableWarning(ConnectivityTestWarning ctw) {
        return new AutoFixableWarning(ctw);
    }

    /**
     * Create a new {@link UserFixableError} which wrappes the specific {@link ConnectivityTestError} parameter.
     * 
     * @param cte
     *            the {@link ConnectivityTestError} which should be wrapped.
     * @return a new {@link UserFixableError}
     */
    public static UserFixableError userFixableError(ConnectivityTestError cte) {
        // User-fixable wrappers pass a UI handler to their fix, while auto-fixable ones pass none.
        // Pick the method that matches how the fix will run.
        return new UserFixableError(cte);
    }

    /**
     * Create a new {@link UserFixableWarning} which wrappes the specific {@link ConnectivityTestWarning} parameter.
     * 
     * @param ctw
     *            the {@link ConnectivityTestWarning} which should be wrapped.
     * @return a new {@link UserFixableWarning}
     */
    public static UserFixableWarning userFixableWarning(ConnectivityTestWarning ctw) {
        return new UserFixableWarning(ctw);
    }
    
    /**
     * Create a new {@link NonFixableError} which wrappes the specific {@link ConnectivityTestError} parameter.
     * 
     * @param cte
     *            the {@link ConnectivityTestError} which should be wrapped.
     * @return a new {@link NonFixableError}
     */
    public static NonFixableError nonFixableError(ConnectivityTestError cte) {
        // Non-fixable wrappers have no obtainFix. Choosing this method therefore decides that no
        // fix can be requested for the issue.
        return new NonFixableError(cte);
    }

    /**
     * Create a new {@link NonFixableWarning} which wrappes the specific {@link ConnectivityTestWarning} parameter.
     * 
     * @param ctw
     *            the {@link ConnectivityTestWarning} which should be wrapped.
     * @return a new {@link NonFixableWarning}
     */
    public static NonFixableWarning nonFixableWarning(ConnectivityTestWarning ctw) {
        return new NonFixableWarning(ctw);
    }

}
