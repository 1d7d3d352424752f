/*
 * Robolectric tests of the gallery pages reached from the navigation drawer and the sort menu.
 * Most tests start the gallery, open a page, and assert both the ordered image ids and the exact
 * request strings in API.requests, which tie each sort and window choice to a URL path. sortBy
 * walks the sort dialogs by item index. reloaded waits for a given request before returning the
 * shown fragment, so tests call it after each sort change before reading images. The last test
 * drives ImgurFragment.onResult directly with JSON built by page, to check how images fill rows of
 * four and when the loader row goes away.
 */
package net.evvavan.imgurbrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import net.evvavan.imgurbrowser.gallery.BaseFragment;
import net.evvavan.imgurbrowser.gallery.GalleryActivity;
import net.evvavan.imgurbrowser.gallery.components.GalleryRow;
import net.evvavan.imgurbrowser.gallery.fragments.imgur.ImgurFragment;
import net.evvavan.imgurbrowser.models.Image;
import net.evvavan.imgurbrowser.single.Single;
import net.evvavan.imgurbrowser.subreddits.Subreddit;
import net.evvavan.imgurbrowser.subreddits.SubredditsManager;

/** Galleries: Home, Memes, Random, Search and Subreddit pages, their sorts, paging and ads */
public class GalleryPagesTest extends StandInTest {

    /**
     * Opens the sort menu, then picks one item per dialog in order: the first index picks the sort
     * and a second picks its window, e.g. (1, 0) is Top then Day.
     */
    private static void sortBy(GalleryActivity activity, int... choices) {
        shadowOf(activity).clickMenuItem(R.id.menu_sort);
        for (int choice : choices)
            chooseItem(choice);
    }

    /** The page shown after a reload, once the first answer to the new address has been handled */
    private static BaseFragment reloaded(GalleryActivity activity, String request) {
        // Polls until the exact string, path and query included, appears among the requests, so it
        // also checks the URL the sort built.
        await(() -> API.requests.contains(request));
        return shownPage(activity);
    }

    @Test
    public void homeLoadsPagesInRowsOfFourUntilAnEmptyPage() {
        GalleryActivity activity = startGallery();
        BaseFragment home = shownPage(activity);
        // Only the first six ids are compared, since later pages append more images to the same
        // list.
        assertEquals(Arrays.asList("hot0012", "hot0005", "hot0002", "alb0001", "hot0010", "hot0001"), ids(home.getImages()).subList(0, 6));

        // Drawing the loader row fetched each next page, until page 3 came back empty
        await(() -> API.requests.contains("GET /3/gallery/hot/viral/3.json"));
        // Lets the answer to page 3 be handled after its request was seen, so the image and row
        // counts below are final.
        idleLoopers();
        assertEquals(Arrays.asList("GET /3/gallery/hot/viral/0.json", "GET /3/gallery/hot/viral/1.json",
                "GET /3/gallery/hot/viral/2.json", "GET /3/gallery/hot/viral/3.json"), API.requests);
        // 14 images come from pages 0 to 2, since page 3 is empty: rows of 4, 4, 4 and 2.
        assertEquals(14, home.getImages().size());
        ListAdapter rows = home.getList().getAdapter();
        // ceil(14 / 4) = 4 rows; after the empty page the loader row is gone, so the count is 4,
        // not 5.
        assertEquals("four rows and no loader row", 4, rows.getCount());
        View last = rows.getView(3, null, home.getList());
        // Slot tags are zero-based, as the tap test shows with position 1: row 3 holds images 12
        // and 13, so slot 1 shows a thumbnail and slot 2, with no image, hides it.
        assertEquals(View.VISIBLE, last.findViewWithTag("gallery_image_1").findViewById(R.id.thumbnail).getVisibility());
        assertEquals(View.GONE, last.findViewWithTag("gallery_image_2").findViewById(R.id.thumbnail).getVisibility());
    }

