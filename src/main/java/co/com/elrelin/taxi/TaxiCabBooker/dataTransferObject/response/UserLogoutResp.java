/*
 * Reports a logout through a success flag and a numeric code next to the message version; success
 * starts false, so a reply without it reads as a failed logout.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response;

/**
 * Reply to a logout.
 */
public class UserLogoutResp {

    private int msgVer;
    private boolean success;
    private int code;

    public int getMsgVer() {
        return msgVer;
    }

    public void setMsgVer(int msgVer) {
        this.msgVer = msgVer;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
