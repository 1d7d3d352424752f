/*
 * Carries what a navigation entry shows and what a click on it asks for: a title, a section and,
 * for subreddit rows, the subreddit. Instances travel inside the NavigationEvent posts the drawer
 * sends.
 */
package net.evvavan.imgurbrowser.navigation;

import net.evvavan.imgurbrowser.subreddits.Subreddit;

/**
 * Holds the data for the navigation item.
 * It stores the title and section of the item and, for a subreddit, the subreddit itself
 */
public class NavigationData {
    private String title;
    private NavigationItem.SECTION section;
    private Subreddit subreddit;
    private boolean fromDefault;

    /**
     * Takes the title from the subreddit and fixes the section to subreddit, so getSubreddit() is
     * set only for entries built this way or through setSubreddit().
     */
    public NavigationData(Subreddit sub) {
        this(sub.getTitle(), NavigationItem.SECTION.subreddit);
        subreddit = sub;
    }

    public NavigationData(String t, NavigationItem.SECTION section) {
        this(t);
        this.section = section;
    }

    /**
     * Leaves the section null; the drawer uses this form for its group headers.
     */
    public NavigationData(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public NavigationItem.SECTION getSection() {
        return section;
    }

    public void setSection(NavigationItem.SECTION section) {
        this.section = section;
    }

    public Subreddit getSubreddit() {
        return subreddit;
    }

    public void setSubreddit(Subreddit subreddit) {
        this.subreddit = subreddit;
    }

    public boolean isFromDefault() {
        return fromDefault;
    }

    public void setFromDefault(boolean fromDefault) {
        this.fromDefault = fromDefault;
    }
}
