/*
 * Robolectric tests of the subreddit organizer screen on a fixed 360x800dp screen, so that row
 * positions and touch coordinates are stable. openOrganizer reaches the screen through the
 * editSubs preference and builds the activity from the intent the settings screen started. row,
 * url and drag read and move RecyclerView rows by adapter position, and edit taps a row and
 * answers its dialog. Results are checked through SettingsTest.titles, which builds a new
 * SubredditsManager, and through the open gallery's drawer.
 */
package net.evvavan.imgurbrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import net.evvavan.imgurbrowser.gallery.GalleryActivity;
import net.evvavan.imgurbrowser.settings.SettingsFragment;
import net.evvavan.imgurbrowser.settings.SubredditOrganizerActivity;
import net.evvavan.imgurbrowser.subreddits.Subreddit;
import net.evvavan.imgurbrowser.subreddits.SubredditsManager;

/** The subreddit organizer: its list, dragging rows, sorting, adding, editing and deleting */
@Config(qualifiers = "w360dp-h800dp")
public class OrganizerTest extends StandInTest {

    /**
     * Built from the intent the settings click started, so it gets whatever extras that click put
     * there.
     */
    private static SubredditOrganizerActivity openOrganizer() {
        SettingsFragment settings = startSettings();
        clickPreference(settings, "editSubs");
        SubredditOrganizerActivity organizer = Robolectric.buildActivity(SubredditOrganizerActivity.class,
                shadowOf(settings.getActivity()).getNextStartedActivity()).setup().get();
        idleLoopers();
        return organizer;
    }

    private static View row(SubredditOrganizerActivity organizer, int position) {
        // Gives the RecyclerView 100 ms of main-looper time to lay out first;
        // findViewHolderForAdapterPosition returns null for a row not laid out, and .itemView
        // would then throw.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView list = (RecyclerView) organizer.findViewById(R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String url(SubredditOrganizerActivity organizer, int position) {
        // The url line holds the url, the view count in brackets, and [D] on the default, e.g.
        // "r/cats  [0][D]".
        return ((TextView) row(organizer, position).findViewById(R.id.url_text)).getText().toString();
    }

    /** Drags a row by its handle, with a finger's touch events, and drops it on another row */
    private static void drag(SubredditOrganizerActivity organizer, int from, int to, boolean byHandle) {
        RecyclerView list = (RecyclerView) organizer.findViewById(R.id.recyclerView);
        View row = row(organizer, from);
        View handle = row.findViewById(R.id.drag_handle);
        // Touches the handle's centre, or 20 px in from the row's right edge when byHandle is
        // false, to show that other parts of the row don't drag.
        float x = byHandle ? handle.getLeft() + handle.getWidth() / 2f : row.getRight() - 20;
        float y = row.getTop() + row.getHeight() / 2f;
        // The target uses the source row's height, so it relies on rows of equal height.
        float target = row(organizer, to).getTop() + row.getHeight() / 2f;
        // All events share one down time; ten moves at 10 ms steps walk y linearly to the target
        // (i = 5 is halfway), then the up at 120 ms drops the row there.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y + (target - y) * i / 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, target, 0));
        // Lets the drop's saving and posted updates run before the caller reads the titles.
        idleLoopers();
    }

    @Test
    public void listShowsViewsAndTheDefault() {
        SubredditsManager manager = new SubredditsManager(RuntimeEnvironment.getApplication());
        // Two views on Pics give the "[2]" checked below.
        manager.increaseViews(manager.subreddits.get(0));
        manager.increaseViews(manager.subreddits.get(0));
        Subreddit cats = new Subreddit("Cats", "r/cats");
        cats.setInitial(true);
        manager.add(cats);
        SubredditOrganizerActivity organizer = openOrganizer();
        assertEquals("Pics", ((TextView) row(organizer, 0).findViewById(R.id.name_text)).getText().toString());
        assertEquals("r/pics  [2]", url(organizer, 0));
        // Cats comes after the seven built-in rows, so it is row 7, with no views and the default
        // mark.
        assertEquals("r/cats  [0][D]", url(organizer, 7));
    }

    @Test
    public void draggingARowByItsHandleReordersAndSavesTheList() {
        GalleryActivity gallery = startGallery();
        SubredditOrganizerActivity organizer = openOrganizer();
        // Pics moves from 0 to 2, landing after Funny and Aww.
        drag(organizer, 0, 2, true);
        assertEquals(Arrays.asList("Funny", "Aww", "Pics", "Earth Porn", "Advice Animals", "Gifs", "Gaming"), SettingsTest.titles());
        // Earth Porn moves from 3 to 1, ahead of Aww and Pics.
        drag(organizer, 3, 1, true);
        List<String> moved = Arrays.asList("Funny", "Earth Porn", "Aww", "Pics", "Advice Animals", "Gifs", "Gaming");
        assertEquals(moved, SettingsTest.titles());
        assertEquals("the drawer follows", moved, drawerRows(gallery, 2));

        // The same move as the first one, but touching the row's right side; the order must not
        // change.
        drag(organizer, 0, 2, false);
        assertEquals("only the handle drags", moved, SettingsTest.titles());
    }

