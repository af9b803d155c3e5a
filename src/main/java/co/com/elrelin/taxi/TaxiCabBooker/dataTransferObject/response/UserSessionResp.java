/*
 * Carries what the app gets about a signed-in user: the result code, session id, user id, names,
 * e-mail, picture, platform and mobile number, each kept exactly as set.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response;

/**
 * The session the server opened for a user; code 0 means authenticated.
 */
public class UserSessionResp {

    private int msgVer;
    /**
     * An int, so an unset code reads 0, the same value as the authenticated case.
     */
    private int code;
    /**
     * clientPlatform and userPicture are free strings with no format checked here; each reads null
     * until set.
     */
    private String clientPlatform;
    /**
     * A long: a ten-digit number such as 3001112233 exceeds the int maximum of 2147483647, and
     * leading zeros are not kept.
     */
    private long mobileContactNumber;
    private String sessionId;
    private String userEmail;
    private long userId;
    private String userName;
    private String userNickName;
    private String userPicture;

    public int getMsgVer() {
        return msgVer;
    }

    public void setMsgVer(int msgVer) {
        this.msgVer = msgVer;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getClientPlatform() {
        return clientPlatform;
    }

    public void setClientPlatform(String clientPlatform) {
        this.clientPlatform = clientPlatform;
    }

    public long getMobileContactNumber() {
        return mobileContactNumber;
    }

    public void setMobileContactNumber(long mobileContactNumber) {
        this.mobileContactNumber = mobileContactNumber;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserPicture() {
        return userPicture;
    }

    public void setUserPicture(String userPicture) {
        this.userPicture = userPicture;
    }
}
