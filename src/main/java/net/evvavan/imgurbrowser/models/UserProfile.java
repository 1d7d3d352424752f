package net.evvavan.imgurbrowser.models;

/**
 * The API's account object. Its "url" field holds the username.
 */
public class UserProfile {
    public long id;
    public String url;
    public int reputation;

    public String getUsername() {
        return url;
    }

    public int getReputation() {
        return reputation;
    }
}