    @Test
    public void sortOrdersByViewsAndAddKeepsTheNewSubreddit() {
        SubredditsManager manager = new SubredditsManager(RuntimeEnvironment.getApplication());
        // Indices into Pics, Funny, Aww, Earth Porn, Advice Animals, Gifs, Gaming: Gaming 2 views,
        // Aww 2, Pics 1, the rest 0.
        for (int i : new int[] {6, 2, 6, 2, 0})
            manager.increaseViews(manager.subreddits.get(i));
        SubredditOrganizerActivity organizer = openOrganizer();
        shadowOf(organizer).clickMenuItem(R.id.menu_sort);
        idleLoopers();
        // Aww and Gaming tie at 2 and keep their list order, as do the four rows with 0.
        assertEquals("ties keep their order", Arrays.asList("Aww", "Gaming", "Pics", "Funny", "Earth Porn", "Advice Animals", "Gifs"), SettingsTest.titles());

        shadowOf(organizer).clickMenuItem(R.id.menu_add_sub);
        View form = shadowOf(latestDialog()).getView();
        assertEquals(View.GONE, form.findViewById(R.id.keep_box).getVisibility());
        ((EditText) form.findViewById(R.id.subreddit_url_text)).setText("wallpapers");
        ((EditText) form.findViewById(R.id.subreddit_name_text)).setText("Walls");
        // The url was typed without "r/" and is shown as r/wallpapers, so the prefix is added on
        // save.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleLoopers();
        // The new subreddit goes after the seven sorted rows, at position 7.
        assertEquals("r/wallpapers  [0]", url(organizer, 7));
    }

    /** Taps a row and answers its edit dialog */
    private static void edit(SubredditOrganizerActivity organizer, int position, String name, String url, boolean isDefault, int button) {
        // Every field is overwritten, so callers pass the full name and url even when only the
        // default flag changes.
        row(organizer, position).performClick();
        View form = shadowOf(latestDialog()).getView();
        ((EditText) form.findViewById(R.id.cat_name_text)).setText(name);
        ((EditText) form.findViewById(R.id.cat_url_text)).setText(url);
        ((CheckBox) form.findViewById(R.id.default_box)).setChecked(isDefault);
        // Positive saves; the neutral button deletes the row, as the last test shows.
        latestDialog().getButton(button).performClick();
        idleLoopers();
    }

    @Test
    public void editingSavesNameUrlAndOneDefault() {
        GalleryActivity gallery = startGallery();
        SubredditOrganizerActivity organizer = openOrganizer();
        // "jokes" is shown as "r/jokes", prefixed as on add.
        edit(organizer, 1, "Jokes", "jokes", true, DialogInterface.BUTTON_POSITIVE);
        assertEquals("r/jokes  [0][D]", url(organizer, 1));
        assertEquals("Jokes", drawerRows(gallery, 2).get(1));

        // Marking Aww as default takes the mark from Jokes.
        edit(organizer, 2, "Aww", "r/aww", true, DialogInterface.BUTTON_POSITIVE);
        assertEquals("one default at most", "r/jokes  [0]", url(organizer, 1));
        assertEquals("r/aww  [0][D]", url(organizer, 2));

        // An empty name is refused with a toast, and the row keeps its old title.
        edit(organizer, 3, "", "r/earthporn", false, DialogInterface.BUTTON_POSITIVE);
        assertEquals("If you want to edit this subreddit provide a name and a url for it.", ShadowToast.getTextOfLatestToast());
        assertEquals("Earth Porn", SettingsTest.titles().get(3));
    }

    @Test
    public void deletingTheDefaultPassesItToTheFirstRemaining() {
        SubredditOrganizerActivity organizer = openOrganizer();
        // The first edit makes Aww the default; the second taps the same row and deletes it with
        // the neutral button.
        edit(organizer, 2, "Aww", "r/aww", true, DialogInterface.BUTTON_POSITIVE);
        edit(organizer, 2, "Aww", "r/aww", true, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("Pics", "Funny", "Earth Porn", "Advice Animals", "Gifs", "Gaming"), SettingsTest.titles());
        // The default passes to the new row 0, Pics.
        assertEquals("r/pics  [0][D]", url(organizer, 0));
        // A gallery started afterwards opens Pics as its start page.
        GalleryActivity gallery = startGallery();
        shownPage(gallery);
        assertEquals("Pics Subreddit", title(gallery));
    }
}
