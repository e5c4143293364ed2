/*
 * Keeps one Config row per install id, holding refresh schedules, licence flags, GPS quotas,
 * activity thresholds, update info and profile data. Every method except flushConfigs goes through
 * getOrCreateConfig; the two refresh-period setters do so only for a non-null value. As a result,
 * touching an unknown install first creates a config with default values. All methods lock
 * core.database, and because Java monitors are reentrant, setters can call getOrCreateConfig while
 * already holding that lock. Setters only call cacheEntry; flushIfNeeded runs only when a config
 * is created and in flushConfigs.
 */
package ch.dorlevan.nxdroid.core.persistence.records;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;
import ch.dorlevan.nxdroid.core.persistence.entities.HeatMapRequest;
import ch.dorlevan.persistence.cache.CachedRepository;

public final class ConfigManager {

	private NxCore core = NxCore.getInstance();

	/**
	 * Returns the stored config, or creates, caches and flushes one with defaults. Timestamps
	 * start as the string "0". The activity thresholds use the same scale as
	 * setActivityThresholds, which multiplies its inputs by 1000.
	 */
	public final Config getOrCreateConfig(String installId) {
		Config config;
		synchronized (core.database) {
			config = core.database.configs.findById(installId);
			if (config == null) {
				config = core.database.configs.createEntity();
				config.setInstallId(installId);

				config.setReloadDynamicConfig(false);
				config.setReloadStaticConfig(false);
				config.setLastDynamicRefreshTimestamp(String.valueOf(0));
				config.setLastStaticRefreshTimestamp(String.valueOf(0));
				config.setDynamicRefreshPeriod(3600);
				config.setStaticRefreshPeriod(1200);
				config.setActivityRadioUploadThreshold(10000);
				config.setActivityRadioDownloadThreshold(20000);
				config.setActivityIpUploadThreshold(10000);
				config.setActivityIpDownloadThreshold(20000);

				config.setActiveIpPcap(false);
				config.setActiveLayer3Pcap(false);

				config.setGpsQuotaEnabled(true);
				config.setGpsHourQuota(180);
				config.setGpsDayQuota(1200);
				config.setGpsLowBatteryValue(15);

				config.setAllowHeatMapRequests(HeatMapRequest.NotAllowed);
				config.setQosStatus(null);
				config.setQoeStatus(null);

				config.setBatteryDrainageEventPercentage(null);
				config.setBatteryDrainageEventPeriod(120);

				core.database.configs.cacheEntry(config);
				((CachedRepository) core.database.configs).flushIfNeeded();

				core.config.logger.log(
						"Creating DEFAULT config");
			}
		}

		return config;
	}

	/**
	 * Flushes pending config changes under the same lock the setters use.
	 */
	public final void flushConfigs() {
		synchronized (core.database) {
			((CachedRepository) core.database.configs).flushIfNeeded();
		}
	}

	/**
	 * The timestamp is stored as a decimal string, like the "0" default.
	 */
	public final void setDynamicRefreshTimestamp(String installId, long value) {
		synchronized (core.database) {
			Config config = getOrCreateConfig(installId);
			config.setLastDynamicRefreshTimestamp(String.valueOf(value));
			core.database.configs.cacheEntry(config);
		}
	}

	public final void setHeatMapAllowed(String installId, HeatMapRequest value) {
		synchronized (core.database) {
			Config config = getOrCreateConfig(installId);
			config.setAllowHeatMapRequests(value);
			core.database.configs.cacheEntry(config);
		}
	}

	/**
	 * A null flag leaves the stored value as it is, yet the config is still created if needed and
	 * cached.
	 */
	public final void setOperatorWhiteListEnabled(String installId,
			Boolean enabled) {
		synchronized (core.database) {
			Config config = getOrCreateConfig(installId);
			if (enabled != null) {
				config.setOperatorWhiteListEnabled(enabled);
			}
			core.database.configs.cacheEntry(config);
		}
	}

