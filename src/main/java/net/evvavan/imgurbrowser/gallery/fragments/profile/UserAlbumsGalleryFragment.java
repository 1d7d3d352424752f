/*
 * Lists the signed-in user's albums, paging through the account albums URL with the loading
 * inherited from the profile fragment. It differs from its parent only in flagging each parsed
 * item as an album before the item is added.
 */
package net.evvavan.imgurbrowser.gallery.fragments.profile;

import android.os.Bundle;

import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import net.evvavan.imgurbrowser.models.Image;
import net.evvavan.imgurbrowser.util.URLS;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAlbumsGalleryFragment extends GenericProfileFragment {

    public static UserAlbumsGalleryFragment newInstance() {
        UserAlbumsGalleryFragment fragment = new UserAlbumsGalleryFragment();
        Bundle args = new Bundle();
        // These are the keys the parent's onCreate reads. Paging is on, so loading stops only when
        // a page comes back empty.
        args.putString("url", URLS.account_albums.url);
        args.putString("title", "User Albums");
        args.putBoolean("pages", true);
        fragment.setArguments(args);
        return fragment;
    }

    public UserAlbumsGalleryFragment() {
    }

    @Override
    public void onResult(JSONObject json, AjaxStatus status) {
        try {
            ArrayList<Image> images = imagesFromJSON(json.getJSONArray("data"));
            if (images.size() == 0)
                setCanLoadMore(false);

            // The flags are set before addImages, so every item reaches the list already marked as
            // an album.
            for (Image i : images)
                i.is_album = true;

            addImages(images);
        } catch (JSONException e) {
            pageUnreadable();
        }

    }

}
