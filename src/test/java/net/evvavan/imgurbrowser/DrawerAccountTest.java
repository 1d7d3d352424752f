/*
 * Exercises GalleryActivity's navigation drawer and the account flow under Robolectric. Group 0 is
 * the login or user header with the profile rows, group 1 holds the gallery pages, and group 2
 * holds the subreddits, whose header opens the add dialog. Tests tap headers and rows, step the
 * drawer's animation by hand, and then check titles, user.json and the recorded API.requests. The
 * last tests call PageFetcher directly with a Heard callback. They show how a refused token is
 * refreshed, dropped and retried once, or turned into a login dialog, and which stored fields
 * LoginManager needs to count as logged in.
 */
package net.evvavan.imgurbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import net.evvavan.imgurbrowser.account.login.LoginManager;
import net.evvavan.imgurbrowser.gallery.BaseFragment;
import net.evvavan.imgurbrowser.gallery.GalleryActivity;
import net.evvavan.imgurbrowser.misc.PageCallback;
import net.evvavan.imgurbrowser.misc.PageFetcher;
import net.evvavan.imgurbrowser.misc.Request;
import net.evvavan.imgurbrowser.models.Image;
import net.evvavan.imgurbrowser.navigation.NavigationDrawer;
import net.evvavan.imgurbrowser.navigation.UserHeader;
import net.evvavan.imgurbrowser.util.URLS;

/** The navigation drawer, adding a subreddit, login, logout, the profile lists and expired tokens */
public class DrawerAccountTest extends StandInTest {

    private static NavigationDrawer drawer(GalleryActivity activity) {
        return (NavigationDrawer) activity.findViewById(R.id.navigation_drawer);
    }

    private static void tapGroup(GalleryActivity activity, int group) {
        NavigationDrawer drawer = drawer(activity);
        // Converts the group index to its flat list position, so the click takes the list's normal
        // path: it toggles expansion or runs the header's own action, such as opening the login
        // dialog for group 0.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        idleLoopers();
    }

