/*
 * Robolectric tests of the gallery screen's state at start and of event bus cleanup. The first
 * test builds GalleryActivity through setup and drains the loopers. It then reads the toolbar
 * title and the navigation drawer's three groups, matching the Subreddits children one by one
 * against a freshly built SubredditsManager list. The second test brings up a gallery and an
 * organizer screen together, destroys both, and checks that neither activity nor the drawer stays
 * registered on the default EventBus.
 */
package net.evvavan.imgurbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.Toolbar;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import net.evvavan.imgurbrowser.gallery.GalleryActivity;
import net.evvavan.imgurbrowser.navigation.NavigationDrawer;
import net.evvavan.imgurbrowser.settings.SubredditOrganizerActivity;
import net.evvavan.imgurbrowser.subreddits.Subreddit;
import net.evvavan.imgurbrowser.subreddits.SubredditsManager;

public class GalleryActivityTest extends StandInTest {

    @Test
    public void startShowsToolbarDrawerAndHome() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Drains posted work so the title and the drawer groups are read after setup's queued
        // updates have run.
        idleLoopers();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("Gallery Home", toolbar.getTitle());

        NavigationDrawer drawer = (NavigationDrawer) activity.findViewById(R.id.navigation_drawer);
        assertEquals(3, drawer.getExpandableListAdapter().getGroupCount());
        assertEquals("Login", drawer.getGroup(0).getData().getTitle());
        assertEquals("Imgur", drawer.getGroup(1).getData().getTitle());
        assertEquals("Subreddits", drawer.getGroup(2).getData().getTitle());
        // i counts the children compared; with the seven subreddits the manager starts with, the
        // loop ends at 7, and group 2's child count must equal it, so the drawer has no extra
        // rows.
        int i = 0;
        for (Subreddit sub : new SubredditsManager(activity).subreddits)
            assertEquals(sub.getTitle(), drawer.getChild(2, i++).getData().getTitle());
        assertEquals(7, i);
        assertEquals(i, drawer.getExpandableListAdapter().getChildrenCount(2));
    }

    @Test
    public void screensLeaveTheEventBusWhenDestroyed() {
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class).setup();
        // The drawer is looked up before destroy because the asserts below check it by reference
        // after its activity is gone.
        NavigationDrawer drawer = (NavigationDrawer) gallery.get().findViewById(R.id.navigation_drawer);
        ActivityController<SubredditOrganizerActivity> organizer = Robolectric.buildActivity(SubredditOrganizerActivity.class).setup();
        gallery.destroy();
        organizer.destroy();
        assertFalse(EventBus.getDefault().isRegistered(gallery.get()));
        assertFalse(EventBus.getDefault().isRegistered(drawer));
        assertFalse(EventBus.getDefault().isRegistered(organizer.get()));
    }
}
