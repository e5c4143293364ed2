/*
 * Records a connectivity change as a time-stamped event tagged with the configured event
 * description: Wi-Fi turning on or off, or roaming attaching or detaching. It adds no fields when
 * filled, and toString renders it as an upper-case label.
 */
package ch.dorlevan.nxdroid.core.event;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;

public final class NetworkEvent extends BaseEvent {
    public final NetworkEventType type;

    public NetworkEvent(long timestamp, NetworkEventType type) {
        super(timestamp);
        this.type = type;

        this.addDescription(NxCore.getInstance().settings.eventDescription);
    }

    /**
     * Takes nothing from the cache entry; only the type carries meaning.
     */
    @Override
    public void fill(CacheEntry current) {}

    @Override
    public String toString() {
        String value = null;

        switch(this.type) {
            case WifiConnectivityOn:
                value = "WIFI CONNECTIVITY ON";
                break;
            case WifiConnectivityOff:
                value = "WIFI CONNECTIVITY OFF";
                break;
            case RoamingAttached:
                value = "ROAMING ATTACHED";
                break;
            case RoamingDetached:
                value = "ROAMING DETACHED";
                break;
            // Reached only by a constant added without a case here.
            default:
                throw new RuntimeException("Unknown network event:" + this.type.name());
        }

        return value;
    }
}
