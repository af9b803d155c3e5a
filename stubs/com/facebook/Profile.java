// Stand-in for the Facebook SDK's Profile: the name of the person signed in through the stand-in
// login screen. Setting the current profile tells every tracking ProfileTracker.
package com.facebook;

public final class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String firstName;
    private final String lastName;

    public Profile(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = currentProfile;
        currentProfile = profile;
        if (old != profile) {
            ProfileTracker.notifyChanged(old, profile);
        }
    }

    @Override
    public String toString() {
        return "Profile{id=" + id + ", firstName=" + firstName + ", lastName=" + lastName + "}";
    }
}
