/*
 * Maps one stored log-packet row, keyed by install_id and packet_id, onto typed accessors built on
 * the inherited get and set, with static marker objects as column keys. Enum-valued properties are
 * stored as integers. The nested Status enum converts itself to and from codes 1 to 4, while the
 * license, session trigger and part trigger go through the conversions of License2, the shared
 * Status type and NotificationReason. A setter therefore stores a code, and the matching getter
 * decodes it on each read.
 */
package ch.dorlevan.nxdroid.core.persistence.entities;

import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.core.types.NotificationReason;
import ch.dorlevan.persistence.Column;

/**
 * ORM entity for a log packet and its zip file.
 */
public class LogPacket extends ch.dorlevan.persistence.Entity
{
  /**
   * Possible status for an uploaded Zip file.
   */
  public enum Status {
    /**
     * Stored as code 1; the four constants map to 1, 2, 3 and 4 in declaration order through
     * toCode and fromCode.
     */
    WaitingUpload,
    WaitingUploadConfirmation,
    WaitingZipDelete,
    ZipDeleted;

    public static int toCode(Status status) {
      switch(status) {
      case WaitingUpload: return 1;
      case WaitingUploadConfirmation: return 2;
      case WaitingZipDelete: return 3;
      case ZipDeleted: return 4;
      }

      // Every constant returns from a case above; this trailing return is needed because javac
      // does not treat a switch over an enum as covering all paths.
      return 99;
    }

    /**
     * Reverses toCode: for example, a stored 3 comes back as WaitingZipDelete. A null code, as for
     * an unset column, gives null instead of throwing.
     */
    public static Status fromCode(Integer code) {
      if(code == null) {
        return null;
      }

      switch(code) {
      case 1: return WaitingUpload;
      case 2: return WaitingUploadConfirmation;
      case 3: return WaitingZipDelete;
      case 4: return ZipDeleted;
      }
      // Any code outside 1 to 4 ends here, so a row holding another number makes getStatus throw
      // rather than return a value.
      throw new IllegalStateException("Unknown Status parcel value " + code);
    }
  }

  @ch.dorlevan.persistence.Column(name = "install_id",
                                 primary = true,
                                 type = ch.dorlevan.persistence.Column.Type.String)
  private final static Object INSTALL_ID = new Object();

  @ch.dorlevan.persistence.Column(name = "packet_id",
                                 primary = true,
                                 type = ch.dorlevan.persistence.Column.Type.Integer)
  private final static Object PACKET_ID = new Object();

  /**
   * Holds the code from the nested Status enum, not from the shared Status type used for
   * session_trigger.
   */
  @ch.dorlevan.persistence.Column(name = "status",
                                 type = ch.dorlevan.persistence.Column.Type.Integer)
  private final static Object STATUS = new Object();

  @ch.dorlevan.persistence.Column(name = "session_id",
                                 type = ch.dorlevan.persistence.Column.Type.Integer)
  private final static Object SESSION_ID = new Object();

  @ch.dorlevan.persistence.Column(name = "license",
                                 type = Column.Type.Integer)
  private final static Object LICENSE = new Object();

  @ch.dorlevan.persistence.Column(name = "session_trigger",
                                 type = ch.dorlevan.persistence.Column.Type.Integer)
  private final static Object SESSION_TRIGGER = new Object();

  @ch.dorlevan.persistence.Column(name = "zip_path",
                                 type = ch.dorlevan.persistence.Column.Type.String)
  private final static Object ZIP_PATH = new Object();

  @ch.dorlevan.persistence.Column(name = "begin_timestamp",
                                 type = Column.Type.String)
  private final static Object BEGIN_TIMESTAMP = new Object();

  @ch.dorlevan.persistence.Column(name = "end_timestamp",
                                 type = Column.Type.String)
  private final static Object END_TIMESTAP = new Object();

  @ch.dorlevan.persistence.Column(name = "user_profile",
                                 type = ch.dorlevan.persistence.Column.Type.String)
  private final static Object USER_PROFILE = new Object();

  /**
   * Stored as the integer from NotificationReason.toId and decoded by getPartTrigger.
   */
  @ch.dorlevan.persistence.Column(name = "part_trigger",
                                 type = ch.dorlevan.persistence.Column.Type.Integer)
  private final static Object PART_TRIGGER = new Object();

  public LogPacket()
  {
  }

  public String getBeginTimestamp()
  {
    return (String)get(BEGIN_TIMESTAMP);
  }

  public String getEndtimestamp()
  {
    return (String)get(END_TIMESTAP);
  }

  public String getInstallId()
  {
    return (String)get(INSTALL_ID);
  }
  
  public License2 getLicense()
  {
    return License2.fromCode((Integer)get(LICENSE));
  }

  public Integer getPacketId()
  {
    return (Integer)get(PACKET_ID);
  }

  /**
   * Checks the column for null first, so an unset part trigger reads as NotificationReason.Unknown
   * instead of passing null to fromId; a set value is fetched a second time for the decode.
   */
  public NotificationReason getPartTrigger() {
    if(get(PART_TRIGGER) != null) {
      return NotificationReason.fromId((Integer)get(PART_TRIGGER));
    } else {
      return NotificationReason.Unknown;
    }
  }

  public Integer getSessionId()
  {
    return (Integer)get(SESSION_ID);
  }

  public ch.dorlevan.nxdroid.core.types.Status getSessionTrigger()
  {
    // The session trigger is stored as its Status code. What an unset or unknown code maps
    // to is decided by Status.fromCode.
    return ch.dorlevan.nxdroid.core.types.Status.fromCode((Integer)get(SESSION_TRIGGER));
  }

  public Status getStatus()
  {
    return Status.fromCode((Integer)get(STATUS));
  }

  public String getUserProfile()
  {
    return (String)get(USER_PROFILE);
  }

  public String getZipPath()
  {
    return (String)get(ZIP_PATH);
  }

  public void setBeginTimestamp(String beginTimestamp)
  {
    set(BEGIN_TIMESTAMP, beginTimestamp);
  }

  public void setEndTimestamp(String endTimestamp)
  {
    set(END_TIMESTAP, endTimestamp);
  }

  public void setInstallId(String installId)
  {
    set(INSTALL_ID, installId);
  }
  
  public void setLicense(License2 license)
  {
    set(LICENSE, License2.toCode(license));
  }

  public void setPacketId(Integer packetId)
  {
    set(PACKET_ID, packetId);
  }
  
  public void setPartTrigger(NotificationReason partTrigger) {
    set(PART_TRIGGER, NotificationReason.toId(partTrigger));
  }

  public void setSessionId(Integer sessionId)
  {
    set(SESSION_ID, sessionId);
  }

  public void setSessionTrigger(ch.dorlevan.nxdroid.core.types.Status sessionTrigger)
  {
    set(SESSION_TRIGGER, ch.dorlevan.nxdroid.core.types.Status.toCode(sessionTrigger));
  }

  /**
   * Writes the code, so ZipDeleted is stored as 4. This is the nested Status, so setSessionTrigger
   * must be given the other Status type.
   */
  public void setStatus(Status status)
  {
    set(STATUS, Status.toCode(status));
  }

  public void setUserProfile(String userProfile)
  {
    set(USER_PROFILE, userProfile);
  }

  public void setZipPath(String zipPath)
  {
    set(ZIP_PATH, zipPath);
  }

}
