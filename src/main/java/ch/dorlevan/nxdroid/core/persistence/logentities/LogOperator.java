/*
 * Records the operator and serving-cell state seen at one moment of a session, with each column
 * reached through an annotated identity token and the inherited get and set. Here the tokens are
 * public, so other code can address the columns directly. Rows are keyed by session_id together
 * with secs_elapsed, and both are marked primary. Data technologies are kept as integer bitmasks
 * converted through NetworkType, and the radio access technology through MobileGeneration, so
 * callers handle typed values while the columns stay Integer.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.nxdroid.core.types.MobileGeneration;
import ch.dorlevan.nxdroid.core.types.NetworkType;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

public class LogOperator extends Entity {

    /**
     * Both secs_elapsed and session_id carry primary = true, so the key is the pair, and one
     * session can hold several rows that differ in secs_elapsed.
     */
    @Column(primary = true, name = "secs_elapsed", type = Column.Type.Integer)
    public static final Object SECS_ELAPSED = new Object();

    @Column(primary = true, name = "session_id", type = Column.Type.Integer)
    public static final Object SESSION_ID = new Object();

    @Column(name = "name", type = Column.Type.String)
    public static final Object NAME = new Object();

    @Column(name = "mcc", type = Column.Type.Integer)
    public static final Object MCC = new Object();

    @Column(name = "mnc", type = Column.Type.Integer)
    public static final Object MNC = new Object();

    /**
     * Each technology column has a _tmp twin with the same type and converter, but equals reads
     * only the columns without the _tmp suffix.
     */
    @Column(name = "rat", type = Column.Type.Integer)
    public static final Object RADIO_ACCESS_TECHNOLOGY = new Object();

    @Column(name = "rat_tmp", type = Column.Type.Integer)
    public static final Object RADIO_ACCESS_TECHNOLOGY_TMP = new Object();

    @Column(name = "data_technology_downlink", type = Column.Type.Integer)
    public static final Object DATA_TECHNOLOGY_DOWNLINK = new Object();

    @Column(name = "data_technology_downlink_tmp", type = Column.Type.Integer)
    public static final Object DATA_TECHNOLOGY_DOWNLINK_TMP = new Object();

    @Column(name = "data_technology_uplink", type = Column.Type.Integer)
    public static final Object DATA_TECHNOLOGY_UPLINK = new Object();

    @Column(name = "data_technology_uplink_tmp", type = Column.Type.Integer)
    public static final Object DATA_TECHNOLOGY_UPLINK_TMP = new Object();

    /**
     * lac and cell_id each have a _system twin stored as a plain Integer. Because equals reads
     * only lac and cell_id, differing _system values never make two operators unequal.
     */
    @Column(name = "lac", type = Column.Type.Integer)
    public static final Object LAC = new Object();

    @Column(name = "lac_system", type = Column.Type.Integer)
    public static final Object LAC_SYSTEM = new Object();

    @Column(name = "cell_id", type = Column.Type.Integer)
    public static final Object CELL_ID = new Object();

    @Column(name = "cell_id_system", type = Column.Type.Integer)
    public static final Object CELL_ID_SYSTEM = new Object();

    /**
     * Compares MCC, MNC, LAC, cell id, data technologies and RAT of both operators
     * @param other the operator to compare with
     * @return true if the operators are equal
     */
    public boolean equals(LogOperator other) {
        // The parameter is LogOperator, so this overloads Object.equals instead of overriding it.
        // It only runs where the argument's static type is LogOperator. other must not be
        // null, because its getters are called without a guard. Name, session id, secs_elapsed and
        // the _system and _tmp columns take no part in the comparison.
        return (sameValue(this.getMcc(), other.getMcc()) &&
                sameValue(this.getMnc(), other.getMnc()) &&
                sameValue(this.getLac(), other.getLac()) &&
                sameValue(this.getCellId(), other.getCellId()) &&
                (this.getDataTechnologyDownlink() != null ? this.getDataTechnologyDownlink().matches(other.getDataTechnologyDownlink()) : (other.getDataTechnologyDownlink() == null || other.getDataTechnologyDownlink().matches(this.getDataTechnologyDownlink()))) &&
                (this.getDataTechnologyUplink() != null  ? this.getDataTechnologyUplink().matches(other.getDataTechnologyUplink()) : (other.getDataTechnologyUplink() == null || other.getDataTechnologyUplink().matches(this.getDataTechnologyUplink()))) && 
                (this.getRat() == other.getRat()));
    }

    // Null-safe value comparison of boxed integers
    private static boolean sameValue(Integer first, Integer second) {
        // For example, (null, null) gives true, (310, null) and (null, 310) give false, and (310,
        // 310) gives true through Integer.equals even when the two boxes are different objects.
        return first == null ? second == null : first.equals(second);
    }

    public Integer getCellId() {
        return (Integer) get(CELL_ID);
    }

    public Integer getCellIdSystem() {
        return (Integer) get(CELL_ID_SYSTEM);
    }

    public NetworkType getDataTechnologyDownlink() {
        // Converts the stored Integer bitmask through NetworkType.fromBitmask on every call.
        // setDataTechnologyDownlink writes the mask made by NetworkType.toBitmask, and equals
        // compares the converted values with matches.
        return NetworkType.fromBitmask((Integer) get(DATA_TECHNOLOGY_DOWNLINK));
    }

    public NetworkType getDataTechnologyDownlinkTmp() {
        return NetworkType.fromBitmask((Integer) get(DATA_TECHNOLOGY_DOWNLINK_TMP));
    }

    public NetworkType getDataTechnologyUplink() {
        return NetworkType.fromBitmask((Integer) get(DATA_TECHNOLOGY_UPLINK));
    }

    public NetworkType getDataTechnologyUplinkTmp() {
        return NetworkType.fromBitmask((Integer) get(DATA_TECHNOLOGY_UPLINK_TMP));
    }

    public Integer getLac() {
        return (Integer) get(LAC);
    }

    public Integer getLacSystem() {
        return (Integer) get(LAC_SYSTEM);
    }

    public Integer getMcc() {
        return (Integer) get(MCC);
    }

    public Integer getMnc() {
        return (Integer) get(MNC);
    }

    public String getName() {
        return (String) get(NAME);
    }

    public MobileGeneration getRat() {
        // The setter stores MobileGeneration.toLevel(rat) and this getter reads it with fromValue,
        // so the two must agree on each integer for a value to come back unchanged; equals
        // compares two getRat results with ==.
        return MobileGeneration.fromValue((Integer) get(RADIO_ACCESS_TECHNOLOGY));
    }

    public MobileGeneration getRatTmp() {
        return MobileGeneration.fromValue((Integer) get(RADIO_ACCESS_TECHNOLOGY_TMP));
    }

    public Integer getSecsElapsed() {
        return (Integer) get(SECS_ELAPSED);
    }

    public Integer getSessionId() {
        return (Integer) get(SESSION_ID);
    }

    /**
     * Identity columns such as cell id, lac, mcc and mnc are stored as given, with no conversion
     * or range check.
     */
    public void setCellId(Integer cellId) {
        this.set(CELL_ID, cellId);
    }

    public void setCellIdSystem(Integer cellIdSystem) {
        this.set(CELL_ID_SYSTEM, cellIdSystem);
    }

    public void setDataTechnologyDownlink(NetworkType dataTechnologyDownlink) {
        this.set(DATA_TECHNOLOGY_DOWNLINK, NetworkType.toBitmask(dataTechnologyDownlink));
    }

    public void setDataTechnologyDownlinkTmp(NetworkType dataTechnologyDownlinkTmp) {
        this.set(DATA_TECHNOLOGY_DOWNLINK_TMP, NetworkType.toBitmask(dataTechnologyDownlinkTmp));
    }

    public void setDataTechnologyUplink(NetworkType dataTechnologyUplink) {
        this.set(DATA_TECHNOLOGY_UPLINK, NetworkType.toBitmask(dataTechnologyUplink));
    }

    public void setDataTechnologyUplinkTmp(NetworkType dataTechnologyUplinkTmp) {
        this.set(DATA_TECHNOLOGY_UPLINK_TMP, NetworkType.toBitmask(dataTechnologyUplinkTmp));
    }

    public void setLac(Integer lac) {
        this.set(LAC, lac);
    }

    public void setLacSystem(Integer lacSystem) {
        this.set(LAC_SYSTEM, lacSystem);
    }

    public void setMcc(Integer mcc) {
        this.set(MCC, mcc);
    }

    public void setMnc(Integer mnc) {
        this.set(MNC, mnc);
    }

    public void setName(String name) {
        this.set(NAME, name);
    }

    public void setRat(MobileGeneration rat) {
        this.set(RADIO_ACCESS_TECHNOLOGY, MobileGeneration.toLevel(rat));
    }

    public void setRatTmp(MobileGeneration ratTmp) {
        this.set(RADIO_ACCESS_TECHNOLOGY_TMP, MobileGeneration.toLevel(ratTmp));
    }

    public void setSecsElapsed(Integer secsElapsed) {
        this.set(SECS_ELAPSED, secsElapsed);
    }

    public void setSessionId(Integer sessionId) {
        this.set(SESSION_ID, sessionId);
    }

}
