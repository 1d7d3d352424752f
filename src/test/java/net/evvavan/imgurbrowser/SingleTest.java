package net.evvavan.imgurbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import net.evvavan.imgurbrowser.account.login.LoginManager;
import net.evvavan.imgurbrowser.comments.CommentsActivity;
import net.evvavan.imgurbrowser.gallery.fragments.AlbumFragment;
import net.evvavan.imgurbrowser.misc.VoteView;
import net.evvavan.imgurbrowser.models.Image;
import net.evvavan.imgurbrowser.single.ImageFragment;
import net.evvavan.imgurbrowser.single.InfoView;
import net.evvavan.imgurbrowser.single.Single;
import net.evvavan.imgurbrowser.single.VideoImageFragment;

/** Single: the pager of images, videos and albums, its menu, votes on images and opening a link */
public class SingleTest extends StandInTest {

    /**
     * Finds the page by the tag that the support FragmentPagerAdapter gives each page, for example
     * "android:switcher:<pager id>:3" for position 3. Only pages the pager has already created are
     * found; any other position gives null.
     */
    private static Fragment page(Single single, int position) {
        ViewPager pager = (ViewPager) single.findViewById(R.id.pager);
        return single.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    private static void swipeTo(Single single, int position) {
        ((ViewPager) single.findViewById(R.id.pager)).setCurrentItem(position);
        // setCurrentItem posts part of its work to the main looper. Idling runs that work, so the
        // shown page and the toolbar title have changed before the caller asserts on them.
        idleLoopers();
    }

    private static int descriptionButton(Single single) {
        // Returns a View visibility constant such as View.VISIBLE or View.GONE, not a boolean.
        return single.findViewById(R.id.descript_bot).getVisibility();
    }

    private static Menu menu(Single single) {
        // invalidateOptionsMenu only schedules a rebuild. Idling runs it, so the returned menu
        // reflects the current entry and the current sign-in.
        single.invalidateOptionsMenu();
        idleLoopers();
        return ((Toolbar) single.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void pagerShowsEachEntryInItsKindOfPage() {
        // The preference is written before Single starts, so the video page reads it when it
        // prepares. The looping assertion below depends on it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("betaPlayerLoop", true).commit();
        // Home's seed order puts hot0002 at position 2 and album alb0001 at 3. The helper taps row
        // 2/4 = 0, tile gallery_image_2, and pager positions follow the same list.
        Single single = openSingleFromHome(2);
        assertEquals("Mountain lake at dawn", title(single));
        assertEquals(View.VISIBLE, descriptionButton(single));
        assertTrue(page(single, 2) instanceof ImageFragment);

        swipeTo(single, 3);
        assertEquals("Road trip across the desert", title(single));
        assertEquals("an album's description shows in its list, not on the button", View.GONE, descriptionButton(single));
        AlbumFragment album = (AlbumFragment) page(single, 3);
        // The album's images are fetched only after its page is created, so the test waits for the
        // three of them.
        await(() -> album.getImages().size() == 3);
        assertTrue(API.requests.contains("GET /3/album/alb0001/images.json"));

        swipeTo(single, 6);
        assertEquals("Kitten meets mirror", title(single));
        VideoView video = (VideoView) page(single, 6).getView().findViewById(R.id.video_view);
        MediaPlayer player = new MediaPlayer();
        // Robolectric never prepares media by itself. Calling the page's registered listener by
        // hand, with a fresh MediaPlayer, shows what the page sets on preparation: looping from
        // the preference above, then start.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertTrue(page(single, 6) instanceof VideoImageFragment);

        // An image of the album opens in a Single of type Album
        View row = album.getList().getAdapter().getView(0, null, album.getList());
        // Tile tags count from 0 within a row, so this is the album's second image.
        row.findViewWithTag("gallery_image_1").performClick();
        Intent intent = shadowOf(single).getNextStartedActivity();
        assertEquals(Single.Type.Album, intent.getSerializableExtra("type"));
        assertEquals("Day three: canyon", title(startSingle(intent)));
    }

    /**
     * The title falls back in order: the entry's own title, then the album extra's title, then
     * "Imgur".
     */
    @Test
    public void titleFallsBackToTheAlbumThenImgur() {
        Image album = new Image();
        album.title = "Holiday pictures";
        Image untitled = new Image();
        untitled.id = "evv0002";
        // The text "null" counts as no title here, like the empty string further down.
        untitled.title = "null";
        untitled.link = "https://i.imgur.com/evv0002.jpg";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Single.class);
        intent.putExtra("images", new ArrayList<Image>(Arrays.asList(untitled)));
        intent.putExtra("type", Single.Type.Album);
        intent.putExtra("album", album);
        assertEquals("Holiday pictures", title(startSingle(intent)));
        // Without the album extra and with an empty title, the last fallback, "Imgur", is used.
        intent.removeExtra("album");
        untitled.title = "";
        intent.putExtra("images", new ArrayList<Image>(Arrays.asList(untitled)));
        assertEquals("Imgur", title(startSingle(intent)));
    }

    @Test
    public void menuItemsDoWhatTheySay() {
        // A signed-out user viewing hot0002.
        Single single = openSingleFromHome(2);
        Image entry = single.getCurrentEntry();
        Menu loggedOut = menu(single);
        assertFalse(loggedOut.findItem(R.id.menu_favourite).isVisible());
        assertFalse(loggedOut.findItem(R.id.menu_unfavourite).isVisible());

        shadowOf(single).clickMenuItem(R.id.menu_share_image);
        Intent share = shadowOf(single).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing sends the imgur.com page address rather than the entry's direct link, which is
        // what copying uses.
        assertEquals("http://imgur.com/hot0002", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(single).clickMenuItem(R.id.menu_copy_url);
        ClipboardManager clipboard = (ClipboardManager) single.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(entry.link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(entry.link + " copied to clipboard", ShadowToast.getTextOfLatestToast());

        shadowOf(single).clickMenuItem(R.id.menu_open_imgur);
        Intent browser = shadowOf(single).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://imgur.com/hot0002"), browser.getData());

        shadowOf(single).clickMenuItem(R.id.menu_view_description);
        assertEquals("Taken on a morning hike.", shadowOf(latestDialog()).getMessage().toString());

        shadowOf(single).clickMenuItem(R.id.menu_view_comments);
        Intent comments = shadowOf(single).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("hot0002", ((Image) comments.getSerializableExtra("entry")).id);

        shadowOf(single).clickMenuItem(R.id.menu_reload);
        // Reload keeps the pager on the same entry instead of returning to position 0.
        assertEquals(2, ((ViewPager) single.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Mountain lake at dawn", title(single));

        shadowOf(single).clickMenuItem(R.id.menu_save_image);
        assertEquals("Pro feature", shadowOf(latestDialog()).getTitle().toString());
        // Saving only shows the "Pro feature" dialog; the shadow DownloadManager has received no
        // request.
        assertEquals("nothing downloaded", 0, shadowOf((DownloadManager) single.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        shadowOf(single).clickMenuItem(R.id.menu_view_info);
        View info = shadowOf(latestDialog()).getView();
        assertEquals("1170 points, 20000 views", ((TextView) info.findViewById(R.id.points_text)).getText().toString());
        assertEquals("1200 likes, 30 dislikes", ((TextView) info.findViewById(R.id.likes_text)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.submitted_text)).getText().toString().startsWith("Submitted at "));
        // The bar shows likes as a share of all votes, cut down to a whole number: 1200 * 100 /
        // 1230 = 97.56, which becomes 97.
        assertEquals(97, ((ProgressBar) info.findViewById(R.id.progressBar1)).getProgress());
    }

    @Test
    public void menuShowsItemsByTypeEntryAndLogin() {
        signIn();
        Single single = openSingleFromHome(3);
        Menu menu = menu(single);
        assertTrue(menu.findItem(R.id.menu_view_comments).isVisible());
        assertTrue(menu.findItem(R.id.menu_view_info).isVisible());
        assertFalse("no saving an album", menu.findItem(R.id.menu_save_image).isVisible());
        // The album has no deletehash, so Delete stays hidden.
        assertFalse("no deletehash", menu.findItem(R.id.menu_delete).isVisible());
        assertTrue(menu.findItem(R.id.menu_view_description).isVisible());
        assertTrue(menu.findItem(R.id.menu_favourite).isVisible());
        assertFalse(menu.findItem(R.id.menu_unfavourite).isVisible());

        Image plain = new Image();
        plain.id = "new1";
        plain.title = "Uploaded";
        plain.description = "null";
        plain.deletehash = "delnew1";
        plain.favorite = true;
        plain.link = "https://i.imgur.com/new1.jpg";
        // An intent that carries only the images extra, with no type. In this case comments and
        // info hide and saving shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Single.class);
        intent.putExtra("images", new ArrayList<Image>(Arrays.asList(plain)));
        menu = menu(startSingle(intent));
        assertFalse(menu.findItem(R.id.menu_view_comments).isVisible());
        assertFalse(menu.findItem(R.id.menu_view_info).isVisible());
        assertTrue(menu.findItem(R.id.menu_save_image).isVisible());
        assertTrue(menu.findItem(R.id.menu_delete).isVisible());
        // The description "null" counts as none, so its item hides.
        assertFalse(menu.findItem(R.id.menu_view_description).isVisible());
        assertFalse(menu.findItem(R.id.menu_favourite).isVisible());
        // favorite = true on the entry picks Unfavourite over Favourite.
        assertTrue("a favourite", menu.findItem(R.id.menu_unfavourite).isVisible());
    }

    @Test
    public void favouriteTogglesOnTheStandInAndTheMenuFollows() {
        signIn();
        Single single = openSingleFromHome(2);
        // In the seed, hot0002 is already a favourite of the signed-in user.
        assertTrue(single.getCurrentEntry().isFavorite());
        shadowOf(single).clickMenuItem(R.id.menu_unfavourite);
        await(() -> API.requests.contains("POST /3/image/hot0002/favorite"));
        assertFalse(single.getCurrentEntry().isFavorite());
        assertTrue(menu(single).findItem(R.id.menu_favourite).isVisible());

        // Clearing the log lets the album toggle be checked on its own request, which goes to the
        // album endpoint rather than the image one.
        API.requests.clear();
        swipeTo(single, 3);
        shadowOf(single).clickMenuItem(R.id.menu_unfavourite);
        await(() -> API.requests.contains("POST /3/album/alb0001/favorite"));
    }

    private static VoteView openInfoVotes(Single single) {
        // Each call opens a new info dialog, so its arrows show the vote stored on the entry at
        // that moment.
        shadowOf(single).clickMenuItem(R.id.menu_view_info);
        return (VoteView) shadowOf(latestDialog()).getView().findViewById(R.id.vote_view);
    }

    private static void vote(VoteView votes, int arrow, String request) {
        // The count is taken before the tap, so the wait below needs a new request. It also needs
        // the arrow to be visible again, since the arrow hides while its vote is on its way.
        int sent = API.requests.size();
        votes.findViewById(arrow).performClick();
        await(() -> API.requests.size() > sent && votes.findViewById(arrow).getVisibility() == View.VISIBLE);
        assertEquals(request, lastRequest());
    }

    private static String tag(VoteView votes, int arrow) {
        // An arrow's state is kept in its view tag: "up" or "down" when idle, "up_active" or
        // "down_active" when it holds the vote.
        return votes.findViewById(arrow).getTag().toString();
    }

    @Test
    public void votingOnAnImageTogglesItsArrowAndKeepsTheVote() {
        signIn();
        // Position 1 in Home's seed order is hot0005.
        Single single = openSingleFromHome(1);
        VoteView votes = openInfoVotes(single);
        vote(votes, R.id.vote_up, "POST /3/gallery/hot0005/vote/up");
        assertEquals("up_active", tag(votes, R.id.vote_up));
        assertEquals("up", single.getCurrentEntry().vote);
        // A second up vote sends the same request but clears the vote. The arrow returns to "up"
        // and the entry's vote becomes the empty string.
        vote(votes, R.id.vote_up, "POST /3/gallery/hot0005/vote/up");
        assertEquals("up", tag(votes, R.id.vote_up));
        assertEquals("", single.getCurrentEntry().vote);

        vote(votes, R.id.vote_down, "POST /3/gallery/hot0005/vote/down");
        // A newly opened dialog reads the stored "down" vote.
        assertEquals("the next opening shows the vote", "down_active", tag(openInfoVotes(single), R.id.vote_down));
    }

    @Test
    public void switchingTheVoteMovesTheActiveArrow() {
        signIn();
        Single single = openSingleFromHome(1);
        VoteView votes = openInfoVotes(single);
        vote(votes, R.id.vote_up, "POST /3/gallery/hot0005/vote/up");
        vote(votes, R.id.vote_down, "POST /3/gallery/hot0005/vote/down");
        assertEquals("down_active", tag(votes, R.id.vote_down));
        vote(votes, R.id.vote_up, "POST /3/gallery/hot0005/vote/up");
        assertEquals("up_active", tag(votes, R.id.vote_up));
        // Switching the vote also turns the other arrow off.
        assertEquals("down", tag(votes, R.id.vote_down));
        assertEquals("up", single.getCurrentEntry().vote);

        // A tap on the other arrow while a vote is on its way is not lost half-way
        votes.findViewById(R.id.vote_down).performClick();
        votes.findViewById(R.id.vote_up).performClick();
        // Waits until neither arrow is hidden, which means both taps have settled.
        await(() -> votes.findViewById(R.id.vote_down).getVisibility() == View.VISIBLE
                && votes.findViewById(R.id.vote_up).getVisibility() == View.VISIBLE);
        assertEquals("down_active", tag(votes, R.id.vote_down));
    }

    @Test
    public void aVoteWhoseTokenCannotBeRenewedShowsItsArrowAgain() {
        new LoginManager(RuntimeEnvironment.getApplication()).makeUserFromURL(Uri.parse(
                "?access_token=seed-access-token&refresh_token=revoked&account_username=evva"));
        Single single = openSingleFromHome(1);
        // The token is expired after Single has opened, so only the vote runs into it.
        API.expireToken("seed-access-token");
        VoteView votes = openInfoVotes(single);
        // The vote's call fails on the expired token, and the renewal attempt at /oauth2/token is
        // the last request sent.
        vote(votes, R.id.vote_up, "POST /oauth2/token");
        // The failed vote leaves the arrow visible and not active.
        assertEquals("up", tag(votes, R.id.vote_up));
    }

    @Test
    public void theUpVoteBarIsEmptyWithoutVotes() {
        Single single = openSingleFromHome(2);
        Image unvoted = new Image();
        // Only datetime is set, so the entry has no likes or dislikes.
        unvoted.datetime = "1400000000";
        new InfoView(single, unvoted).show();
        // With no votes at all, the bar reads 0 instead of a share of zero votes.
        assertEquals(0, ((ProgressBar) shadowOf(latestDialog()).getView().findViewById(R.id.progressBar1)).getProgress());
    }

    @Test
    public void aLinkFromABrowserShowsThatImage() {
        // The id comes from the file name in the link: hot0005.jpg gives hot0005. The browser
        // extra mirrors what Chrome adds.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://i.imgur.com/hot0005.jpg"));
        intent.putExtra("com.android.browser.application_id", "com.android.chrome");
        Single single = startSingle(intent);
        assertEquals("hot0005", single.getCurrentEntry().id);
        assertEquals("https://i.imgur.com/hot0005.jpg", single.getCurrentEntry().link);
        // A link alone carries no title, so the "Imgur" fallback shows.
        assertEquals("Imgur", title(single));
        assertTrue(page(single, 0) instanceof ImageFragment);

        single = startSingle(new Intent(Intent.ACTION_VIEW, Uri.parse("http://i.imgur.com/hot0002.jpg")));
        assertEquals("without extras", "hot0002", single.getCurrentEntry().id);
        // The images extra is a String rather than a list, so Single finishes during create
        // without being shown.
        Intent wrong = new Intent().putExtra("images", "hot0002");
        assertTrue(Robolectric.buildActivity(Single.class, wrong).create().get().isFinishing());
    }
}