    /** Steps the drawer's animation, which never settles by itself under Robolectric */
    private static DrawerLayout settle(GalleryActivity activity) {
        DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Forty steps of 50 ms give the drawer two seconds of simulated time. computeScroll moves
        // its settle animation forward on each step.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            layout.computeScroll();
        }
        return layout;
    }

    private static void back(GalleryActivity activity) {
        // Sends only the key-down event of the back key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleLoopers();
    }

    @Test
    public void aRowOpensItsPageAndClosesTheDrawer() {
        GalleryActivity activity = startGallery();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        assertTrue(settle(activity).isDrawerOpen(GravityCompat.START));
        // Row 1 of group 1 is the Memes page. The tap has to switch the page and also close the
        // drawer.
        tapDrawerRow(activity, 1, 1);
        assertFalse(settle(activity).isDrawerOpen(GravityCompat.START));
        shownPage(activity);
        assertEquals("Gallery Memes", title(activity));
    }

    @Test
    public void expandedGroupsAreRememberedAcrossRestarts() {
        GalleryActivity activity = startGallery();
        assertFalse(drawer(activity).isGroupExpanded(1));
        // Group 1 is tapped once and stays expanded, while group 2 is tapped twice and ends
        // collapsed. A freshly started activity has to restore both states.
        tapGroup(activity, 1);
        tapGroup(activity, 2);
        tapGroup(activity, 2);
        NavigationDrawer restarted = drawer(startGallery());
        assertTrue(restarted.isGroupExpanded(1));
        assertFalse(restarted.isGroupExpanded(2));
    }

    @Test
    public void backClosesTheDrawerThenOpensTheDefaultPageThenAsksBeforeQuitting() {
        GalleryActivity activity = startGallery();
        tapDrawerRow(activity, 1, 1);
        shownPage(activity);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        settle(activity);

        // The first back only closes the drawer and keeps Memes. The second back returns to the
        // default Home page without finishing. The third asks before quitting.
        back(activity);
        assertFalse(settle(activity).isDrawerOpen(GravityCompat.START));
        assertEquals("Gallery Memes", title(activity));

        back(activity);
        shownPage(activity);
        assertEquals("Gallery Home", title(activity));
        assertFalse(activity.isFinishing());

        back(activity);
        assertEquals(activity.getString(R.string.really_quit), shadowOf(latestDialog()).getMessage().toString());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleLoopers();
        assertTrue(activity.isFinishing());
    }

    /** Fills and confirms the add dialog that the Subreddits header's button opens */
    private static void addSubreddit(GalleryActivity activity, String url, String name, boolean keep, boolean isDefault) {
        // Builds the Subreddits header's view through the adapter to reach its overflow button,
        // which opens the add form.
        View header = drawer(activity).getExpandableListAdapter().getGroupView(2, false, null, drawer(activity));
        header.findViewById(R.id.subreddit_overflow).performClick();
        View form = shadowOf(latestDialog()).getView();
        ((EditText) form.findViewById(R.id.subreddit_url_text)).setText(url);
        if (keep) form.findViewById(R.id.keep_box).performClick();
        ((EditText) form.findViewById(R.id.subreddit_name_text)).setText(name);
        ((CheckBox) form.findViewById(R.id.default_box)).setChecked(isDefault);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleLoopers();
    }

    @Test
    public void addingAKeptDefaultSubredditStoresOpensAndStartsWithIt() {
        GalleryActivity activity = startGallery();
        addSubreddit(activity, "gifs", "", true, true);
        shownPage(activity);
        assertEquals("r/gifs Subreddit", title(activity));
        // The bare url gifs gets an r/ prefix, both in the title and in the request, which asks
        // for page 0 sorted by time.
        assertTrue(API.requests.contains("GET /3/gallery/r/gifs/time/0.json"));
        List<String> rows = drawerRows(activity, 2);
        // Keeping the subreddit adds an eighth row to group 2. The empty name falls back to the
        // prefixed url.
        assertEquals(8, rows.size());
        assertEquals("the name defaults to the url", "r/gifs", rows.get(7));

        // Because the subreddit was marked as default, a fresh start opens it first.
        GalleryActivity restarted = startGallery();
        shownPage(restarted);
        assertEquals("r/gifs Subreddit", title(restarted));
    }

    @Test
    public void anUnkeptSubredditOpensWithoutBeingStored() {
        GalleryActivity activity = startGallery();
        addSubreddit(activity, "r/aww", "", false, false);
        shownPage(activity);
        assertEquals("an r/ prefix is kept as it is", "r/aww Subreddit", title(activity));
        // An unkept subreddit leaves group 2 with its seven rows.
        assertEquals(7, drawerRows(activity, 2).size());
    }

    @Test
    public void loginStoresTheUserAndTheDrawerShowsIt() throws Exception {
        GalleryActivity activity = startGallery();
        tapGroup(activity, 0);
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        // The sign-in WebView starts at the OAuth authorize URL, carrying the app's client id.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(API.oauthRoot() + "/authorize?client_id="));
        signInThroughTheDialog();

        assertTrue(new LoginManager(activity).isLoggedIn());
        assertEquals("evva", new LoginManager(activity).getUser().getUsername());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        NavigationDrawer drawer = drawer(activity);
        // Once logged in, group 0 gains the three profile rows.
        assertEquals(Arrays.asList("Images", "Albums", "Favourites"), drawerRows(activity, 0));

        // The header only becomes a UserHeader after the account details arrive, so the test waits
        // for it before reading the name and reputation.
        await(() -> drawer(activity).getGroup(0) instanceof UserHeader);
        View header = drawer.getExpandableListAdapter().getGroupView(0, false, null, drawer);
        assertEquals("evva", ((TextView) header.findViewById(R.id.username_text)).getText().toString());
        assertEquals("42 Reputation", ((TextView) header.findViewById(R.id.rep_text)).getText().toString());
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_logout));
    }

    @Test
    public void startFetchesTheStoredUsersDetails() {
        signIn();
        GalleryActivity activity = startGallery();
        await(() -> drawer(activity).getGroup(0) instanceof UserHeader);
        assertTrue(API.requests.contains("GET /3/account/evva.json"));
    }

    @Test
    public void theLoginHeaderOpensTheDialogOnlyWhenLoggedOut() {
        signIn();
        GalleryActivity activity = startGallery();
        tapGroup(activity, 0);
        // While logged in, tapping the header shows no dialog. After logOut the same tap opens the
        // login WebView.
        assertNull(ShadowDialog.getLatestDialog());
        new LoginManager(activity).logOut();
        tapGroup(activity, 0);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.webView));
        assertTrue("the sign-in page may keep its session", CookieManager.getInstance().acceptCookie());
    }

    @Test
    public void logoutDeletesTheUserAndTheDrawerShowsLogin() {
        signIn();
        GalleryActivity activity = startGallery();
        shadowOf(activity).clickMenuItem(R.id.menu_logout);
        idleLoopers();
        // Logout deletes user.json, turns group 0 back into a Login header with no rows, and
        // removes the logout menu item.
        assertFalse(new File(activity.getFilesDir(), "user.json").exists());
        assertEquals("Login", drawer(activity).getGroup(0).getData().getTitle());
        assertEquals(0, drawer(activity).getExpandableListAdapter().getChildrenCount(0));
        assertNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_logout));
    }

    private static List<Image> profileList(GalleryActivity activity, int row, String request) {
        // Taps a profile row, then waits for that row's request before reading the page the
        // activity shows.
        tapDrawerRow(activity, 0, row);
        await(() -> API.requests.contains(request));
        return shownPage(activity).getImages();
    }

    @Test
    public void profileListsShowTheUsersImagesAlbumsAndFavourites() {
        signIn();
        GalleryActivity activity = startGallery();
        assertEquals(Arrays.asList("usr0003", "evv0001", "evv0002", "evv0003", "hot0009", "usr0006"),
                ids(profileList(activity, 0, "GET /3/account/evva/images/0.json")));
        List<Image> albums = profileList(activity, 1, "GET /3/account/evva/albums/0.json");
        assertEquals(Arrays.asList("alb0003", "alb0004"), ids(albums));
        for (Image album : albums)
            assertTrue(album.is_album);
        assertEquals("User Albums", title(activity));
        // Unlike the images and albums paths, the favourites path has neither a page number nor
        // .json.
        assertEquals(Arrays.asList("hot0002", "alb0002"), ids(profileList(activity, 2, "GET /3/account/evva/favorites")));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestRetried() {
        signIn();
        GalleryActivity activity = startGallery();
        shownPage(activity);
        await(() -> drawer(activity).getGroup(0) instanceof UserHeader);
        // The seed token is now refused, so the favourites list can only return its two images
        // after a token refresh.
        API.expireToken("seed-access-token");
        assertEquals(2, profileList(activity, 2, "GET /3/account/evva/favorites").size());
        BaseFragment favourites = shownPage(activity);
        assertTrue(API.requests.contains("POST /oauth2/token"));
        String token = new LoginManager(activity).getUser().token;
        // The refreshed token replaces the stored one, which the check after the reload compares
        // against.
        assertTrue(token.startsWith("access-"));

        // The new token expires too: the reload is refreshed and retried as the first request was
        API.expireToken(token);
        API.requests.clear();
        shadowOf(activity).clickMenuItem(R.id.menu_reload);
        awaitRequests(3);
        assertEquals(2, shownPage(activity).getImages().size());
        // The requests must come in exactly this order: the refused fetch, the refresh, then the
        // same fetch retried.
        assertEquals(Arrays.asList("GET /3/account/evva/favorites", "POST /oauth2/token", "GET /3/account/evva/favorites"), API.requests);
        assertEquals("the list without pages has no loader row", 1, favourites.getList().getAdapter().getCount());
        assertNotEquals(token, new LoginManager(activity).getUser().token);
    }

    /** A request of the app's kind, whose outcome the test hears */
    private static class Heard implements PageCallback {
        /**
         * Only one of the two fields is set, depending on whether the fetcher reports a result or
         * an error.
         */
        JSONObject result;
        AjaxStatus error;

        @Override
        public void onResult(JSONObject json, AjaxStatus status) {
            result = json;
        }

        @Override
        public void onError(AjaxStatus status) {
            error = status;
        }
    }

    private static Heard fetch(PageFetcher fetcher, boolean forceLogin) {
        Heard heard = new Heard();
        Request req = new Request();
        req.url = URLS.account_details;
        req.args.put("username", "evva");
        // As the tests below show, forceLogin true with no stored refresh token ends in the login
        // dialog. With false, a 403 drops the token and retries once.
        req.forceLogin = forceLogin;
        req.callback = heard;
        fetcher.loadRequest(req);
        return heard;
    }

    @Test
    public void withoutARefreshTokenTheLoginDialogOpensAndTheCallerHearsTheError() throws Exception {
        // The stored user has a token but no refresh_token, so no refresh is possible.
        FileUtils.writeStringToFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "user.json"),
                "{\"token\":\"old\",\"username\":\"evva\"}");
        Heard heard = fetch(new PageFetcher(RuntimeEnvironment.getApplication(), null), true);
        await(() -> heard.error != null);
        // The caller hears the 403 itself, and the login WebView opens as well.
        assertEquals(403, heard.error.getCode());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.webView));
    }

    @Test
    public void a403OnAnotherRequestDropsTheTokenAndRetriesOnce() {
        signIn();
        API.expireToken("seed-access-token");
        PageFetcher fetcher = new PageFetcher(RuntimeEnvironment.getApplication(), null);
        Heard heard = fetch(fetcher, false);
        // The retry goes out with the Client-ID header; an account needs a user, so 403 again
        await(() -> heard.error != null);
        // After the second 403 the user sees a toast, the stored token is cleared, and exactly two
        // requests went out.
        assertEquals("Please try again later.", ShadowToast.getTextOfLatestToast());
        assertNull(new LoginManager(RuntimeEnvironment.getApplication()).getUser().token);
        assertEquals("one retry only", 2, API.requests.size());
        assertEquals(403, heard.error.getCode());
        assertNull(heard.result);

        Heard next = fetch(fetcher, false);
        await(() -> next.error != null);
        // The second fetch again makes two requests, so the single retry is counted per request
        // and not per fetcher.
        assertEquals("the next request keeps its retry", 4, API.requests.size());
    }

    @Test
    public void loggedInNeedsAUsernameAndARefreshToken() throws Exception {
        File user = new File(RuntimeEnvironment.getApplication().getFilesDir(), "user.json");
        // isLoggedIn holds only when both username and refresh_token are stored. A token without a
        // refresh token, or tokens without a username, do not count.
        FileUtils.writeStringToFile(user, "{\"username\":\"evva\",\"refresh_token\":\"r\"}");
        assertTrue(new LoginManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        FileUtils.writeStringToFile(user, "{\"username\":\"evva\",\"token\":\"t\"}");
        assertFalse(new LoginManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        FileUtils.writeStringToFile(user, "{\"token\":\"t\",\"refresh_token\":\"r\"}");
        assertFalse(new LoginManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }
}
