/*
 * Declares the user-reports SQLite database, holding day call results and feedback reports. open()
 * uses a fixed file name and schema number 4000011, and the DatabaseHelper base calls onCreate or
 * onUpgrade. onCreate resets both tables. onUpgrade runs two ascending version steps. If either
 * step throws, both tables are discarded and recreated.
 */
package ch.dorlevan.nxdroid.core.persistence;

import android.database.sqlite.SQLiteDatabase;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.DayCallResults;
import ch.dorlevan.nxdroid.core.persistence.entities.FeedbackReport;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.ReflectiveDefinition;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.persistence.cache.SizedCachedDao;
import ch.dorlevan.persistence.cache.SqliteTable;

import java.util.List;

public final class UserReportsDatabase extends DatabaseHelper {
    public DataAccess dayCallResults = new SqliteTable(this, new ReflectiveDefinition(DayCallResults.class));
    public DataAccess feedbackReports = new SqliteTable(this, new ReflectiveDefinition(FeedbackReport.class));

    public UserReportsDatabase() {
        super(NxCore.getInstance().appContext);
    }

    public final void open() {
        // 4000011 matches the last threshold in onUpgrade, so a file at any older version runs
        // through every step below it.
        upgrade("NxDroidUserReports.sqlite", 4000011);
    }


    @Override
    public final void onCreate(SQLiteDatabase db) {
        this.db = db;
        dayCallResults.reset();
        feedbackReports.reset();
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, String dbName, int oldVersion, int newVersion) {
        NxCore core = NxCore.getInstance();
        core.config.logger.log("Upgrading " + dbName + " database from version " + oldVersion + " to " + newVersion);
        this.db = db;

        try {
            // Rows are loaded after commit on the same SizedCachedDao. For each row, retDuration
            // is copied into retDurationForMyUsage, so a row with retDuration 240 gets 240 there
            // too. All rows are queued, then flushed together after the loop.
            if (oldVersion < 4000010) {
                core.config.logger.log("Upgrading to 4000010");
                SizedCachedDao newDC = new SizedCachedDao(this, new ReflectiveDefinition(DayCallResults.class), 100);
                newDC.commit();
                List<DayCallResults> dCL = newDC.loadAll();
                for (DayCallResults dayCall : dCL) {
                    dayCall.setRetDurationForMyUsage(dayCall.getRetDuration());
                    newDC.addPending(dayCall);
                }

                newDC.flushAll();
            }

            if (oldVersion < 4000011) {
                core.config.logger.log("Upgrading to 4000011");
                new SizedCachedDao(this, new ReflectiveDefinition(DayCallResults.class), 100).commit();
                new SizedCachedDao(this, new ReflectiveDefinition(FeedbackReport.class), 100).commit();
            }

        } catch (Exception e) {
            // A failure in either step logs the exception, then discards and recreates both
            // tables, so the existing reports are lost.
            core.config.logger.log(e);
            dayCallResults.discard();
            feedbackReports.discard();

            onCreate(db);
        }
    }
}
