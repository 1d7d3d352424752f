package net.evvavan.imgurbrowser.gallery;

import net.evvavan.imgurbrowser.misc.TitledURL;

/**
 * The window, sort and section choices for a gallery query; each is null until its setter is
 * called.
 */
public class ImgurSort {
    private TitledURL window;
    private TitledURL sort;
    private TitledURL section;

    public TitledURL getWindow() {
        return window;
    }

    public void setWindow(TitledURL mWindow) {
        this.window = mWindow;
    }

    public TitledURL getSort() {
        return sort;
    }

    public void setSort(TitledURL mSort) {
        this.sort = mSort;
    }

    public TitledURL getSection() {
        return section;
    }

    public void setSection(TitledURL mSection) {
        this.section = mSection;
    }
}
