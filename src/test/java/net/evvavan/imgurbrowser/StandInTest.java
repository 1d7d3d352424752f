package net.evvavan.imgurbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import net.evvavan.imgurbrowser.account.login.LoginManager;
import net.evvavan.imgurbrowser.gallery.BaseFragment;
import net.evvavan.imgurbrowser.gallery.GalleryActivity;
import net.evvavan.imgurbrowser.gallery.fragments.SubredditFragment;
import net.evvavan.imgurbrowser.gallery.fragments.imgur.HomeFragment;
import net.evvavan.imgurbrowser.gallery.fragments.imgur.MemesFragment;
import net.evvavan.imgurbrowser.gallery.fragments.imgur.SearchFragment;
import net.evvavan.imgurbrowser.models.Image;
import net.evvavan.imgurbrowser.navigation.NavigationDrawer;
import net.evvavan.imgurbrowser.settings.SettingsActivity;
import net.evvavan.imgurbrowser.settings.SettingsFragment;
import net.evvavan.imgurbrowser.single.Single;

import standin.ImgurApiStandIn;

/**
 * Base of the tests: the Imgur API stand-in, started once per sandbox with pages of six and the
 * seed's state before each test, and the app pointed at it before its classes load.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected static final ImgurApiStandIn API;

    static {
        try {
            API = new ImgurApiStandIn(0, new File("stubs/imgur-seed.json"), 6);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("imgur.api", API.apiRoot());
        System.setProperty("imgur.oauth", API.oauthRoot());
    }

    @Before
    public void resetState() throws Exception {
        API.reset();
        // EventBus and Picasso keep static singletons across the tests of one sandbox
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(Picasso.class, "singleton", null);
        // The galleries' sort choices are static too
        for (Class<?> page : new Class<?>[] {HomeFragment.class, MemesFragment.class, SearchFragment.class, SubredditFragment.class})
            setStatic(page, "Sort", null);
        // Thumbnails live on i.imgur.com, which no test reaches: every load fails to the placeholder
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                throw new IOException("No network in tests: " + uri);
            }

            @Override
            public void shutdown() {
            }
        }).build());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, as the app's requests come back */
    protected static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting for the app; requests " + API.requests);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until the stand-in has received n requests and their answers have been handled */
    protected static void awaitRequests(int n) {
        await(() -> API.requests.size() >= n);
        idleLoopers();
    }

    protected static void idleLoopers() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    protected static List<String> ids(List<Image> images) {
        List<String> ids = new ArrayList<String>();
        for (Image image : images)
            ids.add(image.id);
        return ids;
    }

    /** The titles of a drawer group's rows */
    protected static List<String> drawerRows(GalleryActivity activity, int group) {
        NavigationDrawer drawer = (NavigationDrawer) activity.findViewById(R.id.navigation_drawer);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < drawer.getExpandableListAdapter().getChildrenCount(group); i++)
            rows.add(drawer.getChild(group, i).getData().getTitle());
        return rows;
    }

    /** The last request the stand-in received */
    protected static String lastRequest() {
        return API.requests.get(API.requests.size() - 1);
    }

    /** Stores the seed's user as a finished sign-in does */
    protected static void signIn() {
        new LoginManager(RuntimeEnvironment.getApplication()).makeUserFromURL(Uri.parse(
                "?access_token=seed-access-token&refresh_token=seed-refresh-token&account_username=evva"));
    }

    protected static GalleryActivity startGallery() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        idleLoopers();
        return activity;
    }

    /** The gallery page shown, once it has loaded the pages that its list asks for */
    protected static BaseFragment shownPage(GalleryActivity activity) {
        idleLoopers();
        BaseFragment page = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        await(() -> page.getImages().size() > 0 && !page.getConnection().loading);
        return page;
    }

    /** Answers the login dialog's page with what the sign-in stand-in redirects to */
    protected static void signInThroughTheDialog() throws Exception {
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        HttpURLConnection auth = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        auth.setInstanceFollowRedirects(false);
        assertEquals(302, auth.getResponseCode());
        shadowOf(web).getWebViewClient().onPageStarted(web, auth.getHeaderField("Location"), null);
        idleLoopers();
    }

    protected static Single startSingle(Intent intent) {
        Single single = Robolectric.buildActivity(Single.class, intent).setup().get();
        idleLoopers();
        return single;
    }

    /** Single as Home starts it when the image at that position is tapped */
    protected static Single openSingleFromHome(int position) {
        GalleryActivity gallery = startGallery();
        BaseFragment home = shownPage(gallery);
        View row = home.getList().getAdapter().getView(position / 4, null, home.getList());
        row.findViewWithTag("gallery_image_" + position % 4).performClick();
        return startSingle(shadowOf(gallery).getNextStartedActivity());
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps an item of the latest list dialog */
    protected static void chooseItem(int which) {
        shadowOf(latestDialog()).clickOnItem(which);
        idleLoopers();
    }

    protected static SettingsFragment startSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idleLoopers();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the preference with that key, or else that title, in the settings list */
    protected static void clickPreference(SettingsFragment settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && (key.equals(((Preference) item).getKey())
                    || key.equals(String.valueOf(((Preference) item).getTitle())))) {
                list.performItemClick(null, i, i);
                idleLoopers();
                return;
            }
        }
        fail("No preference " + key);
    }

    /** Taps a row of the navigation drawer, as a finger on the expanded group does */
    protected static void tapDrawerRow(GalleryActivity activity, int group, int child) {
        NavigationDrawer drawer = (NavigationDrawer) activity.findViewById(R.id.navigation_drawer);
        drawer.expandGroup(group);
        int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        drawer.performItemClick(null, flat, 0);
        idleLoopers();
    }
}
