/*
 * Carries a trip-cancellation result: a code, a message version, the trip id and a cancelled flag,
 * each behind a plain getter and setter.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response;

public class ClientCancelTripResp {
    private int code;
    private int msgVer;
    private long tripId;
    /**
     * If nothing sets it, this reads false and the numeric fields read zero.
     */
    private boolean cancelled;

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

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
