/*
 * Names the states a SIM card can be in, builds them from integer codes, and gives each a
 * SIM_STATE_ label as its string form. Only codes 1 to 5 map to a specific state, and every other
 * non-null code becomes Unknown.
 */
package ch.dorlevan.nxdroid.core.types;

public enum SimState {
    //<editor-fold defaultstate="collapsed" desc="Values">
    Absent,
    NetworkLocked,
    PinRequired,
    PukRequired,
    Ready,
    Unknown;
    //</editor-fold>

    public static SimState fromCode(Integer value) {
        //<editor-fold defaultstate="collapsed" desc="Switch">
        if (value == null) return null;
        // Codes do not follow declaration order: 2 is PinRequired and 4 is NetworkLocked. Any
        // unlisted value, such as 0 or 6, returns Unknown rather than throwing, while null returns
        // null.
        switch (value) {
            case 1:
                return SimState.Absent;
            case 2:
                return SimState.PinRequired;
            case 3:
                return SimState.PukRequired;
            case 4:
                return SimState.NetworkLocked;
            case 5:
                return SimState.Ready;
            default:
                return SimState.Unknown;
        }
        //</editor-fold>
    }

    @Override
    public final String toString() {
        //<editor-fold defaultstate="collapsed" desc="Switch">
        switch (this) {
            case Absent:
                return "SIM_STATE_ABSENT";
            case PinRequired:
                return "SIM_STATE_PIN_REQUIRED";
            case PukRequired:
                return "SIM_STATE_PUK_REQUIRED";
            case NetworkLocked:
                return "SIM_STATE_NETWORK_LOCKED";
            case Ready:
                return "SIM_STATE_READY";
            default:
                return "SIM_STATE_UNKNOWN";
        }
        //</editor-fold>
    }
}
