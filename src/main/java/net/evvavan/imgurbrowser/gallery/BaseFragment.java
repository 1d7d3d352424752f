package net.evvavan.imgurbrowser.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.util.ArrayList;

import net.evvavan.imgurbrowser.BaseActivity;
import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.gallery.components.GalleryRow;
import net.evvavan.imgurbrowser.misc.PageCallback;
import net.evvavan.imgurbrowser.misc.PageFetcher;
import net.evvavan.imgurbrowser.models.Image;
import net.evvavan.imgurbrowser.single.Single;
import net.evvavan.imgurbrowser.util.Imgur;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the gallery pages. It shows images in rows of four and loads the next page when the
 * adapter draws its trailing loader row.
 */
public class BaseFragment extends Fragment implements PageCallback, ImagesGalleryAdapter.OnItemClickListener, ImagesGalleryAdapter.OnScrollListener {
    /**
     * Zero-based page counter. reload() resets it and loaderReached() advances it when nothing is
     * loading, each time just before calling loadPage().
     */
    protected int mPage = 0;

    private PageFetcher mConnection;
    private ListView mList;
    private ImagesGalleryAdapter mAdapter;
    /**
     * The adapter is built on this same list, so it must be cleared and refilled, never
     * reassigned. Otherwise the adapter keeps showing the old rows.
     */
    private ArrayList<GalleryRow> mRows = new ArrayList<GalleryRow>();
    private ArrayList<Image> mImages = new ArrayList<Image>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        mList = (ListView) view.findViewById(R.id.list);
        mConnection = new PageFetcher(getActivity(), (ProgressBar) view.findViewById(R.id.mainSpinner));

        // mList must already be set, because setAdapter calls mList.setAdapter. The adapter must
        // exist before loadPage, whose results go through makeAdapter.
        setAdapter(new ImagesGalleryAdapter(getActivity(), mRows, this, this));
        loadPage();

        loadAds(view);

