/*
 * Tells whether the password changed and for which nickname; changed reads false until set, and
 * nickName stays null until set.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response;

/**
 * Reply to a password reset.
 */
public class UserResetPasswordResp {

    private boolean changed;
    private String nickName;

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