	/**
	 * Each null argument leaves its flag unchanged; activeTest is written to the active licence
	 * flag.
	 */
	public final void setLicenseFlags(String installId, Boolean activeTest,
			Boolean activeIpPcap, Boolean activeL3Pcap, Boolean passivelicense) {
		synchronized (core.database) {
			Config config = getOrCreateConfig(installId);
			if (activeTest != null) {
				config.setActiveLicense(activeTest);
			}
			if (activeIpPcap != null) {
				config.setActiveIpPcap(activeIpPcap);
			}
			if (activeL3Pcap != null) {
				config.setActiveLayer3Pcap(activeL3Pcap);
			}
			if (passivelicense != null) {
				config.setPassiveLicense(passivelicense);
			}
			core.database.configs.cacheEntry(config);
		}
	}

	/**
	 * Each null argument leaves its GPS setting unchanged.
	 */
	public final void setGpsQuota(String installId, Boolean enabled,
			Integer hourQuota, Integer dayQuota, Integer batteryLowValue) {
		synchronized (core.database) {
			Config config = getOrCreateConfig(installId);
			if (enabled != null) {
				config.setGpsQuotaEnabled(enabled);
			}
			if (hourQuota != null) {
				config.setGpsHourQuota(hourQuota);
			}
			if (dayQuota != null) {
				config.setGpsDayQuota(dayQuota);
			}
			if (batteryLowValue != null) {
				config.setGpsLowBatteryValue(batteryLowValue);
			}
			core.database.configs.cacheEntry(config);
		}
	}

	/**
	 * Null arguments leave their fields unchanged.
	 */
	public final void setUpdateInfo(String installId, Boolean auto,
			String versionFileUrl, String version) {
		synchronized (core.database) {
			Config config = getOrCreateConfig(installId);
			if (auto != null) {
				config.setAutomaticUpdate(auto);
			}
			if (versionFileUrl != null) {
				config.setVersionFileUrl(versionFileUrl);
			}
			if (version != null) {
				// The version is split at dashes: "4.2.1-beta" stores "4.2.1" and metadata "beta",
				// while "4.2.1-beta-2" also stores "beta" and drops the rest. A version without a
				// dash leaves the existing metadata as it was.
				String[] versionParts = version.split("-");
				config.setVersionNumber(versionParts[0]);
				if (versionParts.length > 1) {
					config.setVersionMetadata(versionParts[1]);
				}
			}
			core.database.configs.cacheEntry(config);
		}
	}

	/**
	 * A null period returns without reading, creating or caching any config.
	 */
	public final void setDynamicRefreshPeriod(String installId, Integer value) {
		synchronized (core.database) {
			if (value != null) {
				Config config = getOrCreateConfig(installId);
				config.setDynamicRefreshPeriod(value);
				core.database.configs.cacheEntry(config);
			}
		}
	}

	/**
	 * Unlike most setters here, null statuses are written through and clear the stored values.
	 */
	public final void setQualityStatus(String installId, Integer qos, Integer qoe) {
		synchronized (core.database) {
			Config config = getOrCreateConfig(installId);
			if (config != null) {
				config.setQoeStatus(qoe);
				config.setQosStatus(qos);
				core.database.configs.cacheEntry(config);

				// Any status update zeroes this install's usage durations. This happens while
				// core.database is held and resetCallCounts takes
				// core.runtime.userReportsDatabase.dayCallResults.
				core.persistence.callDataManager.resetCallCounts();

				core.config.logger.log("Passive allowed: "
						+ config.getPassiveSessionsAllowed()
						+ " - Feedback allowed: "
						+ config.getFeedbackSessionsAllowed()
						+ " - One button allowed: "
						+ config.getOneButtonTestAllowed() + " - QoS status: "
						+ config.getActiveTestAllowed());
			}
		}
	}

