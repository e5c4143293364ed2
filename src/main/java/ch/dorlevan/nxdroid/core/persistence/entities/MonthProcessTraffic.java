/*
 * Maps one row of per-application traffic counts, keyed by the pair month_id and uid, onto Integer
 * getters and setters over the inherited get and set. Each count is split by direction (up, down)
 * and by network kind (wifi, 2g, 3g, 4g), giving eight Integer columns beside the package name.
 * The column markers are public, so code outside the class can use them as column keys.
 */
package ch.dorlevan.nxdroid.core.persistence.entities;

import ch.dorlevan.persistence.Column;

public class MonthProcessTraffic extends ch.dorlevan.persistence.Entity {
	/**
	 * First of the two primary-key columns; a row is unique for month_id and uid together, so the
	 * same uid can appear in many rows with different month_id values.
	 */
	@ch.dorlevan.persistence.Column(name = "month_id",
  		primary = true,
  		type = ch.dorlevan.persistence.Column.Type.Integer)
	public static final Object MONTH_ID = new Object();
	
	@ch.dorlevan.persistence.Column(name = "uid",
  		primary = true,
  		type = ch.dorlevan.persistence.Column.Type.Integer)
	public final static Object UID = new Object(); 
	
	/**
	 * Not part of the key, so it only labels the row found by month_id and uid.
	 */
	@ch.dorlevan.persistence.Column(name = "package_name",
  		type = ch.dorlevan.persistence.Column.Type.String)
	public final static Object PACKAGE_NAME = new Object(); 
	
	@ch.dorlevan.persistence.Column(name = "wifi_up",
				 					  type = ch.dorlevan.persistence.Column.Type.Integer)
  public final static Object WIFI_UP = new Object(); 
	
	@ch.dorlevan.persistence.Column(name = "wifi_down",
				 					  type = ch.dorlevan.persistence.Column.Type.Integer)
  public final static Object WIFI_DOWN = new Object(); 
	
  /**
   * Column names begin with an underscore, and so do the field names, since a Java identifier
   * cannot begin with a digit.
   */
  @ch.dorlevan.persistence.Column(name = "_3g_up",
 	   	 								 type = ch.dorlevan.persistence.Column.Type.Integer)
  public final static Object _3G_UP = new Object(); 
	
  @ch.dorlevan.persistence.Column(name = "_3g_down",
 	   	 								 type = ch.dorlevan.persistence.Column.Type.Integer)
  public final static Object _3G_DOWN = new Object();
  
  @ch.dorlevan.persistence.Column(name = "_2g_up",
 									 type = ch.dorlevan.persistence.Column.Type.Integer)
  public final static Object _2G_UP = new Object(); 
	
  @ch.dorlevan.persistence.Column(name = "_2g_down",
 									 type = ch.dorlevan.persistence.Column.Type.Integer)
  public final static Object _2G_DOWN = new Object();
  
  @ch.dorlevan.persistence.Column(name = "_4g_up",
									 type = Column.Type.Integer)
  public final static Object _4G_UP = new Object(); 
	
  @ch.dorlevan.persistence.Column(name = "_4g_down",
									 type = Column.Type.Integer)
  public final static Object _4G_DOWN = new Object();
	
	public Integer get2gDown() {
		return (Integer)get(_2G_DOWN);
	}

	public Integer get2gUp() {
		return (Integer)get(_2G_UP);
	}

	public Integer get3gDown() {
		return (Integer)get(_3G_DOWN);
	}

	public Integer get3gUp() {
		return (Integer)get(_3G_UP);
	}

	public Integer get4gDown() {
		return (Integer)get(_4G_DOWN);
	}

	public Integer get4gUp() {
		return (Integer)get(_4G_UP);
	}
	
	public Integer getMonthId() {
		return (Integer)get(MONTH_ID);
	}
	
	public String getPackageName() {
		return (String)get(PACKAGE_NAME);
	}
	
	public Integer getUid() {
		return (Integer)get(UID);
	}
	
	public Integer getWifiDown() {
		return (Integer)get(WIFI_DOWN);
	}

	public Integer getWifiUp() {
		return (Integer)get(WIFI_UP);
	}
	
	/**
	 * The parameter name calls these values traffic packets. Each setter passes the given Integer
	 * straight to set under its own column, with no summing across networks or directions.
	 */
	public void set2gDown(Integer trafficPackets) {
		set(_2G_DOWN, trafficPackets);
	}

	public void set2gUp(Integer trafficPackets) {
		set(_2G_UP, trafficPackets);
	}

	public void set3gDown(Integer trafficPackets) {
		set(_3G_DOWN, trafficPackets);
	}

	public void set3gUp(Integer trafficPackets) {
		set(_3G_UP, trafficPackets);
	}

	public void set4gDown(Integer trafficPackets) {
		set(_4G_DOWN, trafficPackets);
	}

	public void set4gUp(Integer trafficPackets) {
		set(_4G_UP, trafficPackets);
	}

	public void setMonthId(Integer monthId) {
		set(MONTH_ID, monthId);
	}
	
	public void setPackageName(String packageName) {
		set(PACKAGE_NAME, packageName);
	}
	
	public void setUid(Integer uid) {
		set(UID, uid);
	}
	
	public void setWifiDown(Integer trafficPackets) {
		set(WIFI_DOWN, trafficPackets);
	}

	public void setWifiUp(Integer trafficPackets) {
		set(WIFI_UP, trafficPackets);
	}

}
