/*
 * Holds a view id, display type and section for a navigation entry; SECTION is also the value that
 * NavigationData carries.
 */
package net.evvavan.imgurbrowser.navigation;

import android.os.Bundle;

public class NavigationItem {
    private int mViewId;
    private TYPE mType = TYPE.text;
    private SECTION mSection = SECTION.profile;

    public NavigationItem(int view, TYPE type, SECTION section, Bundle bundle) {
        this.mViewId = view;
        this.mType = type;
        this.mSection = section;
    }

    public int getViewId() {
        return mViewId;
    }

    public void setViewId(int mViewId) {
        this.mViewId = mViewId;
    }

    public SECTION getSection() {
        return mSection;
    }

    public void setSection(SECTION mSection) {
        this.mSection = mSection;
    }

    public TYPE getType() {
        return mType;
    }

    public void setType(TYPE mType) {
        this.mType = mType;
    }

    /**
     * The drawer uses images, albums and favs for account rows and home through search for Imgur
     * rows. It uses subreddit for saved subreddits and login for the logged-out header click.
     */
    public enum SECTION {
        profile, login, messages, albums, images, favs, gallery_favs, submissions, comments,
        home, memes, random, search, subreddit
    }

    public enum TYPE {
        header, text, doubleText, login
    }

}
