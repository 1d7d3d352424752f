/*
 * Builds and drives the side menu as an expandable list with three groups: the account group
 * (Login header or user header), the Imgur sections and the saved subreddits. init() fills the
 * adapter and subscribes to the EventBus, and login, user and refresh events rebuild the whole
 * list through reloadAdapter(). Clicks become NavigationEvent posts that carry the entry's
 * NavigationData. Each group's expanded state is kept in the default SharedPreferences by group
 * index.
 */
package net.evvavan.imgurbrowser.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import de.greenrobot.event.EventBus;

import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.account.login.LoginManager;
import net.evvavan.imgurbrowser.events.LoginEvent;
import net.evvavan.imgurbrowser.events.NavigationDrawerRefreshEvent;
import net.evvavan.imgurbrowser.events.NavigationEvent;
import net.evvavan.imgurbrowser.events.UserEvent;
import net.evvavan.imgurbrowser.models.UserProfile;
import net.evvavan.imgurbrowser.subreddits.AddSubredditDialog;
import net.evvavan.imgurbrowser.subreddits.Subreddit;
import net.evvavan.imgurbrowser.subreddits.SubredditsManager;

/**
 * Main navigation for the modes
 */
public class NavigationDrawer extends ExpandableListView implements
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {
    /**
     * Rebuilt from scratch by reloadAdapter(); group positions 0, 1 and 2 are the account, Imgur
     * and subreddit groups.
     */
    private NavigationExpandableAdapter mAdapter;
    /**
     * Profile from the last UserEvent. It is null until one arrives, and until then the account
     * group shows only the username.
     */
    private UserProfile mUser;

    public NavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavigationDrawer(Context context) {
        super(context);
        init();
    }

    private void init() {
        mAdapter = new NavigationExpandableAdapter(getContext());
        setAdapter(mAdapter);
        reloadAdapter();
        setOnChildClickListener(this);
        setOnGroupClickListener(this);
        setOnGroupExpandListener(this);
        setOnGroupCollapseListener(this);
        EventBus.getDefault().register(this);
    }

    /**
     * The drawer leaves the window with its activity, and with it the bus that init() joined.
     */
    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    private void reloadAdapter() {
        LoginManager manager = null;
        // In the layout editor (isInEditMode) the managers are not created, so the preview shows
        // the Login header, the Imgur group and an empty subreddit group.
        if (!isInEditMode()) {
            manager = new LoginManager(getContext());
        }

        // Clearing first keeps repeated reloads from stacking duplicate groups. Each addChild
        // below follows the addGroup it is listed under, so the call order sets the structure.
        mAdapter.clear();

        // this is the user section
        if (manager != null && manager.isLoggedIn()) {
            if (mUser != null) {// we have the user loaded show the details
                mAdapter.addGroup(new UserHeader(mUser));
            } else { // we have to load it yet, show the username
                mAdapter.addGroup(addHeader(manager.getUser().getUsername()));
            }

            mAdapter.addChild(addRow("Images", NavigationItem.SECTION.images));
            mAdapter.addChild(addRow("Albums", NavigationItem.SECTION.albums));
            mAdapter.addChild(addRow("Favourites", NavigationItem.SECTION.favs));

        } else {
            // user not logged in
            mAdapter.addGroup(addHeader("Login"));
        }

        mAdapter.addGroup(addHeader("Imgur"));
        mAdapter.addChild(addRow("Home", NavigationItem.SECTION.home));
        mAdapter.addChild(addRow("Memes", NavigationItem.SECTION.memes));
        mAdapter.addChild(addRow("Random", NavigationItem.SECTION.random));
        mAdapter.addChild(addRow("Search", NavigationItem.SECTION.search));

        // When a subreddit is added through this header's dialog, the callback posts a
        // NavigationEvent carrying that subreddit with section subreddit.
        mAdapter.addGroup(new SubredditHeader(new NavigationData("Subreddits"),
                new AddSubredditDialog.SubredditCallback() {
                    @Override
                    public void newSubreddit(Subreddit subreddit) {
                        EventBus.getDefault().post(new NavigationEvent(new NavigationData(subreddit)));
                    }
                }));

        if (!isInEditMode()) {

            SubredditsManager subredditsManager = new SubredditsManager(getContext());
            for (Subreddit sub : subredditsManager.subreddits) {
                mAdapter.addChild(new BaseViewEntry(R.layout.navigation_row, new NavigationData(sub)));
            }
        }
        mAdapter.notifyDataSetChanged();

        // Restores each group's expanded state saved by onGroupExpand and onGroupCollapse. The
        // keys use the position, so group 0 reads navigation_expanded_0 whether it is the Login
        // header or the user header.
        if (shouldExpandGroup(0)) {
            expandGroup(0);
        }
        if (shouldExpandGroup(1)) {
            expandGroup(1);
        }
        if (shouldExpandGroup(2)) {
            expandGroup(2);
        }
    }

    private BaseViewEntry addHeader(String title) {
        return new BaseViewEntry(R.layout.navigation_row_header, new NavigationData(title));
    }

    private BaseViewEntry addRow(String title, NavigationItem.SECTION section) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putSerializable("section", section);

        return new BaseViewEntry(R.layout.navigation_row, new NavigationData(title, section));
    }

    public BaseViewEntry getChild(int groupPos, int childPos) {
        return mAdapter.getChild(groupPos, childPos);
    }

    public BaseViewEntry getGroup(int position) {
        return mAdapter.getGroup(position);
    }

    /**
     * EventBus delivers events to these onEvent methods by parameter type once init() has
     * registered the drawer.
     */
    public void onEvent(LoginEvent event) {
        reloadAdapter();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reload the adapter when something changes in the subreddits
     */
    public void onEvent(NavigationDrawerRefreshEvent event) {
        reloadAdapter();
        mAdapter.notifyDataSetChanged();
    }

    public void onEvent(UserEvent event) {
        // Keeping the profile lets reloadAdapter() swap the username header for a UserHeader.
        // While logged out it stays stored but is not read.
        mUser = event.getProfile();
        reloadAdapter();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // The parent is this drawer, since init() registered the drawer as its own child-click
        // listener.
        BaseViewEntry entry = ((NavigationDrawer) parent).getChild(groupPosition, childPosition);
        EventBus.getDefault().post(new NavigationEvent(entry.getData()));
        return true;
    }

    /**
     * Returning false keeps the default expand and collapse behaviour. When logged out, group 0 is
     * the Login header, so tapping it also posts a login NavigationEvent with a null title.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // first group and not logged in
        if (groupPosition == 0 && !(new LoginManager(getContext()).isLoggedIn())) {
            EventBus.getDefault().post(new NavigationEvent(new NavigationData(null, NavigationItem.SECTION.login)));
        }
        return false;
    }

    /**
     * A group that was never expanded or collapsed has no stored key and defaults to collapsed.
     */
    private boolean shouldExpandGroup(int groupPos) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPref.getBoolean("navigation_expanded_" + groupPos, false);
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        // apply() writes to disk in the background, so expand and collapse taps do not block the
        // UI thread.
        editor.putBoolean("navigation_expanded_" + groupPosition, false);
        editor.apply();
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("navigation_expanded_" + groupPosition, true);
        editor.apply();
    }
}
