/*
 * Carries a driver's contact data, rating and language list as a plain bean whose setters store
 * values unchanged and whose getters return them as stored.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject;

import java.util.List;

/**
 * A driver as the server describes it.
 */
public class Driver {

    private String contactNumber;
    private String fullName;
    private long id;
    private String nickName;
    private String picture;
    /**
     * An int, so it reads 0 when never set; no range is enforced here.
     */
    private int rating;
    private String sid;
    /**
     * Reached only through getLaguageList and setLaguageList, which hand out and store the same
     * list object, so a caller that changes the returned list changes this driver's list.
     */
    private List<String> languages;

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public List<String> getLaguageList() {
        return languages;
    }

    public void setLaguageList(List<String> languages) {
        this.languages = languages;
    }
}