    @Test
    public void homeSortTopAsksForTheWindowAndReloads() {
        GalleryActivity activity = startGallery();
        shownPage(activity);
        // Top opens a second dialog for the window, so two choices are needed before the reload.
        sortBy(activity, 1, 0); // Top, Day
        BaseFragment home = reloaded(activity, "GET /3/gallery/top/top/day/0.json");
        assertEquals(Arrays.asList("hot0002", "alb0001", "hot0001", "hot0003", "hot0004", "usr0001"), ids(home.getImages()).subList(0, 6));

        // The window stays in the sort, and the API ignores it outside the top sort
        await(() -> API.requests.contains("GET /3/gallery/top/top/day/2.json"));
        // Lets the page 2 answer be handled before the sort changes again.
        idleLoopers();
        sortBy(activity, 0, 0); // Hot, Viral
        // Hot and Viral are both index 0, and the address keeps the earlier day window:
        // hot/viral/day/0.
        home = reloaded(activity, "GET /3/gallery/hot/viral/day/0.json");
        assertEquals(Arrays.asList("hot0012", "hot0005", "hot0002", "alb0001", "hot0010", "hot0001"), ids(home.getImages()).subList(0, 6));
    }

    @Test
    public void homeReloadStartsAgainFromTheFirstPage() {
        GalleryActivity activity = startGallery();
        BaseFragment home = shownPage(activity);
        await(() -> API.requests.contains("GET /3/gallery/hot/viral/3.json"));
        idleLoopers();
        // Cleared so that the sequence asserted below holds only the reload's requests.
        API.requests.clear();
        shadowOf(activity).clickMenuItem(R.id.menu_reload);
        // Once the first page is back, its loader row is drawn, then drawn again while the next
        // page is loading; the list pages on until it holds every image again
        ListAdapter rows = home.getList().getAdapter();
        // Runs main-looper tasks one by one until the adapter has any row, or ten seconds pass, so
        // the last row can be drawn by hand right after the first page lands.
        for (long end = System.currentTimeMillis() + 10000; rows.getCount() == 0 && System.currentTimeMillis() < end; )
            shadowOf(Looper.getMainLooper()).runOneTask();
        rows.getView(rows.getCount() - 1, null, home.getList());
        rows.getView(rows.getCount() - 1, null, home.getList());
        await(() -> API.requests.contains("GET /3/gallery/hot/viral/3.json"));
        idleLoopers();
        assertEquals(Arrays.asList("GET /3/gallery/hot/viral/0.json", "GET /3/gallery/hot/viral/1.json",
                "GET /3/gallery/hot/viral/2.json", "GET /3/gallery/hot/viral/3.json"), API.requests);
        assertEquals(14, home.getImages().size());
        // The first id matches the first test's first id, so the list restarted from page 0
        // instead of appending to the old images.
        assertEquals("hot0012", home.getImages().get(0).id);
    }

    @Test
    public void homeSortDialogsOfferTheirBranches() {
        GalleryActivity activity = startGallery();
        shownPage(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_sort);
        // The first dialog names the three branches; the second dialog's items depend on the
        // branch picked.
        assertArrayEquals(new CharSequence[] {"Hot", "Top", "User"}, shadowOf(latestDialog()).getItems());
        chooseItem(0);
        // Hot offers only Viral and Time; Time needs no window, so picking it reloads at once.
        assertArrayEquals(new CharSequence[] {"Viral", "Time"}, shadowOf(latestDialog()).getItems());
        chooseItem(1);
        reloaded(activity, "GET /3/gallery/hot/time/0.json");

        // With one index, sortBy only picks User; the next dialog is checked before its choice is
        // made.
        sortBy(activity, 2);
        assertArrayEquals(new CharSequence[] {"Viral", "Time", "Rising"}, shadowOf(latestDialog()).getItems());
        chooseItem(2);
        BaseFragment user = reloaded(activity, "GET /3/gallery/user/rising/0.json");
        assertEquals("usr0006", user.getImages().get(0).id);
    }

