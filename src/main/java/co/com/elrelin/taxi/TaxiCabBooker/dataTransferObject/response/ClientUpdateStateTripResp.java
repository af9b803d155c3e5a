/*
 * Reports whether the state change was applied and which state the trip is in now; updated reads
 * false until set, so an empty reply counts as not updated.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response;

/**
 * Reply to a state change asked by the client.
 */
public class ClientUpdateStateTripResp {

    private String currentState;
    private boolean updated;

    public String getCurrentState() {
        return currentState;
    }

    public void setCurrentState(String currentState) {
        this.currentState = currentState;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
