/*
 * Carries the result of a trip state change: a code, a message version, the trip id, the state as
 * text and an updated flag.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response;

public class UpdateStateTripResp {

    private int code;
    private int msgVer;
    private long tripId;
    /**
     * Exposed as currentState through getCurrentState and setCurrentState, so bean-style readers
     * see currentState while field-based readers see state.
     */
    private String state;
    private boolean updated;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getMsgVer() {
        return msgVer;
    }

    public void setMsgVer(int msgVer) {
        this.msgVer = msgVer;
    }

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public String getCurrentState() {
        return state;
    }

    public void setCurrentState(String currentState) {
        this.state = currentState;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
