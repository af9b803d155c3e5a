/*
 * A session request for a password reset. Besides the inherited session fields, it carries the
 * account's nickname and email, a reset token and the new password. Every field starts null and is
 * set through its setter, with no checks on format or emptiness.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request;

public class UserResetPasswordRqst extends AbstractSessionRqst {

    private String email;
    private String newUserPassword;
    private String nickName;
    private String passwordResetToken;

    public UserResetPasswordRqst(){
        super();
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPasswordResetToken() {
        return passwordResetToken;
    }

    public void setPasswordResetToken(String passwordResetToken) {
        this.passwordResetToken = passwordResetToken;
    }

    public String getNewUserPassword() {
        return newUserPassword;
    }

    public void setNewUserPassword(String newUserPassword) {
        this.newUserPassword = newUserPassword;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