    @Test
    public void memesSortTopAsksForTheWindow() {
        GalleryActivity activity = startGallery();
        // Drawer group 1, child 1 opens Memes; children 2 and 3 open Random and Search below.
        tapDrawerRow(activity, 1, 1);
        BaseFragment memes = shownPage(activity);
        assertEquals("Gallery Memes", title(activity));
        assertTrue(API.requests.contains("GET /3/g/memes/viral/0.json"));
        assertEquals(Arrays.asList("mem0002", "mem0003", "mem0001", "mem0004"), ids(memes.getImages()));

        // On Memes, Top is index 2 of the first dialog, not 1 as on Home, and Month is index 2 of
        // the window dialog, giving top/month.
        sortBy(activity, 2, 2); // Top, Month
        assertEquals(Arrays.asList("mem0002", "mem0003", "mem0001"), ids(reloaded(activity, "GET /3/g/memes/top/month/0.json").getImages()));
    }

    @Test
    public void sortsWithoutAWindowReloadAtOnce() {
        GalleryActivity activity = startGallery();
        tapDrawerRow(activity, 1, 1);
        shownPage(activity);
        // Time is index 1 on Memes and needs no window, so this single choice reloads straight
        // away.
        sortBy(activity, 1); // Time
        assertEquals(Arrays.asList("mem0001", "mem0002", "mem0003", "mem0004"), ids(reloaded(activity, "GET /3/g/memes/time/0.json").getImages()));

        // Drawer group 2, child 0 is the first subreddit, Pics.
        tapDrawerRow(activity, 2, 0);
        shownPage(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_sort);
        assertArrayEquals(new CharSequence[] {"Time", "Top"}, shadowOf(latestDialog()).getItems());
        // Cleared just before the choice, so reloaded can only succeed on a request made by this
        // sort and not on an earlier one with the same address.
        API.requests.clear();
        chooseItem(0);
        reloaded(activity, "GET /3/gallery/r/pics/time/0.json");
    }

    @Test
    public void randomShowsAPageOfTheGallery() {
        GalleryActivity activity = startGallery();
        tapDrawerRow(activity, 1, 2);
        BaseFragment random = shownPage(activity);
        assertEquals("Gallery Random", title(activity));
        assertTrue(API.requests.contains("GET /3/gallery/random/random/0.json"));
        // Only a lower bound is checked; the random page's ids are not fixed by this test.
        assertTrue(random.getImages().size() >= 6);
    }

    /**
     * Opens Search from the drawer, types the query into the dialog's text field and confirms; the
     * request then carries the query in its address.
     */
    private static BaseFragment search(GalleryActivity activity, String query, String request) {
        tapDrawerRow(activity, 1, 3);
        EditText input = (EditText) shadowOf(latestDialog()).getView();
        input.setText(query);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return reloaded(activity, request);
    }

    @Test
    public void searchAsksForAQueryAndShowsTheResults() {
        GalleryActivity activity = startGallery();
        // A new search starts with the time sort.
        BaseFragment results = search(activity, "keyboard", "GET /3/gallery/search/time/0?q=keyboard");
        assertEquals("Gallery Search", title(activity));
        assertEquals(Arrays.asList("hot0001", "hot0004", "usr0003", "mem0004"), ids(results.getImages()));

        sortBy(activity, 1); // Viral
        assertEquals(Arrays.asList("hot0001", "hot0004", "mem0004", "usr0003"),
                ids(reloaded(activity, "GET /3/gallery/search/viral/0?q=keyboard").getImages()));

        // The space is encoded as %20, and the viral sort picked before carries over to the new
        // query.
        results = search(activity, "cat keyboard", "GET /3/gallery/search/viral/0?q=cat%20keyboard");
        assertEquals(Arrays.asList("hot0001", "mem0004"), ids(results.getImages()));
    }

    @Test
    public void subredditOpensFromTheDrawerAndCountsAView() {
        GalleryActivity activity = startGallery();
        tapDrawerRow(activity, 2, 0);
        BaseFragment pics = shownPage(activity);
        assertEquals("Pics Subreddit", title(activity));
        assertEquals(Arrays.asList("pic0001", "pic0002", "pic0003", "pic0004"), ids(pics.getImages()));
        // Opening from the drawer counts one view; the default-page test below shows 0 when it
        // opens as the start page.
        assertEquals(1, new SubredditsManager(activity).subreddits.get(0).getViews());

        // On a subreddit, Top is index 1 of the first dialog and All is index 4 of the window
        // dialog.
        sortBy(activity, 1, 4); // Top, All
        assertEquals(Arrays.asList("pic0004", "pic0001", "pic0002", "pic0003"),
                ids(reloaded(activity, "GET /3/gallery/r/pics/top/all/0.json").getImages()));
    }

