/*
 * Records a user's report of a voice or data problem as an event and tags it with the configured
 * description. Filling it from a cache entry adds the data technologies, a GMT report time, a
 * position and an environment field. The constructors set kind and category before calling
 * addDescription, because the override here reads kind to choose between an EVENT flag and a
 * DESCRIPTION flag. toString gives a readable label for each feedback kind.
 */
package ch.dorlevan.nxdroid.core.event;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.util.StringUtils;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class UserFeedbackEvent extends BaseEvent {
    public final FeedbackType kind;
    public final EventCategory category;

    public UserFeedbackEvent(long timestamp, FeedbackType kind, EventCategory category) {
        super(timestamp);
        this.kind = kind;
        this.category = category;

        // Must follow the kind assignment: addDescription reads this.kind, and a null kind would
        // yield DESCRIPTION rather than EVENT.
        this.addDescription(NxCore.getInstance().settings.eventDescription);
    }

    /**
     * Variant that also passes a sync timestamp, a map position and an in-house flag to the base
     * event.
     */
    public UserFeedbackEvent(long timestamp, FeedbackType kind, EventCategory category, Long timestamp_sync, LatLng position, boolean inhouse_sync) {
        super(timestamp, timestamp_sync, position, inhouse_sync);
        this.kind = kind;
        this.category = category;

        this.addDescription(NxCore.getInstance().settings.eventDescription);
    }

    @Override
    public void fill(CacheEntry current) {
        // A missing technology is passed on as a null value rather than the field being skipped.
        this.addField("DOWNLINK_DATA_TECH", (current.network.dataTechnologyDownlink != null) ? current.network.dataTechnologyDownlink.toString() : null);
        this.addField("UPLINK_DATA_TECH", (current.network.dataTechnologyUplink != null) ? current.network.dataTechnologyUplink.toString() : null);

        // A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        // The US locale and GMT zone keep the text independent of device settings, e.g. 0 formats
        // as 1970-01-01 00:00:00.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        s.setTimeZone(TimeZone.getTimeZone("gmt"));
        if(this.connectionId != null)
        {
            this.addField("REPORTED_TIMESTAMP", s.format(new Date(this.connectionId)) + " (GMT)");
        }
        else
            {
            this.addField("REPORTED_TIMESTAMP", s.format(new Date(this.timestamp)) + " (GMT)");
        }

        // Both coordinates are needed; if either is missing, the else branch fills the two fields
        // instead.
        if(this.latitude != null && this.longitude != null) {
            this.addField("REPORTED_LATITUDE", this.latitude);
            this.addField("REPORTED_LONGITUDE", this.longitude);
        }
        else{
            if(this.meanRxLevel != null)
                this.addField("REPORTED_LATITUDE", this.meanRxLevel);
            else
                this.addField("REPORTED_LATITUDE", "");
            if(this.meanRscp != null)
                this.addField("REPORTED_LONGITUDE", this.meanRscp);
            else
                this.addField("REPORTED_LONGITUDE", "");
        }

        if(this.mobileData)
            this.addField("ENVIRONMENT", "indoor");
        else
            this.addField("ENVIRONMENT", "outdoor");
    }

    // Other events are tagged as EVENT, all other feedback as DESCRIPTION
    @Override
    public void addDescription(String des) {
        // Null or empty descriptions add no flag. Every space becomes an underscore, e.g. "no
        // signal" gives DESCRIPTION=no_signal, or EVENT=no_signal for OtherEvent.
        if(des != null && des.length() > 0) {
            des = des.replaceAll(" ", "_");
            this.addFlag(this.kind == FeedbackType.OtherEvent ? StringUtils.format("EVENT=%s", des) : StringUtils.format("DESCRIPTION=%s", des));
        }
    }

    @Override
    public String toString() {
        String value = null;

        switch(this.kind) {
            case DropCall:
                value = "USER FEEDBACK: Drop call";
                break;
            case EchoInCall:
                value = "USER FEEDBACK: Echo in call";
                break;
            case ImpossibleToHear:
                value = "USER FEEDBACK: Impossible to hear";
                break;
            case ImpossibleToCall:
                value = "USER FEEDBACK: Impossible to call";
                break;
            case SlowConnection:
                value = "USER FEEDBACK: Slow connection";
                break;
            case ImpossibleToConnect:
                value = "USER FEEDBACK: Impossible to connect";
                break;
            case DataConnectionDropped:
                value = "USER FEEDBACK: Data connection dropped";
                break;
            case BadVideoQuality:
                value = "USER FEEDBACK: Bad video quality";
                break;
            case OtherEvent:
                // OtherEvent carries no detail in its label; the detail travels in the EVENT flag.
                value = "USER FEEDBACK";
                break;
            default:
                // Reached only by a constant added without a case here.
                throw new RuntimeException("Unknown feedback event:" + this.kind.name());
        }

        return value;
    }
}
