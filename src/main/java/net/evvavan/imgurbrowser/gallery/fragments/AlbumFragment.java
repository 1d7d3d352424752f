/*
 * Shows the images of one album in the shared gallery list. newInstance stores the album in the
 * arguments, and onCreate reads it back. loadPage then asks for the album's images in a single
 * request, and onResult parses the JSON result into the list. A tap opens the single viewer over
 * the album and its loaded images.
 */
package net.evvavan.imgurbrowser.gallery.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;

import net.evvavan.imgurbrowser.gallery.BaseFragment;
import net.evvavan.imgurbrowser.misc.Request;
import net.evvavan.imgurbrowser.models.Image;
import net.evvavan.imgurbrowser.util.URLS;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumFragment extends BaseFragment {
	/**
	 * The album represented by this fragment
	 */
	private Image mAlbum;
	
	/**
	 * Use this rather than the bare constructor, so the album is in the arguments before onCreate;
	 * otherwise mAlbum stays null when loadPage reads its id.
	 */
	public static AlbumFragment newInstance(Image album) {
		AlbumFragment fragment = new AlbumFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable("album", album);
		fragment.setArguments(arguments);
		return fragment;
	}

	public AlbumFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null)
			mAlbum = (Image) getArguments().getSerializable("album");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The request sends no page number, so the whole album arrives at once and loading more on
		// scroll is turned off.
		setCanLoadMore(false);
		return view;
	}

	@Override
	public void loadPage() {
		Request req = new Request();
		req.url = URLS.album_images;
		req.args.put("id", mAlbum.id);
		req.progress = true;
		req.callback = this;
		
		getConnection().loadRequest(req);
	}

	@Override
	public void onResult(JSONObject json, AjaxStatus status) {
		try {
			// Clearing before parsing means a reload replaces the list; if "data" is missing the
			// list is left empty and the user is told.
			getImages().clear();
			addImages(imagesFromJSON(json.getJSONArray("data")));
		} catch (JSONException e) {
			pageUnreadable();
		}
	}

	@Override
	public void onItemClicked(int position) {
		startAlbumSingle(position, mAlbum, getImages());
	}
	
	
}
