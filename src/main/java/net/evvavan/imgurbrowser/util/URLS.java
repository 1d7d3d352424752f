/*
 * Collects the Imgur API endpoint templates as static TitledURL values. Each one is built by
 * joining a base address with a path that contains {name} fields. Account, gallery, comment,
 * upload and favorite calls build on base, while the token refresh uses oauth.
 */
package net.evvavan.imgurbrowser.util;

import net.evvavan.imgurbrowser.misc.TitledURL;

/*
 * The current urls used for communicating with imgur
 */
public class URLS {
    /**
     * API v3 calls go through this Mashape host. Only refresh_token goes straight to
     * api.imgur.com. Callers fill in the {name} fields. The system properties imgur.api and
     * imgur.oauth point them at another server.
     */
    public static String base = System.getProperty("imgur.api", "https://imgur-apiv3.p.mashape.com/3/");

    /** The OAuth server, for the token address here and the sign-in page in LoginDialog */
    public static String oauth = System.getProperty("imgur.oauth", "https://api.imgur.com/oauth2");

    /**
     * Static fields initialize in textual order, so base and oauth are already set here. Changing
     * those fields or the system properties after the class loads does not alter these already
     * built templates.
     */
    public static TitledURL refresh_token   = new TitledURL("Refresh Token", oauth + "/token");
    public static TitledURL account_details = new TitledURL("Account", base + "account/{username}.json");
    public static TitledURL account_images  = new TitledURL("Account Images", base + "account/{username}/images/{page}.json");
    public static TitledURL account_albums  = new TitledURL("Account Albums", base + "account/{username}/albums/{page}.json");
    public static TitledURL album_images    = new TitledURL("Account Album", base + "album/{id}/images.json");
    /**
     * {sort} and {window} have no slash between them, so the value for {window} is joined straight
     * onto the sort.
     */
    public static TitledURL subreddit       = new TitledURL("Subreddit", base + "gallery/{sub}/{sort}{window}/{page}.json");
    public static TitledURL gallery_home    = new TitledURL("Gallery", base + "gallery/{section}/{sort}{window}/{page}.json");
    public static TitledURL gallery_random  = new TitledURL("Gallery Random", base + "gallery/random/random/{page}.json");
    /**
     * Unlike most templates this one has no .json suffix, and the search text goes into the q
     * query parameter.
     */
    public static TitledURL gallery_search  = new TitledURL("Gallery Search", base + "gallery/search/{sort}{window}/{page}?q={q}");
    public static TitledURL gallery_memes   = new TitledURL("Gallery Memes", base + "g/memes/{sort}{window}/{page}.json");
    public static TitledURL gallery_vote    = new TitledURL("Gallery Vote", base + "gallery/{id}/vote/{direction}");

    public static TitledURL comments        = new TitledURL("Comments Get", base + "gallery/{id}/comments.json");
    public static TitledURL comments_del    = new TitledURL("Comment Del", base + "comment/{id}");
    /**
     * {parent} is appended directly after "comment", so an empty value gives the plain comment
     * path.
     */
    public static TitledURL comments_post   = new TitledURL("Comment Post", base + "gallery/{id}/comment{parent}");
    public static TitledURL comments_vote   = new TitledURL("Comment Vote", base + "comment/{id}/vote/{direction}");

    public static TitledURL upload          = new TitledURL("Upload", base + "image");
    public static TitledURL submit_gallery  = new TitledURL("Submit Gallery", base + "gallery/{id}");

    /**
     * These favorite and submission templates carry an empty title.
     */
    public static TitledURL account_gallery_favs = new TitledURL("", base + "account/{username}/gallery_favorites");
    public static TitledURL account_favs          = new TitledURL("", base + "account/{username}/favorites");
    public static TitledURL account_submissions   = new TitledURL("", base + "account/{username}/submissions/{page}");
    public static TitledURL fav_image             = new TitledURL("", base + "image/{id}/favorite");
    public static TitledURL fav_album             = new TitledURL("", base + "album/{id}/favorite");
}
