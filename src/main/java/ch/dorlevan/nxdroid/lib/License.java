package ch.dorlevan.nxdroid.lib;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;
import ch.dorlevan.nxdroid.core.types.FlagMask;
import ch.dorlevan.nxdroid.core.types.FlagSet;

/**
 * Provides access to the active SDK license.
 */
public class License {

    Integer qosStatus;
    Integer qoeStatus;

    /**
     * Requires a running core since the instance is dereferenced directly; without a current
     * client both statuses stay null.
     */
    License() {
        NxCore core = NxCore.getInstance();
        Client client = core.persistence.persistenceDao.getCurrentClient();
        if (client != null) {
            // Assumes a config exists for the client's install id.
            Config config = core.database.configs.findById(client.getInstallId());
            this.qosStatus = config.getQosStatus();
            this.qoeStatus = config.getQoeStatus();
        }
    }

    /**
     * Reports if passive monitoring is allowed.
     *
     * @return true if passive monitoring is allowed, otherwise false.
     */
    public boolean isPassiveMonitoringAllowed() {
        // A missing status allows passive monitoring, active testing and user feedback.
        return (this.qoeStatus == null) ? true : FlagSet.hasFlag2(this.qoeStatus);
    }

    /**
     * Reports if one button testing is allowed.
     *
     * @return true if one button testing is allowed, otherwise false.
     */
    public boolean isOneButtonAllowed() {
        // Unlike the other checks, a missing status disallows one button testing.
        return (this.qoeStatus == null) ? false : FlagSet.hasFlag4(this.qoeStatus);
    }

    /**
     * Reports if active testing is allowed.
     *
     * @return true if active testing is allowed, otherwise false.
     */
    public boolean isActiveTestingAllowed() {
        // Active testing is checked against the QoS status, the others against the QoE status.
        return (this.qosStatus == null) ? true : FlagMask.hasFlag1(this.qosStatus);
    }

    /**
     * Reports if user feedback is allowed.
     *
     * @return true if user feedback is allowed, otherwise false.
     */
    public boolean isUserFeedbackAllowed() {
        return (this.qoeStatus == null) ? true : FlagSet.hasFlag8(this.qoeStatus);
    }
}
