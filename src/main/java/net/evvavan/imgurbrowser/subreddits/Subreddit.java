package net.evvavan.imgurbrowser.subreddits;

import java.io.Serializable;

/**
 * A subreddit of the drawer. initial marks the default page; views counts how often it was opened.
 */
public class Subreddit implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String url;
    public boolean initial;
    public int views;

    public Subreddit(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getViews() {
        return views;
    }

    public void setInitial(boolean initial) {
        this.initial = initial;
    }
}
