package net.evvavan.imgurbrowser.events;

import net.evvavan.imgurbrowser.models.UserProfile;

/**
 * EventBusHolder for passing the details of the authenticated user
 */
public class UserEvent {
    /**
     * Unlike the other events this one is mutable: setProfile replaces the carried profile.
     */
    private UserProfile profile;

    public UserEvent(UserProfile user) {
        this.profile = user;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }
}
