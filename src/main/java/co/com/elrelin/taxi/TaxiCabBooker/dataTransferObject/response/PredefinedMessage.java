/*
 * Holds one canned message: id, type string, active flag and a map from language key to body text.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response;

import java.util.HashMap;

/**
 * A predefined chat message with its body in each language.
 */
public class PredefinedMessage {

    private long id;
    private String type;
    private boolean active;
    private HashMap<String, String> bodyMap;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public HashMap<String, String> getBodyMap() {
        return bodyMap;
    }

    public void setBodyMap(HashMap<String, String> bodyMap) {
        this.bodyMap = bodyMap;
    }

    /**
     * Names three senders, but it is not referenced by the fields here; type stays a String and is
     * not checked against these constants.
     */
    public enum SenderType {
        CENTRAL,
        CLIENT,
        DRIVER,
    }
}
