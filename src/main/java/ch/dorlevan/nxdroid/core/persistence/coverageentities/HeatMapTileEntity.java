/*
 * Describes a record keyed by a string, holding a long timestamp column and a boolean
 * failedLoading column; each accessor passes its static @Column token to the inherited get or set.
 */
package ch.dorlevan.nxdroid.core.persistence.coverageentities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

public class HeatMapTileEntity extends Entity {

  @Column(name = "key", type = Column.Type.String, primary = true)
  public static final Object KEY = new Object();
  /**
   * TIMESTAMP is private, unlike KEY and FAILED_LOADING, so only getTimestamp and setTimestamp
   * reach this column.
   */
  @Column(name = "timestamp", type = Column.Type.Long)
  private static final Object TIMESTAMP = new Object();
  @Column(name = "failedLoading", type = Column.Type.Boolean)
  public static final Object FAILED_LOADING = new Object();

  public Boolean getFailedLoading() {

    return get(FAILED_LOADING);
  }

  public String getKey() {

    return get(KEY);
  }

  public Long getTimestamp() {

    return get(TIMESTAMP);
  }

  public void setFailedLoading(final Boolean failedLoading) {

    set(FAILED_LOADING, failedLoading);
  }

  public void setKey(final String key) {

    set(KEY, key);
  }

  public void setTimestamp(final Long timestamp) {

    set(TIMESTAMP, timestamp);
  }

}
