/*
 * Describes a record with a string primary key, integer left, right, top and bottom columns, a
 * double db_value column and an integer rgb_value column. The class keeps no instance fields; each
 * accessor passes a static @Column-annotated token to Entity's inherited get or set to reach its
 * column.
 */
package ch.dorlevan.nxdroid.core.persistence.coverageentities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

public class CoverageGlobalAggregated8000 extends Entity {

  @Column(primary = true, name = "key", type = Column.Type.String)
  private static final Object KEY = new Object();

  /**
   * Public bound tokens let code outside this class name these four columns, while KEY, DB_VALUE
   * and RGB_VALUE are private and reached only through the accessors.
   */
  @Column(name = "left", type = Column.Type.Integer)
  public static final Object LEFT = new Object();

  @Column(name = "right", type = Column.Type.Integer)
  public static final Object RIGHT = new Object();

  @Column(name = "top", type = Column.Type.Integer)
  public static final Object TOP = new Object();

  @Column(name = "bottom", type = Column.Type.Integer)
  public static final Object BOTTOM = new Object();

  @Column(name = "db_value", type = Column.Type.Double)
  private static final Object DB_VALUE = new Object();

  @Column(name = "rgb_value", type = Column.Type.Integer)
  private static final Object RGB_VALUE = new Object();

  public Integer getBottom() {

    return get(BOTTOM);
  }

  public Double getDbValue() {

    return get(DB_VALUE);
  }

  public String getKey() {

    return get(KEY);
  }

  public Integer getLeft() {

    return get(LEFT);
  }

  public Integer getRGBValue() {

    return get(RGB_VALUE);
  }

  public Integer getRight() {

    return get(RIGHT);
  }

  public Integer getTop() {

    return get(TOP);
  }

  public void setBottom(final Integer bottom) {

    set(BOTTOM, bottom);
  }

  public void setDbValue(final Double dbValue) {

    set(DB_VALUE, dbValue);
  }

  public void setKey(final String key) {

    set(KEY, key);
  }

  public void setLeft(final Integer left) {

    set(LEFT, left);
  }

  public void setRGBValue(final Integer rgbValue) {

    set(RGB_VALUE, rgbValue);
  }

  public void setRight(final Integer right) {

    set(RIGHT, right);
  }

  public void setTop(final Integer top) {

    set(TOP, top);
  }

}
