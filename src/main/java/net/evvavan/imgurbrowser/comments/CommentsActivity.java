/*
 * Hosts a CommentsFragment for one image and adds a menu action that posts a top-level comment.
 * The image comes from the launching intent's extras, or from the saved state after recreation.
 * onSaveInstanceState writes it back under the same "entry" key, so the fragment can be rebuilt
 * with it. When the post request returns a result, the fragment reloads its list.
 */
package net.evvavan.imgurbrowser.comments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.androidquery.callback.AjaxStatus;

import net.evvavan.imgurbrowser.BaseActivity;
import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.misc.PageCallback;
import net.evvavan.imgurbrowser.models.Image;

import org.json.JSONObject;

/**
 * Activity for browsing and posting comments to an image
 */
public class CommentsActivity extends BaseActivity {

    private Image entry;
    private CommentsFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments_activity);
        setupToolbar();
        setTitle("Comments");

        Bundle intent = getIntent().getExtras();
        // After recreation the saved bundle replaces the intent extras, since onSaveInstanceState
        // stored the image there.
        if (savedInstanceState != null) {
            intent = savedInstanceState;
        }
        try {
            entry = (Image) intent.getSerializable("entry");
        } catch (Exception e) {
            //TODO:handle this
        }
        mFragment = CommentsFragment.newInstance(entry);
        // replace rather than add keeps a single fragment in the container, even when onCreate
        // runs again after recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("entry", entry);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_post:
                // A null parent makes CommentPost send a top-level comment; errors from the post
                // are ignored.
                new CommentPost(this, entry, null, new PageCallback() {
                    @Override
                    public void onResult(JSONObject json, AjaxStatus status) {
                        mFragment.reload();
                    }

                    @Override
                    public void onError(AjaxStatus status) {
                    }
                }).showDialog();
                handled = true;
                break;
            case android.R.id.home:
                // The home button closes the activity, then still passes the item to the
                // superclass for the returned result.
                finish();
                handled = super.onOptionsItemSelected(item);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.comments, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

}
