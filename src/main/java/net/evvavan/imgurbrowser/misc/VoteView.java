/*
 * Shows a pair of up and down vote arrows and posts a vote for the item whose id is in mId. The
 * styled attribute chooses the vote URL, type 0 for gallery and 1 for comments. A click swaps the
 * tapped arrow for its spinner and sends a login-required POST through the view's own PageFetcher.
 * On success, activeArrow toggles the arrow, and the VoteCallback hears the resulting direction.
 * The arrows' view tags hold their state, "up" or "down" when flat and "up_active" or
 * "down_active" when lit.
 */
package net.evvavan.imgurbrowser.misc;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.util.URLS;

import org.json.JSONObject;

public class VoteView extends LinearLayout {
    /**
     * The owner must set this before any click, because it fills the {id} placeholder of the vote
     * URL.
     */
    public String mId;
    private VoteCallback mCallback;
    /**
     * Read from the first VoteView styleable attribute, and -1 when that attribute is absent.
     */
    private int type = -1;
    /**
     * The fetcher has no progress bar, because each arrow shows its own spinner instead.
     */
    private PageFetcher pg;

    public VoteView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.VoteView, 0, 0);

        type = attributes.getInt(0, -1);
        attributes.recycle();

        inflate(context, R.layout.vote_view, this);

        pg = new PageFetcher(context, null);

        final AQuery aq = new AQuery(this);

        ImageButton vote_up = (ImageButton) aq.find(R.id.vote_up).getView();
        ImageButton vote_down = (ImageButton) aq.find(R.id.vote_down).getView();
        vote_up.setFocusable(false);
        vote_down.setFocusable(false);

        OnClickListener click_listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a vote is on its way PageFetcher would drop this one, and its arrow would
                // keep its spinner for good.
                if (pg.loading)
                    return;
                String tmpdir = "up";
                // The tapped arrow's tag decides the direction. "down" and "down_active" both
                // contain "down", and anything else counts as an up vote. A tap on a lit arrow
                // therefore sends the same direction again.
                if (v.getTag().toString().contains("down"))
                    tmpdir = "down";

                final String direction = tmpdir;
                Request req = new Request();
                req.forceLogin = true;
                // With a type other than 0 or 1, the request keeps Request's empty URL.
                if (type == 0)
                    req.url = URLS.gallery_vote;
                else if (type == 1)
                    req.url = URLS.comments_vote;

                // These fill the {id} and {direction} placeholders of the vote URL.
                req.args.put("id", String.valueOf(mId));
                req.args.put("direction", direction);
                req.forceLogin = true;
                req.method = Request.Method.POST;
                req.callback = new PageCallback() {
                    @Override
                    public void onResult(JSONObject json, AjaxStatus status) {
                        // The spinner is hidden first, and activeArrow's result then decides what
                        // the callback hears. A tap on a flat up arrow gives "up", and a second
                        // tap on the now lit arrow gives "".
                        setInProgress(false, direction);
                        boolean act = activeArrow(direction);
                        if (mCallback != null) {
                            if (act)
                                mCallback.vote(direction);
                            else
                                mCallback.vote("");
                        }
                    }

                    @Override
                    public void onError(AjaxStatus status) {
                        // On failure only the spinner goes away, and the arrows' tags and images
                        // stay as they were.
                        setInProgress(false, direction);
                    }
                };

                // The spinner shows before sending, and onResult and onError both hide it again.
                setInProgress(true, direction);
                pg.loadRequest(req);
            }
        };
        vote_down.setOnClickListener(click_listener);
        vote_up.setOnClickListener(click_listener);
    }

    public void setCallback(VoteCallback pCallback) {
        mCallback = pCallback;
    }

    /**
     * Any direction other than "up" acts on the down arrow.
     */
    private void setInProgress(boolean visible, String direction) {
        AQuery aq = new AQuery(this);
        if (direction.equals("up")) {
            toggleProgress(visible, aq.find(R.id.vote_up).getView(), aq.find(R.id.progress_up).getView());
        } else {
            toggleProgress(visible, aq.find(R.id.vote_down).getView(), aq.find(R.id.progress_down).getView());
        }
    }

    /**
     * The spinner and the arrow swap places, so only one of them is visible at a time.
     */
    private void toggleProgress(boolean visible, View image, View prog) {
        if (visible) {
            image.setVisibility(GONE);
            prog.setVisibility(VISIBLE);
        } else {
            prog.setVisibility(GONE);
            image.setVisibility(VISIBLE);
        }
    }

    /**
     * Resets both images to flat and the other arrow's tag, then toggles the arrow for direction.
     * Tag "up" becomes "up_active" and returns true. "up_active" becomes "up" and returns false. A
     * null or unknown direction returns false.
     */
    public boolean activeArrow(String direction) {
        AQuery aq = new AQuery(this);
        boolean ret = false;
        aq.find(R.id.vote_up).image(R.drawable.arrow_flat_up);
        aq.find(R.id.vote_down).image(R.drawable.arrow_flat_down);
        if (direction == null)
            ret = false;
        else if (direction.equals("up")) {
            // Resetting the other arrow's tag keeps at most one arrow marked active, which matches
            // the images reset above.
            aq.find(R.id.vote_down).tag("down");
            // Both arrows need a tag from the layout, because toString is called on it here.
            if (!aq.find(R.id.vote_up).getTag().toString().contains("active")) {
                aq.find(R.id.vote_up).image(R.drawable.arrow_flat_up_active);
                aq.find(R.id.vote_up).tag("up_active");
                ret = true;
            } else
                aq.find(R.id.vote_up).tag("up");

        } else if (direction.equals("down")) {
            aq.find(R.id.vote_up).tag("up");
            if (!aq.find(R.id.vote_down).getTag().toString().contains("active")) {
                aq.find(R.id.vote_down).image(R.drawable.arrow_flat_down_active);
                aq.find(R.id.vote_down).tag("down_active");
                ret = true;
            } else
                aq.find(R.id.vote_down).tag("down");
        }
        return ret;
    }

}
