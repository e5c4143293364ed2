package ch.dorlevan.nxdroid.lib.reports;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.event.EventCategory;
import ch.dorlevan.nxdroid.core.event.FeedbackType;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.FeedbackReport;
import ch.dorlevan.nxdroid.lib.Location;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.criteria.UserFeedbackReportCriteria;
import ch.dorlevan.nxdroid.lib.switchmap.EnumMapper;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.WhereClause;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only feedback report handed to callers. Parcels carry the two enums as ordinals, so
 * reordering either enum's constants changes what existing parcels decode to.
 */
public final class UserFeedbackReport implements Parcelable {
    private final Long timestamp;
    private final Types.UserFeedbackType feedbackType;
    private final Types.UserFeedbackCategory feedbackCategory;
    private final Double latitude;
    private final Double longitude;
    private final Double horizontalAccuracy;

    /**
     * The core's feedback event becomes the public type, and the core's feedback type becomes the
     * public category.
     */
    private UserFeedbackReport(FeedbackReport feedbackReport){
        feedbackType = EnumMapper.fromCoreFeedbackType(feedbackReport.getFeedbackEvent());
        feedbackCategory = EnumMapper.fromCoreFeedbackCategory(feedbackReport.getFeedbackType());
        latitude = feedbackReport.getLatitude();
        longitude = feedbackReport.getLongitude();
        horizontalAccuracy = feedbackReport.getHorizontalAccuracy();
        // The stored timestamp is text, and Long.parseLong throws NumberFormatException on a null
        // or non-numeric value.
        timestamp = Long.parseLong(feedbackReport.getTimestamp());
    }

    /**
     * Uses urgent mode, with no limit and no filters.
     */
    public static List<UserFeedbackReport> findAll() {
        return UserFeedbackReport.find(null, true, null);
    }

    public static List<UserFeedbackReport> findAll(int limit){
        return UserFeedbackReport.find(limit, true, null);
    }

    public static List<UserFeedbackReport> findAll(int limit, boolean urgent) {
        return UserFeedbackReport.find(limit, urgent, null);
    }

    /**
     * Never returns null. An empty list comes back when no core exists or no client is stored.
     * Results are always restricted to this install's ID, and type and category filters are added
     * only when set.
     */
    public static List<UserFeedbackReport> find(Integer limit, boolean urgent, UserFeedbackReportCriteria criteria){
        List<UserFeedbackReport> result = null;

        NxCore core = NxCore.getInstance();
        if(core == null){
            result = new ArrayList<UserFeedbackReport>();
        }else{
            Client clientIdentification = core.persistence.persistenceDao.getClient();
            if(clientIdentification == null){
                result = new ArrayList<UserFeedbackReport>();
            }else{
                WhereClause where = new WhereClause();
                Criterion c = core.runtime.userReportsDatabase.feedbackReports.createCriterion();
                where.addAnd( c.equalTo(FeedbackReport.INSTALL_ID, clientIdentification.getInstallId()));

                if (criteria != null && criteria.getType() != null){
                    FeedbackType feedbackType = EnumMapper.toCoreFeedbackType(criteria.getType());
                    where.addAnd( c.equalTo(FeedbackReport.FEEDBACK_EVENT, FeedbackType.toCode(feedbackType)) );
                }

                if (criteria != null && criteria.getCategory() != null){
                    EventCategory eventCategory = EnumMapper.toCoreFeedbackCategory(criteria.getCategory());
                    where.addAnd( c.equalTo(FeedbackReport.FEEDBACK_TYPE, EventCategory.toCode(eventCategory)) );
                }

                if(urgent)
                    where.disable();
                else
                    where.enable();

                // A null limit leaves the clause without a key.
                if(limit != null)
                    where.setKey(limit);

                List<FeedbackReport> jobs = core.runtime.userReportsDatabase.feedbackReports.findAll(where);

                // Each entity is released to the DAO once it has been copied; the stored reports stay
                result = new ArrayList<UserFeedbackReport>();
                for(FeedbackReport job : jobs){
                    // The copy is taken before the release, so every field is still read from the
                    // entity.
                    result.add(new UserFeedbackReport(job));
                    core.runtime.userReportsDatabase.feedbackReports.prepare(job);
                }
            }
        }


        return result;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. An ordinal outside the enum's
     * range throws ArrayIndexOutOfBoundsException.
     */
    UserFeedbackReport(Parcel source){
        feedbackType = Types.UserFeedbackType.values()[(Integer) source.readValue(Integer.class.getClassLoader())];
        feedbackCategory = Types.UserFeedbackCategory.values()[(Integer)source.readValue(Integer.class.getClassLoader())];
        latitude = (Double)source.readValue(Double.class.getClassLoader());
        longitude =  (Double)source.readValue(Double.class.getClassLoader());
        horizontalAccuracy = (Double)source.readValue(Double.class.getClassLoader());
        timestamp = (Long)source.readValue(Long.class.getClassLoader());
    }
    @Override
    public final int describeContents() {
        return 0;
    }


    /**
     * Both enum fields must be non-null because their ordinals are written. The doubles and the
     * timestamp go through writeValue, so a null survives the round trip.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Handle enums
        dest.writeValue(feedbackType.ordinal());
        dest.writeValue(feedbackCategory.ordinal());

        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeValue(horizontalAccuracy);
        dest.writeValue(timestamp);
    }

    public static final Parcelable.Creator<UserFeedbackReport> CREATOR
            = new UserFeedbackReportCreator();

    public Types.UserFeedbackType getUserFeedbackType(){
        return feedbackType;
    }

    public Types.UserFeedbackCategory getUserFeedbackCategory(){
        return feedbackCategory;
    }

    public Long getTimestamp(){
        return timestamp;
    }

    /**
     * Builds a new Location on every call from the stored coordinates, which may be null.
     */
    public Location getLocation(){
        return new Location(latitude, longitude, horizontalAccuracy);
    }

}
