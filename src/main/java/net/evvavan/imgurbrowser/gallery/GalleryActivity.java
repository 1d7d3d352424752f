/*
 * Hosts the gallery screen and decides which gallery fragment fills its container. Drawer choices
 * and the startup default both arrive as a NavigationEvent on the EventBus. The event handler
 * picks a fragment by section, swaps it in, and records the current section. The default section
 * is reloaded from default.json whenever a drawer refresh or new-default event arrives. The back
 * key compares the current section with that default to decide between returning to the default
 * and asking to quit. The activity must be registered on the bus before startDefault posts,
 * because it handles its own navigation events.
 */
package net.evvavan.imgurbrowser.gallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.androidquery.util.AQUtility;
import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import net.evvavan.imgurbrowser.BaseActivity;
import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.account.login.AuthenticationCallback;
import net.evvavan.imgurbrowser.account.login.LoginDialog;
import net.evvavan.imgurbrowser.account.login.LoginManager;
import net.evvavan.imgurbrowser.account.upload.UploadActivity;
import net.evvavan.imgurbrowser.events.LoginEvent;
import net.evvavan.imgurbrowser.events.NavigationDrawerRefreshEvent;
import net.evvavan.imgurbrowser.events.NavigationEvent;
import net.evvavan.imgurbrowser.events.NewDefaultPageEvent;
import net.evvavan.imgurbrowser.gallery.fragments.SubredditFragment;
import net.evvavan.imgurbrowser.gallery.fragments.imgur.HomeFragment;
import net.evvavan.imgurbrowser.gallery.fragments.imgur.MemesFragment;
import net.evvavan.imgurbrowser.gallery.fragments.imgur.RandomFragment;
import net.evvavan.imgurbrowser.gallery.fragments.imgur.SearchFragment;
import net.evvavan.imgurbrowser.gallery.fragments.profile.GenericProfileFragment;
import net.evvavan.imgurbrowser.gallery.fragments.profile.UserAlbumsGalleryFragment;
import net.evvavan.imgurbrowser.navigation.NavigationData;
import net.evvavan.imgurbrowser.navigation.NavigationItem;
import net.evvavan.imgurbrowser.settings.SettingsActivity;
import net.evvavan.imgurbrowser.subreddits.Subreddit;
import net.evvavan.imgurbrowser.subreddits.SubredditsManager;
import net.evvavan.imgurbrowser.util.JSONSaver;
import net.evvavan.imgurbrowser.util.URLS;

/**
 * Main activity. Currently deals only with displaying a gallery of images
 */
