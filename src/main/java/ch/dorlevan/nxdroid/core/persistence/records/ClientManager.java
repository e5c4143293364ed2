/*
 * Resolves a user id for this device, maps it to a persisted Client, and keeps that client's
 * registration state, packet counters and install id up to date. resolveUserId chooses the id
 * source from NxConfig.UserIdMethod and caches the result in memory. getClient and
 * getCurrentClient look the client up by that id and create it with starting counters on a miss.
 * Most mutators take the core.database lock, register the client with put, change fields, then
 * call cacheEntry and flushIfNeeded before any follow-up work such as packet confirmation or
 * session invalidation.
 */
package ch.dorlevan.nxdroid.core.persistence.records;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.ClientStatus;
import ch.dorlevan.nxdroid.core.persistence.entities.LogPacket;
import ch.dorlevan.nxdroid.core.persistence.entities.LogPacket.Status;
import ch.dorlevan.nxdroid.core.types.CallDetails;
import ch.dorlevan.persistence.cache.CachedRepository;
import ch.dorlevan.util.StringUtils;
import ch.dorlevan.util.TimeUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

public final class ClientManager {

	private NxCore core = NxCore.getInstance();
	/**
	 * In-memory copy of the resolved user id; while it is null, resolveUserId reads the telephony
	 * data again. Access goes through the synchronized getter and setter, which lock this instance
	 * rather than core.database.
	 */
	private String cachedUserId = null;

	/**
	 * Returns the client stored under userId, or null for a null id. On a miss it creates one with
	 * status PendingRegister, a fresh random install id, packet and db ids starting at 1 and the
	 * secured packet id at 0. Lookup and creation share one core.database lock, so two threads
	 * cannot both create a client for the same id.
	 */
	private Client getOrCreateClient(String userId) {
		if (userId == null) return null;

		Client client;
		synchronized (core.database) {
			client = core.database.clients.findById(userId);
			if (client == null) {
				client = core.database.clients.createEntity();
				client.setUserId(userId);
				client.setInstallId(generateInstallId());
				client.setNextessionId(1);
				client.setNextPacketId(1);
				client.setExpectedPacketId(1);
				client.setSecuredPacketId(0);
				client.setStatus(ClientStatus.PendingRegister);
				client.setNextDbId(1);
				client.setLastOperatorSupported(true);

				core.database.clients.cacheEntry(client);
				((CachedRepository) core.database.clients).flushIfNeeded();

				core.config.logger.log(
						StringUtils.format("client: %s, UserID: %s", client.getInstallId(), client.getUserId()));
			}
		}

		return client;
	}

	/**
	 * Builds a 32-character hex id from a random UUID by left-padding each 64-bit half to 16
	 * digits. Long.toHexString drops leading zeros, so a half equal to 0x1a would otherwise
	 * contribute only 2 characters and the id length would vary.
	 */
	private static String generateInstallId() {
		UUID uuid = UUID.randomUUID();
		String msb = Long.toHexString(uuid.getMostSignificantBits());
		String lsb = Long.toHexString(uuid.getLeastSignificantBits());
		
		StringBuilder result = new StringBuilder();
		for (int i = msb.length(); i < 16; i++) {
			result.append('0');
		}
		result.append(msb);
		for (int i = lsb.length(); i < 16; i++) {
			result.append('0');
		}
		result.append(lsb);
		
		return result.toString();
	}
	
	/**
	 * Hashes the given id, with the server company id appended, using SHA-1 and drops the first
	 * eight characters of the hex string. Returns null for a null id or when SHA-1 is unavailable.
	 * getBytes uses the platform default charset.
	 */
	private String sha1UserId(String imei) {
		String result = null;
		
		if (imei != null) {
			String imeiWithCompany = imei + NxSettings.getServerCompanyId();
			MessageDigest sha1Digest = null;
			try {
				sha1Digest = MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e) {
				core.config.errorLog.log(
						"SHA-1 is not implemented on this device");
				return result;
			}
			sha1Digest.update(imeiWithCompany.getBytes());
			result = StringUtils.toHex(sha1Digest.digest()).substring(8);
		}
		
		return result;
	}
	
	/**
	 * Applies the same hashing and trimming as sha1UserId to the Settings.Secure android_id value.
	 */
	private String androidIdHash() {
		String ANDROID_ID = "android_id";
		String androidId = Settings.Secure.getString(core.appContext.getContentResolver(), ANDROID_ID);
		String idWithCompany = androidId + NxSettings.getServerCompanyId();
		
		MessageDigest sha1Digest = null;
		try {
			sha1Digest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			core.config.errorLog.log("SHA-1 is not implemented on this device");
			return null;
		}
		sha1Digest.update(idWithCompany.getBytes());
		return StringUtils.toHex(sha1Digest.digest()).substring(8);
	}

