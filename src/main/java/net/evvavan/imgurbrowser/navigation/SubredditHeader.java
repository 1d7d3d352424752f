/*
 * Group header for the subreddits section, with a button that opens AddSubredditDialog. The
 * callback passed in is handed to each dialog, so the drawer decides what happens when a subreddit
 * is added.
 */
package net.evvavan.imgurbrowser.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.subreddits.AddSubredditDialog;

/**
 * Custom header for the subreddits section in the navigation drawer.
 * <br/>
 * It shows a button to add subreddits
 */
public class SubredditHeader extends BaseViewEntry {
    private AddSubredditDialog.SubredditCallback mListener;

    public SubredditHeader(NavigationData bundle, AddSubredditDialog.SubredditCallback listener) {
        super(R.layout.navigation_subreddit_header, bundle);
        mListener = listener;
    }

    @Override
    public View instantiate(Context context, LayoutInflater inflater, boolean isExpanded,
                            View convertView, ViewGroup parent) {
        // The superclass call must come first: it inflates the layout and stores the context that
        // the click handler's getContext() reads.
        View view = super.instantiate(context, inflater, isExpanded, convertView, parent);
        ImageView bot = (ImageView) view.findViewById(R.id.subreddit_overflow);
        // A new listener is attached on every instantiate() call, since each call inflates a fresh
        // view.
        bot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // show a dialog to add a new subreddit
                AddSubredditDialog dialog = new AddSubredditDialog(getContext(), false, mListener);
                dialog.show();
            }
        });
        return view;
    }
}
