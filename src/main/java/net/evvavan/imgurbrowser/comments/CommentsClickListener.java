/*
 * Handles long presses on comment rows by offering Reply, plus Delete when the logged-in user
 * wrote the comment. Reply opens a CommentPost for the image with the pressed comment as parent,
 * and it reloads the fragment when a result comes back. Delete sends a DELETE request whose result
 * goes to the reload callback supplied by the fragment. The comment list and image are set later
 * through setObjects and setEntry.
 */
package net.evvavan.imgurbrowser.comments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import net.evvavan.imgurbrowser.account.login.LoginManager;
import net.evvavan.imgurbrowser.misc.PageCallback;
import net.evvavan.imgurbrowser.misc.PageFetcher;
import net.evvavan.imgurbrowser.misc.Request;
import net.evvavan.imgurbrowser.models.Comment;
import net.evvavan.imgurbrowser.models.Image;
import net.evvavan.imgurbrowser.util.URLS;

import org.json.JSONObject;

public class CommentsClickListener implements AdapterView.OnItemLongClickListener {

    public Context mContext;
    private PageFetcher pg;
    private ArrayList<Comment> mComments;
    private CommentsFragment mFragment;
    private PageCallback mReloadCallback;
    private Image mEntry;


    public CommentsClickListener(Context pContext, CommentsFragment pFragment, PageCallback pReloadCall) {
        mContext = pContext;
        pg = new PageFetcher(mContext, null);
        mReloadCallback = pReloadCall;
        mFragment = pFragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long viewId) {
        final ArrayList<String> items = new ArrayList<String>();
        final LoginManager log = new LoginManager(mContext);

        // The row position indexes the list given to setObjects, which CommentsFragment also
        // passes to the adapter, so rows and comments stay aligned.
        final Comment c = mComments.get(pos);
        items.add("Reply");
        // Delete is offered only when a user is logged in and the comment's author matches that
        // username.
        if (log.getUser() != null && c.author.equals(log.getUser().username)) {
            items.add("Delete");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Actions");
        String[] array = items.toArray(new String[items.size()]);

        builder.setItems(array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Choices are matched by label, not index, since Delete is absent for other users'
                // comments.
                if (items.get(item).equals("Delete")) {
                    deleteComment(c);
                }
                if (items.get(item).equals("Reply")) {
                    replyComment(c);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // Returning true consumes the long press, so no ordinary item click follows.
        return true;
    }

    private void deleteComment(Comment c) {
        Request req = new Request();
        req.url = URLS.comments_del;
        req.args.put("id", String.valueOf(c.id));
        req.method = Request.Method.DELETE;
        req.forceLogin = true;
        req.callback = mReloadCallback;
        pg.loadRequest(req);
    }

    private void replyComment(Comment parent) {
        new CommentPost(mContext, mEntry, parent, new PageCallback() {

            @Override
            public void onResult(JSONObject json, AjaxStatus status) {
                mFragment.reload();
            }

            @Override
            public void onError(AjaxStatus status) {

            }
        }).showDialog();
    }

    public void setObjects(ArrayList<Comment> comments) {
        mComments = comments;
    }

    public void setEntry(Image pEntry) {
        mEntry = pEntry;
    }

}