	/**
	 * Computes the id once and caches it, so later calls return the cached value without another
	 * telephony lookup. This also keeps a random id from method 1 stable for the life of this
	 * instance.
	 */
	private String resolveUserId() {
		if (getCachedUserId() == null) {
			String userId;
			String deviceId;
			String subscriberId;
	
			TelephonyManager telephonyManager = (TelephonyManager) core.appContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId(); // IMEI
			subscriberId = telephonyManager.getSubscriberId(); // IMSI
	
			// A subscriber id shorter than 14 characters is discarded. A null one takes the else
			// branch and is passed to padLeftZeros as is.
			if ((subscriberId != null) && (subscriberId.length() < 14)) {
				userId = null;
			} else {
				userId = StringUtils.padLeftZeros(subscriberId);
			}
	
			// Method 0 keeps the subscriber-based id computed above and method 2 hashes it, so a
			// discarded short id stays null. Method 3 hashes the IMEI, method 4 hashes the
			// android_id, and unknown methods yield null.
			switch (NxConfig.UserIdMethod) {
			case 0: // IMSI
				break;

			case 1: // Random
				userId = generateInstallId();
				break;

			case 2: // SHA1 Subscriber Id
				userId = sha1UserId(userId);
				break;

			case 3: // SHA1 Device Id
				userId = sha1UserId(deviceId);
				break;

			case 4: // Android Id Hash
				userId = androidIdHash();
				break;

			default:
				userId = null;
				break;
			}
			// A null result is stored too, but because the check above tests for null, the next
			// call simply tries again.
			setCachedUserId(userId);
		}

		return getCachedUserId();
	}

	public final Client getClient() {
		return getOrCreateClient(resolveUserId());
	}

	/**
	 * Sets the expected packet id and raises nextPacketId so it is never below it. With next at 5,
	 * newId 8 moves next to 8, while newId 3 leaves next at 5.
	 */
	public final Client updateExpectedPacketId(Client client, int newId) {
		synchronized (core.database) {
			core.database.clients.put(client, client);
			int originalId = client.getExpectedPacketId();
			client.setExpectedPacketId(newId);
			if (newId > client.getNextPacketId()) {
				client.setNextPacketId(newId);
			}
			core.database.clients.cacheEntry(client);
			((CachedRepository) core.database.clients).flushIfNeeded();

			// Packets are confirmed only on a real change and only after the flush, still inside
			// the lock.
			if (newId != originalId) {
				core.persistence.logPacketManager.confirmUploadedPackets(client, newId);
			}
		}
		return client;
	}

	/**
	 * Queries by an example entity that carries only the install id and returns the first match,
	 * or null when there is none. The template is passed to prepare once the query is done.
	 */
	public final Client findClientByInstallId(String installId) {
		Client client = null;

		synchronized (core.database) {
			client = core.database.clients.createEntity();
			client.setInstallId(installId);
			List<Client> result = core.database.clients.findRelated(client);

			core.database.clients.prepare(client);
			client = result.size() > 0 ? result.get(0) : null;
		}

		return client;
	}

	/**
	 * Marks the client Blacklisted, moves every packet of this install that is not yet ZipDeleted
	 * to WaitingZipDelete, then invalidates its sessions. All of this happens inside one
	 * core.database lock.
	 */
	public final void blacklistClient(Client client) {
		synchronized (core.database) {
			core.database.clients.put(client, client);

			client.setStatus(ClientStatus.Blacklisted);

			core.database.clients.cacheEntry(client);
			((CachedRepository) core.database.clients).flushIfNeeded();

			LogPacket template = core.database.logPackets.createEntity();
			template.setInstallId(client.getInstallId());
			List<LogPacket> packets = core.database.logPackets
					.findRelated(template);

			for (LogPacket packet : packets) {
				if (packet.getStatus() != Status.ZipDeleted) {
					packet.setStatus(Status.WaitingZipDelete);
					core.database.logPackets.cacheEntry(packet);
				}
				core.database.logPackets.prepare(packet);
			}
			core.database.logPackets.prepare(template);

			core.persistence.logStore.invalidateSessions(client);
		}
	}

	/**
	 * Copies the server's registration reply onto the client. description and details become the
	 * hosting and process service URLs, level the expected packet id, count the secured packet id
	 * and total the timezone offset. Unlike updateExpectedPacketId, it sets the expected id
	 * without adjusting nextPacketId or confirming packets.
	 */
	public final void applyServerConfig(Client client, CallDetails details) {
		synchronized (core.database) {
			core.database.clients.put(client, client);
	
			client.setStatus(ClientStatus.Registered);
			client.setEsHostingWsUrl(details.description);
			client.setEsProcessWsUrl(details.details);
			client.setExpectedPacketId(details.level);
			client.setSecuredPacketId(details.count);
			client.setServerTimezoneOffset(details.total);
			// A null offset is still stored on the client but leaves the shared date format and
			// the saved setting unchanged.
			if (details.total != null) {
				core.utilities.dateFormat.setTimeZone(TimeUtils.timeZoneFor(details.total));
				NxSettings.setLastServerTimezoneOffset(details.total.intValue());
			}
			core.database.clients.cacheEntry(client);
			((CachedRepository) core.database.clients).flushIfNeeded();
		}
	}

