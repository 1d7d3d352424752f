/*
 * Shows a dialog for writing a comment and, on Post, sends it as a POST request through a
 * PageFetcher. The comment is either a top-level comment on the image or a reply, when a parent
 * comment was given. The caller's callback receives the server's answer, so the caller decides
 * what follows, such as reloading the list. Nothing is sent until showDialog is called and the
 * user taps Post.
 */
package net.evvavan.imgurbrowser.comments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;

import net.evvavan.imgurbrowser.misc.PageCallback;
import net.evvavan.imgurbrowser.misc.PageFetcher;
import net.evvavan.imgurbrowser.misc.Request;
import net.evvavan.imgurbrowser.models.Comment;
import net.evvavan.imgurbrowser.models.Image;
import net.evvavan.imgurbrowser.util.URLS;

public class CommentPost {

    private Image mEntry;
    private Comment mParent;
    private Context mContext;
    private PageFetcher pg;
    private PageCallback mCallback;


    public CommentPost(Context pContext, Image pEntry, Comment pParent, PageCallback pCallback) {
        mContext = pContext;
        mParent = pParent;
        mEntry = pEntry;
        mCallback = pCallback;
        pg = new PageFetcher(mContext, null);
    }


    public void showDialog() {
        final EditText text = new EditText(mContext);
        // Typing stops at 140 characters.
        text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Post a comment");
        builder.setView(text);
        builder.setPositiveButton("Post", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Request req = new Request();
                req.forceLogin = true;
                req.method = Request.Method.POST;
                req.progress = false;
                req.url = URLS.comments_post;
                req.args.put("id", mEntry.id);
                // The parent arg is always set: empty for a top-level comment, or "/42" for a
                // reply to the comment whose id is 42.
                req.args.put("parent", "");
                if (mParent != null) {
                    req.args.put("parent", "/" + String.valueOf(mParent.id));
                }
                req.params.put("comment", text.getText().toString());
                req.callback = mCallback;
                pg.loadRequest(req);
            }
        });
        builder.setNegativeButton("Cancel", null);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
