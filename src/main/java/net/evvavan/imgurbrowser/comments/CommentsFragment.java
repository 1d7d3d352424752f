/*
 * Loads and shows the comment tree of one image. The image arrives through the arguments bundle
 * built by newInstance. onCreate creates the adapter and long-press listener, onCreateView wires
 * them to the list, and onViewCreated starts the first fetch. reload clears the list, shows the
 * progress bar and requests the comments; on a 200 reply, makeComments flattens the nested JSON
 * into one list with levels and gives that same list to both the adapter and the listener. Deletes
 * and replies started from the listener call reload again.
 */
package net.evvavan.imgurbrowser.comments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.misc.PageCallback;
import net.evvavan.imgurbrowser.misc.PageFetcher;
import net.evvavan.imgurbrowser.misc.Request;
import net.evvavan.imgurbrowser.models.Comment;
import net.evvavan.imgurbrowser.models.Image;
import net.evvavan.imgurbrowser.util.URLS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for browsing comments of an image
 */
public class CommentsFragment extends Fragment {

    private Image mEntry;
    private CommentsAdapter adapter;
    private CommentsClickListener mLongClickListener;
    /**
     * Given to the click listener so that a delete request reloads the list once it returns.
     */
    private PageCallback mReloadCallback = new PageCallback() {
        @Override
        public void onResult(JSONObject json, AjaxStatus status) {
            reload();
        }

        @Override
        public void onError(AjaxStatus status) {
        }

    };


    public static CommentsFragment newInstance(Image entry) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putSerializable("entry", entry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through newInstance so that the "entry" argument exists.
        mEntry = (Image) getArguments().getSerializable("entry");
        mLongClickListener = new CommentsClickListener(getActivity(), this, mReloadCallback);
        mLongClickListener.setEntry(mEntry);
        adapter = new CommentsAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_single_comments, container, false);
        ListView list = new AQuery(view).id(R.id.comments_list).getListView();
        list.setAdapter(adapter);
        list.setLongClickable(true);
        list.setOnItemLongClickListener(mLongClickListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Comments are fetched again every time the view is created; from here on getView(), which
        // reload() reads for the progress bar, returns it.
        reload();
    }

    public void reload() {
        // getView only returns a view between onCreateView and onDestroyView, so reload must run
        // while the view exists.
        AQuery aQuery = new AQuery(getView());
        clear();
        PageFetcher pg = new PageFetcher(getActivity(), aQuery.id(R.id.progress).getProgressBar());
        Request req = new Request();
        req.url = URLS.comments;
        req.args.put("id", mEntry.id);

        req.callback = new PageCallback() {

            @Override
            public void onResult(JSONObject json, AjaxStatus status) {
                // Comments are parsed only for a non-null body with status 200; otherwise the list
                // stays cleared.
                if (json != null && status.getCode() == 200) {
                    makeComments(json);
                }
            }

            @Override
            public void onError(AjaxStatus status) {

            }
        };

        pg.loadRequest(req);
    }

    public void clear() {
        new AQuery(getView()).id(R.id.progress).visible();
        if (adapter != null) {
            adapter.empty();
        }
    }

    public void makeComments(JSONObject json) {
        // Hides the progress bar that clear showed, before the list is rebuilt.
        new AQuery(getView()).id(R.id.progress).gone();
        ArrayList<Comment> comments = new ArrayList<Comment>();
        try {
            JSONArray children = json.getJSONArray("data");
            addChildrens(comments, children, 0);
        } catch (JSONException e) {
            Toast.makeText(adapter.getContext(), "The comments could not be read, please try again.", Toast.LENGTH_SHORT).show();
        }

        // The list is applied even when parsing "data" failed, so the view shows an empty list and
        // the user is told.
        adapter.setObjects(comments, mEntry);
        mLongClickListener.setObjects(comments);
    }

    // Flattens the comment tree depth-first, recording each comment's nesting level
    private void addChildrens(ArrayList<Comment> arr, JSONArray json, int lvl) {
        // Each comment is added before its children, so a reply directly follows its parent: a top
        // comment with one reply gives [top at level 0, reply at level 1]. An object without a
        // children array stays in the list, but nothing below it is read; other JSON errors skip
        // that item.
        for (int i = 0; i < json.length(); i++) {
            try {
                JSONObject obj = json.getJSONObject(i);
                Comment c = new Comment(obj);
                c.level = lvl;
                arr.add(c);
                addChildrens(arr, obj.getJSONArray("children"), lvl + 1);
            } catch (JSONException e) {
            }
        }

    }


}