	/**
	 * Inputs are scaled by 1000, so 10 becomes 10000, matching the default magnitude. The
	 * multiplication is done in int, so inputs above 2147483 wrap around. A null input leaves its
	 * threshold unchanged.
	 */
	public final void setActivityThresholds(String installId, Integer radioUl,
			Integer radioDl, Integer ipUl, Integer ipDl) {
		synchronized (core.database) {
			Config config = getOrCreateConfig(installId);
			if (radioUl != null) {
				config.setActivityRadioUploadThreshold(radioUl * 1000);
			}
			if (radioDl != null) {
				config.setActivityRadioDownloadThreshold(radioDl * 1000);
			}
			if (ipUl != null) {
				config.setActivityIpUploadThreshold(ipUl * 1000);
			}
			if (ipDl != null) {
				config.setActivityIpDownloadThreshold(ipDl * 1000);
			}
			core.database.configs.cacheEntry(config);
		}
	}

	public final void setUserProfileUrl(String installId, String profileUrl) {
		synchronized (core.database) {
			Config config = getOrCreateConfig(installId);
			config.setUserProfileUrl(profileUrl);
			core.database.configs.cacheEntry(config);
		}
	}

	/**
	 * A flag that was never set reads as false.
	 */
	public final Boolean getReloadDynamicConfig(String installId) {
		synchronized (core.database) {
			Config config = getOrCreateConfig(installId);
			Boolean result = config.getReloadDynamicConfig();
			return result != null ? result : false;
		}
	}

	/**
	 * Returns null when there is no current client; otherwise it may create a default config. The
	 * client lookup runs while core.database is held.
	 */
	public final String getClientId() {
		String result = null;
		synchronized (core.database) {
			Client client = core.persistence.persistenceDao.getCurrentClient();
			if (client != null) {
				Config config = getOrCreateConfig(client.getInstallId());
				result = config.getClientId();
			}
		}
		return result;
	}

	public final void setStaticRefreshTimestamp(String installId, long value) {
		synchronized (core.database) {
			Config config = getOrCreateConfig(installId);
			config.setLastStaticRefreshTimestamp(String.valueOf(value));
			core.database.configs.cacheEntry(config);
		}
	}

	/**
	 * A null value is stored as is, and getReloadDynamicConfig then reads it as false.
	 */
	public final void setReloadDynamicConfig(String installId, Boolean value) {
		synchronized (core.database) {
			Config config = getOrCreateConfig(installId);
			config.setReloadDynamicConfig(value);
			core.database.configs.cacheEntry(config);
		}
	}

	public final void setStaticRefreshPeriod(String installId, Integer value) {
		synchronized (core.database) {
			if (value != null) {
				Config config = getOrCreateConfig(installId);
				config.setStaticRefreshPeriod(value);
				core.database.configs.cacheEntry(config);
			}
		}
	}

	/**
	 * Both values are written as given, so a null percentage or period clears the stored one.
	 */
	public final void setBatteryDrainageEvent(String installId,
			Integer percentage, Integer period) {
		synchronized (core.database) {
			Config config = getOrCreateConfig(installId);
			config.setBatteryDrainageEventPercentage(percentage);
			config.setBatteryDrainageEventPeriod(period);
			core.database.configs.cacheEntry(config);
		}
	}

	public final void setClientId(String installId, String value) {
		synchronized (core.database) {
			Config config = getOrCreateConfig(installId);
			config.setClientId(value);
			core.database.configs.cacheEntry(config);
		}
	}

	/**
	 * A flag that was never set reads as false.
	 */
	public final Boolean getReloadStaticConfig(String installId) {
		synchronized (core.database) {
			Config config = getOrCreateConfig(installId);
			Boolean result = config.getReloadStaticConfig();
			return result != null ? result : false;
		}
	}

	/**
	 * An IllegalStateException raised while loading or updating the config is logged and not
	 * rethrown, so the caller continues without knowing whether the flag was set.
	 */
	public final void setReloadStaticConfig(String installId, Boolean value) {
		synchronized (core.database) {
			try {
				Config config = getOrCreateConfig(installId);
				config.setReloadStaticConfig(value);
				core.database.configs.cacheEntry(config);
			} catch (IllegalStateException ex) {
				core.config.logger.log("Could not set static reload flag: " + ex);
			}
		}
	}

	public final void setUserProfile(String installId, String profile) {
		synchronized (core.database) {
			Config config = getOrCreateConfig(installId);
			config.setUserProfile(profile);
			core.database.configs.cacheEntry(config);
		}
	}

}