	public final void setClientStatus(Client client, ClientStatus newStatus) {
		synchronized (core.database) {
			core.database.clients.put(client, client);
			
			client.setStatus(newStatus);
			
			core.database.clients.cacheEntry(client);
			((CachedRepository) core.database.clients).flushIfNeeded();
		}
	}

	/**
	 * Does nothing when no config exists for this install, so it never creates one.
	 */
	public final void setPacketIds(Client client, Integer qosStatus, Integer qoeStatus) {
		synchronized (core.database) {

			// Stores the QoS and QoE licence statuses in the client's config; null statuses are
			// passed on unchanged.
			if (core.database.configs.findById(client.getInstallId()) != null) {
				core.persistence.settingsStore.setQualityStatus(client.getInstallId(), qosStatus, qoeStatus);
			}
		}
	}

	public final void setOperatorSupported(Client client, boolean value) {
		synchronized (core.database) {
			core.database.clients.put(client, client);

			client.setLastOperatorSupported(value);

			core.database.clients.cacheEntry(client);
			((CachedRepository) core.database.clients).flushIfNeeded();
		}
	}

    /**
     * The first findById runs without the database lock. On a miss, getOrCreateClient looks again
     * under the lock before creating, so a client created meanwhile by another thread is reused.
     */
    public final Client getCurrentClient() {
    	Client client = null;
    	String userId = resolveUserId();
    	if (userId != null) {
			client = core.database.clients.findById(userId);
			if (client == null) {
				client = getOrCreateClient(userId);
				// A config reload is requested only when this lookup missed.
				if (client != null && core != null && core.runtime != null && core.runtime.serviceLogic != null) {
					core.runtime.serviceLogic.requestReloadConfig();
				}
			}
    	}
		return client;
    }

	/**
	 * Replaces only the install id on this client; other rows keyed by the old install id are not
	 * changed by this method.
	 */
	public final void resetInstallId(Client client) {
		synchronized (core.database) {
			core.database.clients.put(client, client);
			
			client.setInstallId(generateInstallId());
			
			core.database.clients.cacheEntry(client);
			((CachedRepository) core.database.clients).flushIfNeeded();
		}
	}

    /**
     * Works like updateExpectedPacketId but for the secured id, and leaves nextPacketId alone.
     * Packets are marked for deletion only when the id actually changes, and only after the flush.
     */
    public final Client updateSecuredPacketId(Client client, int newId) {
		synchronized (core.database) {
			core.database.clients.put(client, client);
			
			int originalId = client.getSecuredPacketId();
			client.setSecuredPacketId(newId);
			
			core.database.clients.cacheEntry(client);
			((CachedRepository) core.database.clients).flushIfNeeded();
			
			if (newId != originalId) {
				core.persistence.logPacketManager.markUploadedForDeletion(client, newId);
			}
		}
    	return client;
    }

    private synchronized String getCachedUserId() {
    	return this.cachedUserId;
    }
    
    /**
     * Setting null makes the next resolveUserId read the telephony data again.
     */
    public final synchronized void setCachedUserId(String userId) {
    	this.cachedUserId = userId;
    }

	/**
	 * findById receives a template carrying both the install id and the packet id as the lookup
	 * key.
	 */
	public final LogPacket getLogPacket(Client client, int packetId) {
		LogPacket template = core.database.logPackets.createEntity();
		template.setInstallId(client.getInstallId());
		template.setPacketId(packetId);
		return core.database.logPackets.findById(template);
	}
    
	/**
	 * Returns null when no user id can be resolved. Otherwise it goes through getCurrentClient,
	 * which may create the client.
	 */
	public final String getCurrentUserId() {
		String userId = null;
		Client client = getCurrentClient();
		if (client != null) {
			userId = client.getUserId();
		}
		return userId;
	}

	/**
	 * Acts only when a config already exists for this install, and invalidates sessions before
	 * promoting packets.
	 */
	public final void refresh(Client client) {
		synchronized (core.database) {
			// Sessions and packets that the stored licence no longer allows are invalidated and
			// queued for zip deletion.
			if (core.database.configs.findById(client.getInstallId()) != null) {
				core.persistence.logStore.invalidateDisallowedSessions(client);
				core.persistence.logPacketManager.promoteDisallowedPackets(client);
			}
		}
	}

	/**
	 * Hands out per-client ids in sequence and caches the advanced counter before returning. A
	 * stored 7 returns 7 and leaves 8 behind. It throws IllegalStateException for a null or
	 * non-Registered client, so -1 is never returned.
	 */
	public final int nextDbId(Client client) {
		int nextId = -1;
		
		synchronized (core.database) {

			if (client != null && client.getStatus() == ClientStatus.Registered) {
				nextId = client.getNextDbId();
				client.setNextDbId(nextId + 1);
				core.database.clients.cacheEntry(client);
				((CachedRepository) core.database.clients).flushIfNeeded();
			} else {
			    throw new IllegalStateException("Client not registered");
			}
			
		}
		
		return nextId;
	}

}
