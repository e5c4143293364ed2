/*
 * Maps one stored job row onto typed accessors. Each column is keyed by a private static marker
 * object whose Column annotation gives its name, its type and whether it is part of the primary
 * key, and every getter and setter passes that marker to the inherited get and set. A row is
 * identified by install_id together with job_id, the two columns flagged primary. Values are held
 * in their stored form, so the license is kept as an integer code and converted through License2
 * on the way in and out.
 */
package ch.dorlevan.nxdroid.core.persistence.entities;

import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.persistence.Column;

/**
 * ORM entity for the tasks to be performed (Job), including their XML document.
 */
public class Job extends ch.dorlevan.persistence.Entity
{
  /**
   * Marker for the first of the two primary-key columns; only the object's identity matters, since
   * it is the key handed to get and set.
   */
  @ch.dorlevan.persistence.Column(name = "install_id",
                                 primary = true,
                                 type = ch.dorlevan.persistence.Column.Type.String)
  private final static Object INSTALL_ID = new Object();

  @ch.dorlevan.persistence.Column(name = "job_id",
      primary = true,
      type = ch.dorlevan.persistence.Column.Type.Integer)
  private final static Object JOB_ID = new Object();

  @ch.dorlevan.persistence.Column(name = "name",
                                 type = ch.dorlevan.persistence.Column.Type.String)
  private final static Object NAME = new Object();

  @ch.dorlevan.persistence.Column(name = "description",
                                 type = ch.dorlevan.persistence.Column.Type.String)
  private final static Object DESCRIPTION = new Object();

  @ch.dorlevan.persistence.Column(name = "trigger",
                                 type = ch.dorlevan.persistence.Column.Type.String)
  private final static Object TRIGGER = new Object();

  @ch.dorlevan.persistence.Column(name = "timestamp",
                                 type = ch.dorlevan.persistence.Column.Type.String)
  private final static Object TIMESTAMP = new Object();

  @ch.dorlevan.persistence.Column(name = "xml_document",
      type = ch.dorlevan.persistence.Column.Type.String)
  private final static Object XML_DOCUMENT = new Object();

  @ch.dorlevan.persistence.Column(name = "only_call_task",
      type = ch.dorlevan.persistence.Column.Type.Boolean)
  private final static Object ONLY_CALL_TASK = new Object();

  /**
   * Declared as an Integer column because the license is stored as its License2 code, not as the
   * enum value.
   */
  @ch.dorlevan.persistence.Column(name = "license",
      type = ch.dorlevan.persistence.Column.Type.Integer)
  private final static Object LICENSE = new Object();

  @ch.dorlevan.persistence.Column(name = "permission_to_upload",
      type = Column.Type.Boolean)
  private final static Object PERMISSION_TO_UPLOAD = new Object();

  public Job()
  {
  }

  public String getDescription()
  {
    // Each getter casts the stored value to the column's declared type, so a value of another type
    // stored under the same marker would fail here with a ClassCastException.
    return (String)get(DESCRIPTION);
  }

  public String getInstallId()
  {
    return (String)get(INSTALL_ID);
  }

  public Integer getJobId()
  {
    return (Integer)get(JOB_ID);
  }

  /**
   * Reads the stored integer code and turns it back into a License2 through License2.fromCode, the
   * reverse of the conversion done in setLicense.
   */
  public License2 getLicense()
  {
    return License2.fromCode((Integer)get(LICENSE));
  }

  public String getName()
  {
    return (String)get(NAME);
  }

  public Boolean getOnlyCallTask()
  {
    return (Boolean)get(ONLY_CALL_TASK);
  }

  public Boolean getPermissionToUpload()
  {
    return (Boolean)get(PERMISSION_TO_UPLOAD);
  }

  public String getTimestamp()
  {
    return (String)get(TIMESTAMP);
  }

  public String getTrigger()
  {
    return (String)get(TRIGGER);
  }

  /**
   * Returns the job's XML document as one stored string; no parsing happens here.
   */
  public String getXmlDocument() {
    return (String)get(XML_DOCUMENT);
  }

  public void setDescription(String description)
  {
    set(DESCRIPTION, description);
  }

  public void setInstallId(String installId)
  {
    set(INSTALL_ID, installId);
  }

  public void setJobId(Integer jobId)
  {
    set(JOB_ID, jobId);
  }

  public void setLicense(License2 license)
  {
    set(LICENSE, License2.toCode(license));
  }

  public void setName(String name)
  {
    set(NAME, name);
  }

  public void setOnlyCallTask(Boolean onlyCallTask)
  {
    set(ONLY_CALL_TASK, onlyCallTask);
  }

  public void setPermissionToUpload(Boolean permission)
  {
    set(PERMISSION_TO_UPLOAD, permission);
  }

  public void setTimestamp(String timestamp)
  {
    set(TIMESTAMP, timestamp);
  }

  public void setTrigger(String trigger)
  {
    set(TRIGGER, trigger);
  }

  public void setXmlDocument(String xmlDocument) {
    set(XML_DOCUMENT, xmlDocument);
  }
}