    @Test
    public void aDefaultSubredditIsTheStartPageUntilCleared() {
        // Added after the seven built-in subreddits, so it sits at index 7.
        Subreddit aww = new Subreddit("Cute", "r/aww");
        aww.setInitial(true);
        new SubredditsManager(RuntimeEnvironment.getApplication()).add(aww);

        GalleryActivity activity = startGallery();
        shownPage(activity);
        assertEquals("Cute Subreddit", title(activity));
        assertTrue(API.requests.contains("GET /3/gallery/r/aww/time/0.json"));
        assertEquals("opened as the default page: no view counted", 0, new SubredditsManager(activity).subreddits.get(7).getViews());

        clickPreference(startSettings(), "clearDefault");
        // Back returns to the start page, which after the clear is Home.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shownPage(activity);
        assertEquals("Back opens Home, the new default", "Gallery Home", title(activity));
        // A freshly started gallery also opens Home, so the clear was stored and not only applied
        // to the open screen.
        assertEquals("Gallery Home", title(startGallery()));
    }

    @Test
    public void galleryPagesShowTheAdBanner() {
        GalleryActivity activity = startGallery();
        View ad = shownPage(activity).getView().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad", ((TextView) ad).getText().toString());
    }

    @Test
    public void tappingAnImageOpensSingleAtIt() {
        GalleryActivity activity = startGallery();
        BaseFragment home = shownPage(activity);
        // Builds row 0 with no view to reuse; slot 1 is the second image.
        View row = home.getList().getAdapter().getView(0, null, home.getList());
        row.findViewWithTag("gallery_image_1").performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Single.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals(Single.Type.Gallery, intent.getSerializableExtra("type"));
        List<Image> images = (List<Image>) intent.getSerializableExtra("images");
        // The whole loaded list travels in the intent, not only the tapped image.
        assertEquals(ids(home.getImages()), ids(images));
    }

    /**
     * Builds {"data":[{"id":"a"},...]}: a comma goes before each object unless the text still ends
     * in '[', so page() with no ids gives {"data":[]}.
     */
    private static String page(String... ids) {
        StringBuilder out = new StringBuilder("{\"data\":[");
        for (String id : ids)
            out.append(out.charAt(out.length() - 1) == '[' ? "" : ",").append("{\"id\":\"").append(id).append("\"}");
        return out.append("]}").toString();
    }

    @Test
    public void rowsHoldFourImagesAndALoaderRowFollowsUntilAnEmptyPage() throws Exception {
        // A bare FragmentActivity hosts the fragment, so onResult is driven without any gallery
        // loading.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImgurFragment page = new ImgurFragment();
        // commitNow attaches the fragment at once, so getList works on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListAdapter rows = page.getList().getAdapter();
        assertEquals("no rows, no loader row", 0, rows.getCount());

        // Ten images make rows of 4, 4 and 2, plus the loader row: 4 items, with row 2 holding 2.
        page.onResult(new JSONObject(page("a", "b", "c", "d", "e", "f", "g", "h", "i", "j")), null);
        assertEquals("three rows and the loader row", 4, rows.getCount());
        assertEquals(2, ((GalleryRow) rows.getItem(2)).size());

        // k, l, l after ten images gives 12, not 13: the repeated id is dropped, so three full
        // rows plus the loader row still make 4.
        page.onResult(new JSONObject(page("k", "l", "l")), null);
        assertEquals("twelve images: no empty fourth row", 4, rows.getCount());
        assertEquals(4, ((GalleryRow) rows.getItem(2)).size());

        // With an empty page the loader row is removed, leaving the three image rows.
        page.onResult(new JSONObject(page()), null);
        assertEquals("an empty page ends paging", 3, rows.getCount());
    }
}
