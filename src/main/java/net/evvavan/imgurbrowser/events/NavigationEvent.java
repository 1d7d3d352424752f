package net.evvavan.imgurbrowser.events;

import net.evvavan.imgurbrowser.navigation.NavigationData;

/**
 * Event for passing navigation data when navigating from the drawer
 */
public class NavigationEvent {
    /**
     * Carries the section to open; GalleryActivity switches its fragment on
     * getData().getSection().
     */
    private NavigationData mData;

    public NavigationEvent(NavigationData data) {
        this.mData = data;
    }

    public NavigationData getData() {
        return mData;
    }
}
