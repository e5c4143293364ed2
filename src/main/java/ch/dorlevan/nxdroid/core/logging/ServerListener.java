/*
 * Reacts to server communication callbacks on behalf of a SessionTracker. The start and end
 * callbacks do nothing. License and user profile changes both store the new settings and profile
 * timestamps with setPacketIds and refresh the client, while holding the tracker's monitor and
 * then the monitor of its stopped field. A profile change first closes any running session, so its
 * remaining traffic and the change event are logged before the new values take effect.
 */
package ch.dorlevan.nxdroid.core.logging;

import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent.SystemEventType;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.subscribers.ServerCommSubscriber;
import ch.dorlevan.nxdroid.core.types.NotificationReason;

/**
 * The Class ServerListener.
 */
public final class ServerListener implements ServerCommSubscriber.Listener
{
	
	/** The controller. */
	final SessionTracker controller;
	
	/**
	 * Instantiates a new server listener.
	 *
	 * @param parent the parent
	 */
	public ServerListener(SessionTracker parent)
	{
		controller = parent;
	}
	
	/* (non-Javadoc)
	 * @see ch.dorlevan.nxdroid.core.subscribers.ServerCommSubscriber.Listener#onServerCommStarted()
	 */
	@Override
	public void onServerCommStarted() {
	}

	/* (non-Javadoc)
	 * @see ch.dorlevan.nxdroid.core.subscribers.ServerCommSubscriber.Listener#onServerCommEnded()
	 */
	@Override
	public void onServerCommEnded() {
	}

	/* (non-Javadoc)
	 * @see ch.dorlevan.nxdroid.core.subscribers.ServerCommSubscriber.Listener#onLicenseChanged(ch.dorlevan.nxdroid.core.persistence.entities.Client, Integer, Integer)
	 */
	@Override
	public void onLicenseChanged(Client client, Integer settingsTimestamp,
			Integer userProfileTimestamp) {
		// Both change handlers take the two locks in the same order, tracker first and then
		// stopped, so they cannot block each other in reverse.
		synchronized(controller) {	
			synchronized(controller.stopped) {
				controller.nxCore.persistence.persistenceDao.setPacketIds(client, settingsTimestamp, userProfileTimestamp);
				controller.nxCore.persistence.persistenceDao.refresh(client);
			}
		}		
	}

	/* (non-Javadoc)
	 * @see ch.dorlevan.nxdroid.core.subscribers.ServerCommSubscriber.Listener#onUserProfileChanged(ch.dorlevan.nxdroid.core.persistence.entities.Client, Integer, Integer)
	 */
	@Override
	public void onUserProfileChanged(Client client, Integer settingsTimestamp,
			Integer userProfileTimestamp) {
		synchronized(controller) {
			synchronized(controller.stopped) {
				if (controller.session != null) {
					// Traffic is logged and the runtime is flushed before the event, so the
					// closing session holds the data up to the change.
					controller.logProcessTraffic(false);
					controller.runtime.flush();
					
					// The event offset is elapsedSecs in milliseconds narrowed to int; for
					// example, 90 seconds gives 90000.
					controller.logEvent(
							new ExtendedSystemEvent(
									System.currentTimeMillis(), 
									SystemEventType.UserProfileChange), 
							(int) (controller.elapsedSecs * 1000L));
					
					// The part trigger is set to ChangeProfile before closing, and the session is
					// closed one second past the current elapsed time.
					controller.nxCore.persistence.logStore.updatePartTrigger(controller.session, NotificationReason.ChangeProfile);
					controller.closeSession(controller.elapsedSecs + 1, false, false, true);
				}
				// This runs after any close, so a running session ends before the new timestamps
				// are stored.
				controller.nxCore.persistence.persistenceDao.setPacketIds(client, settingsTimestamp, userProfileTimestamp);
				controller.nxCore.persistence.persistenceDao.refresh(client);
			}
		}
	}

}
