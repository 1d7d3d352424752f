/*
 * Pairs a URL with a display title. The constructor takes the title first and the URL second.
 */
package net.evvavan.imgurbrowser.misc;

public class TitledURL {
    public String url;
    public String title;

    public TitledURL(String pTitle, String pUrl) {
        url = pUrl;
        title = pTitle;
    }

    public void setUrl(String u) {
        url = u;
    }

    public void setTitle(String t) {
        title = t;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
