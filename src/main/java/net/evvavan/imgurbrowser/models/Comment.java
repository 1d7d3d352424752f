package net.evvavan.imgurbrowser.models;

import java.sql.Date;

import org.json.JSONObject;

/**
 * Comment of an object/album
 */
public class Comment extends ImgurObject {
    private static final long serialVersionUID = 1L;
    /**
     * The ID of the comment
     */
    public long id;
    public String hash;
    /**
     * The text of the comment
     */
    public String comment;
    /**
     * The username of the poster
     */
    public String author;
    public String vote;
    /**
     * Time at which this object was created
     */
    public Date datetime;
    /**
     * The ID of the parent comment
     */
    public long parent;
    public int points;
    /**
     * The number of upvotes
     */
    public int ups;
    /**
     * The number of downvotes
     */
    public int downs;
    /**
     * Depth of the comment
     */
    public int level;

    /**
     * Every field falls back to "" or 0 when its key is missing or holds an incompatible value, so
     * a partial JSON object never makes this constructor throw.
     */
    public Comment(JSONObject object) {
        comment = getString(object, "comment", "");
        author = getString(object, "author", "");
        hash = getString(object, "hash", "");
        vote = getString(object, "vote", "");
        id = getLong(object, "id", 0);
        parent = getLong(object, "parent_id", 0);
        points = getInt(object, "points", 0);
        downs = getInt(object, "downs", 0);
        ups = getInt(object, "ups", 0);
        // Depth is not read from the JSON; every comment starts at 0.
        level = 0;

        // The API gives seconds since 1970, and Date takes milliseconds.
        datetime = new Date(getLong(object, "datetime", 0) * 1000);
    }
}
