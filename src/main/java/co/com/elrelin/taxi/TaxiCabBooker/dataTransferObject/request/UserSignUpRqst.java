/*
 * Holds the sign-up form on top of the inherited session fields: names, e-mail, mobile number,
 * nickname, password and gender, each kept exactly as set.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request;

/**
 * Signs a new user up.
 */
public class UserSignUpRqst extends AbstractSessionRqst {

    private String fisrtName;
    private String lastName;
    private String email;
    /**
     * A long, because a ten-digit number such as 3001112233 exceeds the int maximum of 2147483647;
     * leading zeros are lost and an unset number reads 0.
     */
    private long mobileNumber;
    private String nickName;
    private String userPassword;
    /**
     * A free String with no allowed values checked here.
     */
    private String gender;

    public String getFisrtName() {
        return fisrtName;
    }

    public void setFisrtName(String fisrtName) {
        this.fisrtName = fisrtName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(long mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