public class GalleryActivity extends BaseActivity {
    private NavigationData mCurrentSectionData;
    private NavigationData mDefaultSectionData;
    private BaseFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is set up before anything else in the activity can fail.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_gallery);

        // Trims the AQuery image cache in the background, so startup is not blocked.
        AQUtility.cleanCacheAsync(this);
        setupToolbar();
        setupNavigationDrawer();

        // Must come before startDefault below, because the NavigationEvent posted there is
        // received by this activity's own onEvent; if it were posted earlier, no fragment would be
        // shown.
        EventBus.getDefault().register(this);

        // Navigate to the default section
        startDefault();

        // Get the user details if logged in already
        LoginManager login = new LoginManager(this);
        // User details are requested only when a stored login already exists.
        if (login.isLoggedIn())
            login.getUserDetails();
    }

    @Override
    protected void onDestroy() {
        // Registered in onCreate; a destroyed activity must not take the events of the next one.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void startDefault() {
        // Loads the default first, so the event below never carries a null section.
        updateDefault();
        // Posting the event, rather than setting a fragment directly, sends the default through
        // the same onEvent path as a drawer choice.
        EventBus.getDefault().post(new NavigationEvent(mDefaultSectionData));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for every item handled here; only unknown items fall through to the
        // superclass.
        boolean ret = true;
        Intent intent = new Intent();

        switch (item.getItemId()) {
            case R.id.menu_upload:
                intent.setClass(this, UploadActivity.class);
                startActivityForResult(intent, 0);
                break;

            case R.id.menu_settings:
                intent.setClass(this, SettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.menu_logout:
                logout();
                break;

            case R.id.menu_reload:
                // Sections such as login or search do not set a fragment, so with no fragment yet,
                // reload shows the default section instead.
                if (mFragment != null)
                    mFragment.reload();
                else
                    startDefault();
                break;

            case R.id.menu_sort:
                // Like reload, sorting with no fragment falls back to the default section.
                if (mFragment != null)
                    mFragment.setSort();
                else
                    startDefault();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the logout item is dropped whenever no user is
        // stored; after invalidateOptionsMenu the menu is inflated again, and the item returns
        // once the user logs in.
        LoginManager man = new LoginManager(this);
        if (!man.isLoggedIn())
            menu.removeItem(R.id.menu_logout);

        return true;
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        boolean ret = true;
        // Only the root of the task gets the drawer, default and quit handling; otherwise the
        // superclass handles back normally.
        if (key == KeyEvent.KEYCODE_BACK && this.isTaskRoot()) {
            // The back key works in order: first it closes an open drawer; next, if the current
            // title differs from the default title, it returns to the default; only after that
            // does it ask to quit.
            if (isDrawerOpen())
                closeDrawer();
            else if (mDefaultSectionData != null && mDefaultSectionData.getTitle() != null &&
                    mCurrentSectionData != null && !mDefaultSectionData.getTitle().equals(mCurrentSectionData.getTitle())) {
                // We use this event to reload the last visited subreddit
                // any navigation event is followed by a close of the drawer
                EventBus.getDefault().post(new NavigationEvent(mDefaultSectionData));
            } else {
                // Only the positive button finishes the activity; the negative button just
                // dismisses the dialog.
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.quit)
                        .setMessage(R.string.really_quit)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GalleryActivity.this.finish();
                            }

                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            }
        } else
            ret = super.onKeyDown(key, event);


        return ret;
    }

    /**
     * Load the saved default page, falling back to Home
     */
    private void updateDefault() {
        // Default
        NavigationData def = new NavigationData("Home", NavigationItem.SECTION.home);
        // Reads the NavigationData that was saved as default under default.json.
        JSONSaver<NavigationData> saver = new JSONSaver<NavigationData>(this,
                "default.json",
                new TypeToken<NavigationData>() {
                }.getType()
        );

        NavigationData saved = saver.load();
        // With nothing saved, load returns null and Home stays the default.
        if (saved != null)
            def = saved;

        mDefaultSectionData = def;
        // Marks the data as the default, so the subreddit branch in onEvent does not count a view
        // when the default is restored, for example at startup or by the back key.
        mDefaultSectionData.setFromDefault(true);
    }

    /**
     * Set a new fragment to our UI
     *
     * @param fragment
     */
    private void setFragment(BaseFragment fragment) {
        mFragment = fragment;
        // Replaces whatever fragment the container held; mFragment keeps a reference so the reload
        // and sort menu items can reach it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
    }

    /**
     * Logout the current user and notify the listeners
     */
    private void logout() {
        // Clears the stored login, tells subscribers that the user is logged out, and rebuilds the
        // menu so the logout item is removed.
        new LoginManager(this).logOut();
        EventBus.getDefault().post(new LoginEvent(false));
        invalidateOptionsMenu();
    }

    /**
     * Prompt the user for a search query and launch it
     */
    private void promptUSerSearch() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Seach");

        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The query is passed on as typed, even when it is empty.
                String value = input.getText().toString();
                // The search fragment is shown without changing mCurrentSectionData, which still
                // holds the search section.
                setFragment(SearchFragment.newInstance(value));
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }

    /**
     * Event fired when the drawer changes a subreddit. We must then update
     * the default page to this new subreddit
     *
     * @param event
     */
    public void onEvent(NavigationDrawerRefreshEvent event) {
        // The saved default may have changed, so it is read again from default.json.
        updateDefault();
    }

    /**
     * Event fired when we display a new page that must be updated as default
     *
     * @param event
     */
    public void onEvent(NewDefaultPageEvent event) {
        // Re-reads default.json so that the back key and reload use the new default.
        updateDefault();
    }

    /**
     * Event fired when a navigation drawer request is made
     *
     * @param event
     */
    public void onEvent(NavigationEvent event) {
        // Each section is tested in its own if; the value equals only one constant, so at most one
        // branch runs.
        NavigationItem.SECTION section = event.getData().getSection();

        // Stored before the fragment switch so the back key can compare this title with the
        // default title.
        mCurrentSectionData = event.getData();

        if (section == NavigationItem.SECTION.images) {
            // The last argument is true for the images and submissions lists and false for both
            // favourites lists.
            setFragment(GenericProfileFragment.newInstance(URLS.account_images.url, "User Images", true));
        }

        if (section == NavigationItem.SECTION.albums) {
            setFragment(UserAlbumsGalleryFragment.newInstance());
        }

        if (section == NavigationItem.SECTION.gallery_favs) {
            setFragment(GenericProfileFragment.newInstance(URLS.account_gallery_favs.url, "User Gallery Favorites", false));
        }

        if (section == NavigationItem.SECTION.favs) {
            setFragment(GenericProfileFragment.newInstance(URLS.account_favs.url, "User Favorites", false));
        }

        if (section == NavigationItem.SECTION.submissions) {
            setFragment(GenericProfileFragment.newInstance(URLS.account_submissions.url, "User Submissions", true));
        }

        if (section == NavigationItem.SECTION.login) {
            // Login opens a dialog instead of a fragment; whether it succeeds or fails, the menu
            // is rebuilt so the logout item matches the new state.
            closeDrawer();
            new LoginDialog(this, new AuthenticationCallback() {
                @Override
                public void authenticated() {
                    invalidateOptionsMenu();
                }

                @Override
                public void error() {
                    invalidateOptionsMenu();
                }
            });
        }

        if (section == NavigationItem.SECTION.home) {
            setFragment(HomeFragment.newInstance());
        }

        if (section == NavigationItem.SECTION.memes) {
            setFragment(MemesFragment.newInstance());
        }
        if (section == NavigationItem.SECTION.random) {
            setFragment(RandomFragment.newInstance());
        }
        if (section == NavigationItem.SECTION.search) {
            promptUSerSearch();
        }
        if (section == NavigationItem.SECTION.subreddit) {
            Subreddit sub = event.getData().getSubreddit();
            setFragment(SubredditFragment.newInstance(sub));

            // Views are counted only when a subreddit is picked from the drawer, never when the
            // default is reloaded.
            if (!event.getData().isFromDefault())
                new SubredditsManager(this).increaseViews(sub);
        }


        // Every navigation event ends with the drawer closed, including login, which already
        // closed it.
        closeDrawer();
    }
}
