/*
 * Maps one stored operator entry, keyed by install_id together with resource_id, onto getters and
 * setters that pass private static marker objects to the inherited get and set. Besides the two
 * names, it holds the mcc and mnc as separate Integer columns.
 */
package ch.dorlevan.nxdroid.core.persistence.entities;

import ch.dorlevan.persistence.Column;

public class OperatorWhiteList extends ch.dorlevan.persistence.Entity {

	@ch.dorlevan.persistence.Column(name = "install_id",
			primary = true,
			type = ch.dorlevan.persistence.Column.Type.String)
	private final static Object INSTALL_ID = new Object();

	@ch.dorlevan.persistence.Column(name = "resource_id",
			primary = true,
			type = Column.Type.Integer)
	private final static Object RESOURCE_ID = new Object(); 

	/**
	 * This column name and operatorFullName are spelled in camel case, unlike the other columns,
	 * and must be matched exactly as written.
	 */
	@ch.dorlevan.persistence.Column(name = "operatorDisplayName",
			type = ch.dorlevan.persistence.Column.Type.String)
	private final static Object OPERATOR_DISPLAY_NAME = new Object(); 

	/**
	 * The mcc and mnc are two Integer columns, read and written independently of each other.
	 */
	@ch.dorlevan.persistence.Column(name = "mcc",
			type = ch.dorlevan.persistence.Column.Type.Integer)
	private final static Object MCC = new Object(); 

	@ch.dorlevan.persistence.Column(name = "mnc",
			type = ch.dorlevan.persistence.Column.Type.Integer)
	private final static Object MNC = new Object(); 

	@ch.dorlevan.persistence.Column(name = "operatorFullName",
			type = ch.dorlevan.persistence.Column.Type.String)
	private final static Object OPERATOR_FULL_NAME = new Object();
	
	public String getInstallId()
	{
		return (String)get(INSTALL_ID);
	}

	public Integer getMcc() {
		return (Integer)get(MCC);
	}

	public Integer getMnc() {
		return (Integer)get(MNC);
	}

	public String getOperatorDisplayName()
	{
		return (String)get(OPERATOR_DISPLAY_NAME);
	}

	public String getOperatorFullName()
	{
		return (String)get(OPERATOR_FULL_NAME);
	}

	public Integer getResourceId()
	{
		return (Integer)get(RESOURCE_ID);
	}
	
	public void setInstallId(String installId)
	{
		set(INSTALL_ID, installId);
	}

	public void setMcc(Integer mcc) {
		set(MCC, mcc);
	}
	
	public void setMnc(Integer mnc) {
		set(MNC, mnc);
	}
	
	public void setOperatorDisplayName(String operatorDisplayName)
	{
		set(OPERATOR_DISPLAY_NAME, operatorDisplayName);
	}

	public void setOperatorFullName(String operatorFullName)
	{
		set(OPERATOR_FULL_NAME, operatorFullName);
	}

	/**
	 * The parameter named id sets resource_id, the second primary-key column.
	 */
	public void setResourceId(Integer id)
	{
		set(RESOURCE_ID, id);
	}


}
