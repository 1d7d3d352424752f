/*
 * Loads a listing for the signed-in user, page by page, from a URL given at creation, and shows
 * the images it returns. newInstance stores the URL, the title and the paging flag in the argument
 * bundle, and onCreate reads them back into fields. loadPage sends one request through the shared
 * connection with this fragment as the callback. onResult adds the parsed images, and
 * onItemClicked opens the whole list at the tapped position.
 */
package net.evvavan.imgurbrowser.gallery.fragments.profile;

import android.os.Bundle;

import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import net.evvavan.imgurbrowser.account.login.LoginManager;
import net.evvavan.imgurbrowser.gallery.BaseFragment;
import net.evvavan.imgurbrowser.misc.Request;
import net.evvavan.imgurbrowser.misc.TitledURL;
import net.evvavan.imgurbrowser.models.Image;
import net.evvavan.imgurbrowser.single.Single;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericProfileFragment extends BaseFragment {

    /**
     * PageFetcher replaces any {username} or {page} in mUrl with the values that loadPage puts in
     * req.args.
     */
    private String mUrl, mTitle;
    private boolean mHasPages;

    /**
     * These keys must match the ones onCreate reads. The bundle survives the system recreating the
     * fragment, but plain fields would not.
     */
    public static GenericProfileFragment newInstance(String url, String title, boolean hasPages) {
        GenericProfileFragment fragment = new GenericProfileFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putBoolean("pages", hasPages);
        fragment.setArguments(args);
        return fragment;
    }

    public GenericProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: null url, null title and false paging.
        if (getArguments() != null) {
            mUrl = getArguments().getString("url");
            mTitle = getArguments().getString("title");
            mHasPages = getArguments().getBoolean("pages");
        }
    }

    @Override
    public void loadPage() {
        setToolbarTitle(mTitle);
        // Set on every load, because reload() turns the loader row back on. When hasPages is
        // false, this fragment never asks for a second page.
        setCanLoadMore(mHasPages);

        String page = String.valueOf(mPage);
        Request req = new Request();
        // With forceLogin set, a 403 leads PageFetcher to a token refresh or the login dialog
        // instead of an anonymous retry.
        req.forceLogin = true;
        req.url = new TitledURL("url", mUrl);
        // The username is read from the stored login on every load.
        req.args.put("username", new LoginManager(getActivity()).getUser().getUsername());
        req.args.put("page", String.valueOf(page));
        // Only the first page shows the fetcher's progress bar. For example, mPage 0 shows it and
        // mPage 2 does not.
        req.progress = mPage == 0;
        req.callback = this;
        getConnection().loadRequest(req);
    }

    @Override
    public void onResult(JSONObject json, AjaxStatus status) {
        try {

            ArrayList<Image> images = imagesFromJSON(json.getJSONArray("data"));
            // An empty data array ends paging, and the empty list is still passed to addImages.
            if (images.size() == 0)
                setCanLoadMore(false);
            addImages(images);
        } catch (JSONException e) {
            // An answer without a data array is told to the user and ends paging as well.
            pageUnreadable();
        }

    }

    @Override
    public void onItemClicked(int position) {
        // The tapped position goes to the single view together with the list returned by
        // getImages().
        startSingle(position, Single.Type.Subreddit, getImages());
    }
}
