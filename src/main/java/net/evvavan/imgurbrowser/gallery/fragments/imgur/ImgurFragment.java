package net.evvavan.imgurbrowser.gallery.fragments.imgur;

import android.view.View;

import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import net.evvavan.imgurbrowser.gallery.BaseFragment;
import net.evvavan.imgurbrowser.models.Image;
import net.evvavan.imgurbrowser.single.Single;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared result handling for gallery fragments; clicked items open the Gallery single view.
 */
public class ImgurFragment extends BaseFragment {
	@Override
	public void onResult(JSONObject json, AjaxStatus status) {
		try {
			ArrayList<Image> images = imagesFromJSON(json.getJSONArray("data"));
			// An empty page ends paging; a malformed response adds nothing, ends paging too and is
			// told to the user.
			if (images.size() == 0) {
				setCanLoadMore(false);
			}
			addImages(images);
		} catch (JSONException e) {
			pageUnreadable();
		}
	}


	@Override
	public void onItemClicked(int position) {
		startSingle(position, Single.Type.Gallery, getImages());
	}

	@Override
	protected void loadAds(View view) {
		displayAds(view);
	}
}
