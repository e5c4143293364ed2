/*
 * Describes a record whose integer primary key is level and whose other three integer columns are
 * last_id_2g, last_id_3g and last_id_4g; each getter and setter hands the matching static @Column
 * token to the get or set inherited from Entity.
 */
package ch.dorlevan.nxdroid.core.persistence.coverageentities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

public class LevelIndex extends Entity {

  /**
   * All four tokens are private, so these columns are reached only through this class's accessors.
   */
  @Column(name = "level", type = Column.Type.Integer, primary = true)
  private static final Object LEVEL = new Object();
  @Column(name = "last_id_2g", type = Column.Type.Integer)
  private static final Object LAST_ID_2G = new Object();
  @Column(name = "last_id_3g", type = Column.Type.Integer)
  private static final Object LAST_ID_3G = new Object();
  @Column(name = "last_id_4g", type = Column.Type.Integer)
  private static final Object LAST_ID_4G = new Object();

  public Integer getLastId2g() {

    return get(LAST_ID_2G);
  }

  public Integer getLastId3g() {

    return get(LAST_ID_3G);
  }

  public Integer getLastId4g() {

    return get(LAST_ID_4G);
  }

  public Integer getLevel() {

    return get(LEVEL);
  }

  public void setLastId2g(final Integer lastId2g) {

    set(LAST_ID_2G, lastId2g);
  }

  public void setLastId3g(final Integer lastId3g) {

    set(LAST_ID_3G, lastId3g);
  }

  public void setLastId4g(final Integer lastId4g) {

    set(LAST_ID_4G, lastId4g);
  }

  public void setLevel(final Integer level) {

    set(LEVEL, level);
  }

}
