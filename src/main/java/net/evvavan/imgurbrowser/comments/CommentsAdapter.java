/*
 * Turns a flat list of comments into ListView rows. Each row is indented by one separator view per
 * nesting level, marks the image's poster, and fills in points and date. It also binds a VoteView
 * that records a vote back into the Comment, so a recycled row shows it again. setObjects must
 * supply the image before rows are drawn, since getView reads its account_url.
 */
package net.evvavan.imgurbrowser.comments;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.misc.VoteCallback;
import net.evvavan.imgurbrowser.misc.VoteView;
import net.evvavan.imgurbrowser.models.Comment;
import net.evvavan.imgurbrowser.models.Image;

public class CommentsAdapter extends ArrayAdapter<Comment> {

    /**
     * The adapter keeps its own list and overrides getCount, so ArrayAdapter's internal storage
     * stays empty; setObjects and empty swap this reference.
     */
    public ArrayList<Comment> mObjects = new ArrayList<Comment>();
    private Context mContext;
    private Image mEntry;


    public CommentsAdapter(Context pContext) {
        super(pContext, 0);
        mContext = pContext;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = (View) ((Activity) mContext).getLayoutInflater().inflate(R.layout.comment_item, null);
        }
        AQuery aq = new AQuery(convertView);

        final Comment c = mObjects.get(position);

        String details = mContext.getString(R.string.comment_details);
        details = details.replace("*p*", String.valueOf(c.points));
        details = details.replace("*d*", c.datetime.toString());

        LinearLayout lvl_lay = (LinearLayout) convertView.findViewById(R.id.levels_lay);
        // Recycled rows keep their old separators, so they are cleared before one is added per
        // level: a level 2 reply gets two.
        lvl_lay.removeAllViews();
        for (int i = 0; i < c.level; i++) {
            View lvlsep = View.inflate(mContext, R.layout.comment_level, null);
            lvl_lay.addView(lvlsep);
        }

        aq.id(R.id.author).text(c.author);
        //check if it original poster
        if (mEntry.account_url != null && mEntry.account_url.equals(c.author)) {
            aq.id(R.id.op).visible();
        } else {
            aq.id(R.id.op).gone();
        }

        aq.id(R.id.commnet_text).text(c.comment);
        aq.id(R.id.details).text(details);

        VoteView voteView = (VoteView) aq.id(R.id.vote_view).getView();
        voteView.mId = String.valueOf(c.id);
        // The callback stores the direction in the Comment, so the vote survives scrolling;
        // activeArrow below restores the arrow from c.vote.
        voteView.setCallback(new VoteCallback() {
            public void vote(String direction) {
                c.vote = direction;
            }
        });
        // A recycled row also keeps its arrows' tags, which activeArrow reads to toggle.
        aq.id(R.id.vote_up).tag("up");
        aq.id(R.id.vote_down).tag("down");
        voteView.activeArrow(c.vote);

        return convertView;
    }

    /**
     * Sets the items of the adapter
     *
     * @param comments The array of items
     * @param pEntry   The image the comments belong to
     */
    public void setObjects(ArrayList<Comment> comments, Image pEntry) {
        mObjects = comments;
        mEntry = pEntry;
        notifyDataSetChanged();
    }

    public int getCount() {
        return mObjects.size();
    }

    public void empty() {
        // A fresh list is assigned instead of clearing the old one, which CommentsClickListener
        // may still hold.
        mObjects = new ArrayList<Comment>();
        notifyDataSetChanged();
    }


}
