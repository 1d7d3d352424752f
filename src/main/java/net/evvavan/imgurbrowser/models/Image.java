package net.evvavan.imgurbrowser.models;

import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * Details about an image
 */
public class Image implements Serializable {
    /**
     * The ID for the image
     */
    public String id;
    /**
     * The title of the image
     */
    public String title;
    /**
     * The description of the image
     */
    public String description;
    /**
     * Kept as a String here, unlike Comment, which holds a java.sql.Date.
     */
    public String datetime;
    public String type;
    public boolean animated;
    /**
     * The width of the image
     */
    public int width;
    /**
     * The height of the image
     */
    public int height;
    public String size;
    /**
     * The number of image views
     */
    public int views;
    public String bandwidth;
    public String deletehash;
    public String name;

    public String section;
    public String link;
    public String webm;
    public String mp4;
    public String gifv;
    public String cover;
    /**
     * May be null, for example when the item has no account.
     */
    @Nullable
    public String account_url;
    public long account_id;
    public int ups;
    public boolean is_album;
    /**
     * May be null; check it before comparing against a vote value.
     */
    @Nullable
    public String vote;
    public boolean favorite;
    public boolean nsfw;
    public int downs;
    public int score;
    public int virality;
    public boolean looping;
    public boolean is_hot;
    public String hot_datetime;
    public int starting_score;

    /**
     * False for both null and "", so callers can use this instead of testing description
     * themselves.
     */
    public boolean hasDescription() {
        return description != null && description.length() > 0;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
