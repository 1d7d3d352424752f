/*
 * Holds the window, sort and section strings as a plain bean; nothing here checks them or gives
 * them defaults, so unset fields stay null.
 */
package net.evvavan.imgurbrowser.gallery.fragments.imgur;

public class ImgurSort {
    private String window;
    private String sort;
    private String section;

    public String getWindow() {
        return window;
    }

    public void setWindow(String mWindow) {
        this.window = mWindow;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String mSort) {
        this.sort = mSort;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String mSection) {
        this.section = mSection;
    }
}