        return view;
    }

    /**
     * This is called by the list result callback once the ajax
     * completes. We should display the results here.
     *
     * @param json
     * @param status
     */
    @Override
    public void onResult(JSONObject json, AjaxStatus status) {
    }

    @Override
    public void onError(AjaxStatus status) {
    }

    /**
     * Sets a new adapter to the list that is linked to this view.
     *
     * @param adapter The adapter to set
     */
    public void setAdapter(ImagesGalleryAdapter adapter) {
        this.mAdapter = adapter;
        mList.setAdapter(mAdapter);
    }

    /**
     * Add a set of images to the main image array and rebuild the adapter
     *
     * @param images The images to add
     */
    public void addImages(ArrayList<Image> images) {
        // Add all the images to the big array
        mImages.addAll(images);
        // Rebuilds every row from the whole list, not just the new batch, so the cost grows with
        // the total number of images loaded.
        makeAdapter();
    }

    /**
     * Rebuilds the rows of four images and refreshes the adapter
     */
    private void makeAdapter() {
        // Splits mImages into rows of four, in order. For example, 10 images give three rows
        // holding 4, 4 and 2. No images gives no rows.
        mRows.clear();

        GalleryRow row = new GalleryRow();
        for (int i = 0; i < mImages.size(); i++) {
            if (i % 4 == 0 && i > 0) {
                row.index = mRows.size();
                mRows.add(row);
                row = new GalleryRow();
            }

            row.add(mImages.get(i));

        }
        // Keeps the last, partly filled row. Without this check an exact multiple of four would
        // add an empty row.
        if (row.size() > 0) {
            row.index = mRows.size();
            mRows.add(row);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads the list
     */
    public void reload() {
        mImages.clear();
        mRows.clear();
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        // The page goes back to zero and the loader row returns before loadPage, so the fetch
        // starts from the first page again and pages on.
        mPage = 0;
        setCanLoadMore(true);
        loadPage();
    }

    /**
     * Logic for fetching the page
     */
    public void loadPage() {

    }

    public void setSort() {
    }

    /**
     * Sets if the loader view should be displayed
     */
    protected void setCanLoadMore(boolean show) {
        // False removes the trailing loader row, so loaderReached stops firing and paging ends.
        mAdapter.setCanLoadMore(show);
    }

    /**
     * Tells the user that an answer held no image list, and stops paging, taking the loader row away.
     * The list's own context is used, since the answer may come back after the fragment has left its
     * activity.
     */
    protected void pageUnreadable() {
        setCanLoadMore(false);
        mAdapter.notifyDataSetChanged();
        Toast.makeText(getList().getContext(), "The images could not be read, please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Set the activity toolbar title
     */
    protected void setToolbarTitle(String title) {
        ((BaseActivity) getActivity()).setTitle(title);
    }


    /**
     * Starts the singe activity that can display an album
     *
     * @param position The position of the image
     * @param album    The album to display
     * @param images   The image list
     */
    protected void startAlbumSingle(int position, Image album, ArrayList<Image> images) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("type", Single.Type.Album);
        bundle.putSerializable("album", album);
        // The album and the image list travel as Serializable extras, so Image must stay
        // Serializable. position indexes into images.
        bundle.putSerializable("images", images);

        startSingleIntent(bundle);
    }

    /**
     * Starts a Single activity in order ot view an image or a list of images
     *
     * @param position The position of the image we currently want to display
     * @param type     The type of intent
     * @param images   The image list to display
     */
    protected void startSingle(int position, Single.Type type, ArrayList<Image> images) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("type", type);
        bundle.putSerializable("images", images);

        startSingleIntent(bundle);
    }

    /**
     * Starts a single activity to start with the bundle as intent
     *
     * @param bundle
     */
    protected void startSingleIntent(Bundle bundle) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(getActivity(), Single.class);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Get the list of saved images to the fragment
     *
     * @return The array with images
     */
    public ArrayList<Image> getImages() {
        // Returns the live list, not a copy. Changes made by callers show up on the next
        // makeAdapter rebuild.
        return mImages;
    }

    /**
     * Creates an array list of images from a JSONArray that was returned
     * from the callback function
     *
     * @param array The JSON array
     * @return A list of image objects we can work with
     */
    public ArrayList<Image> imagesFromJSON(JSONArray array) {
        ArrayList<Image> images = new ArrayList<Image>();

        // Deserialize the result to a list of object
        Gson gson = new Gson();
        try {
            for (int i = 0; i < array.length(); i++) {
                // Each element is serialized back to a string and parsed into an Image with Gson.
                Image tmp = gson.fromJson(array.get(i).toString(), Image.class);

                // Skip images whose id is already in the list
                boolean exists = false;
                // Only checks this batch for a repeated id. Images already in mImages from earlier
                // pages are not compared.
                for (Image ent : images) {
                    if (ent.id.equals(tmp.id)) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    images.add(tmp);
                }
            }
        } catch (JSONException e) {
        }
        // If a JSONException occurs, the images parsed before it are still returned.
        return images;
    }


    public ListView getList() {
        return mList;
    }

    public PageFetcher getConnection() {
        return mConnection;
    }

    @Override
    public void onItemClicked(int position) {

    }

    @Override
    public void loaderReached() {
        // The adapter calls this every time it draws the loader row. While a page is still loading
        // the call asks for nothing, so no page number is used up by a dropped request.
        if (mConnection.loading)
            return;
        mPage++;
        loadPage();
    }

    /**
     * Does nothing here; displayAds is the helper that actually shows the banner.
     */
    protected void loadAds(View view) {

    }

    /**
     * Displays the ads on the gallery activity
     */
    protected void displayAds(View view) {
        // The banner is made visible and loaded only when Imgur.isFree is true. The layout must
        // contain R.id.adView.
        if (Imgur.isFree(getActivity())) {
            AdView mAdView = (AdView) view.findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);
        }
    }
}
