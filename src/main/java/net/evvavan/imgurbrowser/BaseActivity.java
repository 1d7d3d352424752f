/*
 * Sets up the shared parts of every activity: the layout's toolbar becomes the action bar, and a
 * drawer at the start edge can be toggled from that toolbar.
 */
package net.evvavan.imgurbrowser;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of every activity: the toolbar of the layout as action bar and, in GalleryActivity, the
 * navigation drawer.
 */
public class BaseActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;

    /**
     * Call this after setContentView, because it looks the toolbar up in the inflated layout.
     * setupNavigationDrawer hands mToolbar to its toggle, so call this one first.
     */
    protected void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }

    public void setTitle(String title) {
        super.setTitle(title);
    }

    protected void setupNavigationDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Passes 0 for both the open and the close description resources. syncState then draws the
        // toggle icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, 0, 0);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }

    protected boolean isDrawerOpen() {
        // An activity that never called setupNavigationDrawer counts as having a closed drawer, so
        // callers need not know whether a drawer exists.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    protected void closeDrawer() {
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(GravityCompat.START);
    }
}
