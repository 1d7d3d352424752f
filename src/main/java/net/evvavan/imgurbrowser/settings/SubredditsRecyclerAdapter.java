/*
 * Shows subreddits as rows of a RecyclerView, each with its title and a line holding the url, the
 * view count and a [D] mark for initial entries. The list is set by reference through setObjects
 * and handed back the same way by getObjects, so callers reorder it in place and then call
 * notifyDataSetChanged. Tapping a row opens EditSubredditDialog with this adapter as callback, and
 * its refresh redraws every row.
 */
package net.evvavan.imgurbrowser.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.subreddits.EditSubredditDialog;
import net.evvavan.imgurbrowser.subreddits.Subreddit;

/**
 * Recycler view adapter that inflates views for subreddits management activity
 */
public class SubredditsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EditSubredditDialog.SubredditCallback {

    /**
     * This holds the items that are displayed in the list.
     */
    private ArrayList<Subreddit> objects;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.subreddit_settings_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // objects is null until setObjects is called, so that must happen before the RecyclerView
        // asks for a count.
        return objects.size();
    }


    /**
     * Binds the subreddit at the given position to the view holder and opens the edit dialog on click
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        ViewHolder holder = (ViewHolder) recyclerHolder;
        final Subreddit sub = objects.get(position);

        holder.name.setText(sub.getTitle());
        String initialLabel = sub.initial ? "[D]" : "";
        // For url abc, 5 views and initial set, the line reads abc  [5][D]; with initial unset it
        // reads abc  [5].
        holder.url.setText(sub.getUrl() + "  [" + sub.getViews() + "]" + initialLabel);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up at click time, not captured at bind, so the index follows any
                // reordering since; it is -1 if the item is gone.
                int index = objects.indexOf(sub);
                new EditSubredditDialog(holder.itemView.getContext(), index, sub, SubredditsRecyclerAdapter.this).show();
            }
        });
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    public ArrayList<Subreddit> getObjects() {
        return objects;
    }

    public void setObjects(ArrayList<Subreddit> objects) {
        this.objects = objects;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView url;

        public ViewHolder(View itemView) {
            super(itemView);
            this.name = (TextView) itemView.findViewById(R.id.name_text);
            this.url = (TextView) itemView.findViewById(R.id.url_text);
        }
    }

}
