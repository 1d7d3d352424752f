package net.evvavan.imgurbrowser.account.upload;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.ArrayList;

import net.evvavan.imgurbrowser.account.login.LoginManager;
import net.evvavan.imgurbrowser.misc.PageCallback;
import net.evvavan.imgurbrowser.misc.PageFetcher;
import net.evvavan.imgurbrowser.misc.Request;
import net.evvavan.imgurbrowser.misc.TitledURL;
import net.evvavan.imgurbrowser.models.Image;
import net.evvavan.imgurbrowser.util.URLS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Album selector that appears as a Dialog
 */
public class AlbumsDialog implements PageCallback {
    private PageFetcher mConnection;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private OnAlbumClicked mListener;

    /**
     * Dialog to  album selection
     *
     * @param context  Context to use
     * @param listener The listener to notify on album click
     */
    public AlbumsDialog(Context context, OnAlbumClicked listener) {
        // The spinner shows on construction and closes only in onResult or onError, so loadAlbums
        // must follow or it stays on screen.
        mProgressDialog = ProgressDialog.show(context, "Loading Albums", "Please wait");
        mConnection = new PageFetcher(context, null);
        mListener = listener;
        mContext = context;
    }

    /**
     * Used to start the loading of the albums
     */
    public void loadAlbums() {
        //make request
        Request req = new Request();
        req.forceLogin = true;
        req.url = new TitledURL("url", URLS.account_albums.url);
        req.args.put("username", new LoginManager(mContext).getUser().getUsername());
        // Only the first page of albums is requested.
        req.args.put("page", String.valueOf(0));
        req.progress = false;
        req.callback = this;
        mConnection.loadRequest(req);
    }

    @Override
    public void onResult(JSONObject json, AjaxStatus status) {
        // Dismissed first so that both the parse-failure return and the success path close the
        // spinner.
        mProgressDialog.dismiss();
        ArrayList<Image> list;
        try {
            list = imagesFromJSON(json.getJSONArray("data"));
        } catch (JSONException e) {
            Toast.makeText(mContext, "Network error", Toast.LENGTH_SHORT).show();
            return;
        }

        final ArrayList<Image> images = list;
        // Titles share indexes with images, so `which` in onClick selects the matching album.
        CharSequence[] albums = new CharSequence[images.size()];

        for (int i = 0; i < images.size(); i++) {
            albums[i] = images.get(i).title;
        }
        new AlertDialog.Builder(mContext).setTitle("Choose an album").setItems(albums, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.albumClicked(images.get(which));
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onError(AjaxStatus status) {
        // On a network error only the spinner closes; no message is shown.
        mProgressDialog.dismiss();
    }

    /**
     * Return an arrayList of images from the stupid imgur format
     *
     * @param array The imgur array to use
     * @return ArrayList<Image> The converted list
     */
    public ArrayList<Image> imagesFromJSON(JSONArray array) {
        // Keeps the first entry for each id and drops later ones. Example: ids a, b, a give a, b.
        // The check is quadratic: n items need up to n(n-1)/2 comparisons. A JSON error partway
        // through returns the items parsed so far.
        ArrayList<Image> images = new ArrayList<Image>();

        boolean duplicate = false;
        try {
            for (int i = 0; i < array.length(); i++) {
                Image tmp = new Gson().fromJson(array.get(i).toString(), Image.class);
                duplicate = false;
                for (Image ent : images) {
                    if (ent.id.equals(tmp.id)) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate)
                    images.add(tmp);
            }
        } catch (JSONException e) {
        }
        return images;
    }


    /**
     * Notifier for the OnAlbumClicked
     */
    public interface OnAlbumClicked {
        /**
         * Notify the listener that the album was clicked
         *
         * @param album The image containing album information
         */
        public void albumClicked(Image album);
    }
}
