/*
 * Base for every session-scoped request and message: it carries the session sid, a message version
 * and a class name, and it is Serializable so subclasses can be serialized with it. The creation
 * time is not stored; it is worked out on each call.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request;

import java.io.Serializable;

public class AbstractSessionRqst implements Serializable{
    private String sid;
    private int msgVer;
    private String className;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getMsgVer() {
        return msgVer;
    }

    public void setMsgVer(int msgVer) {
        this.msgVer = msgVer;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Long getCreationTime() {
        // Integer division of the current epoch milliseconds, so 12345678 ms gives 12345 seconds.
        // Two calls can therefore return different values.
        return System.currentTimeMillis() / 1000;
    }

}
