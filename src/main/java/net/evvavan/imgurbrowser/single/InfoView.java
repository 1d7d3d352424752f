/*
 * Builds and shows a dialog with the stats of one Image: submission time, up and down votes,
 * score, views, a likes ratio bar and a vote control. The context must be an Activity, since show
 * inflates through its layout inflater. A vote made in the dialog is written straight back into
 * the Image object that was passed in.
 */
package net.evvavan.imgurbrowser.single;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.androidquery.AQuery;

import java.text.SimpleDateFormat;

import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.misc.VoteCallback;
import net.evvavan.imgurbrowser.misc.VoteView;
import net.evvavan.imgurbrowser.models.Image;

public class InfoView {

    private Context mContext;
    private Image mEntry;

    public InfoView(Context pContext, Image pEntry) {
        mEntry = pEntry;
        mContext = pContext;
    }

    public void show(){
        View view = ((Activity) mContext).getLayoutInflater()
                .inflate(R.layout.image_info, null);
        AQuery aq = new AQuery(view);

        // Get the VoteView
        VoteView voteView = ((VoteView) aq.id(R.id.vote_view).getView());

        // Add callback
        voteView.mId = mEntry.id;
        voteView.activeArrow(mEntry.vote);
        // The callback changes the same Image the caller handed in; Single passes its current list
        // entry, so the vote stays in the list it saves with its state.
        voteView.setCallback(new VoteCallback() {
            @Override
            public void vote(String direction) {
                mEntry.vote = direction;
            }
        });

        // Set the text
        String submitted = mContext.getString(R.string.info_submitted);
        String likes = mContext.getString(R.string.info_likes);
        String points = mContext.getString(R.string.info_points);

        // datetime holds seconds and SimpleDateFormat needs milliseconds, so 1000 becomes 1000000.
        Long millis = Long.valueOf(mEntry.datetime) * (long) 1000;

        // The string resources carry placeholders such as *s that are replaced with values; the
        // date is formatted in the device's default locale and time zone.
        submitted = submitted.replace("*s", new SimpleDateFormat("HH:mm dd MMM yyyy")
                .format(millis));

        likes = likes.replace("*l", String.valueOf(mEntry.ups)).replace("*d",
                String.valueOf(mEntry.downs));

        points = points.replace("*p", String.valueOf(mEntry.score)).replace("*v",
                String.valueOf(mEntry.views));

        aq.find(R.id.submitted_text).text(submitted);
        aq.find(R.id.points_text).text(points);
        aq.find(R.id.likes_text).text(likes);

        // progress bar
        int total = mEntry.ups + mEntry.downs;
        // Up votes as a whole percentage, truncated: 30 up and 10 down give 3000 / 40 = 75, and 1
        // up and 2 down give 33. With no votes the bar shows 0 instead of dividing by zero.
        int perc = total > 0 ? mEntry.ups * 100 / total : 0;
        aq.find(R.id.progressBar1).getProgressBar().setProgress(perc);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mEntry.title);
        builder.setView(view);

        AlertDialog alert = builder.create();

        alert.show();
    }
}
