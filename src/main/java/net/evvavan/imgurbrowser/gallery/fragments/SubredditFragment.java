package net.evvavan.imgurbrowser.gallery.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.gallery.BaseFragment;
import net.evvavan.imgurbrowser.gallery.fragments.imgur.ImgurSort;
import net.evvavan.imgurbrowser.misc.Request;
import net.evvavan.imgurbrowser.models.Image;
import net.evvavan.imgurbrowser.single.Single;
import net.evvavan.imgurbrowser.subreddits.Subreddit;
import net.evvavan.imgurbrowser.util.URLS;

import org.json.JSONException;
import org.json.JSONObject;

public class SubredditFragment extends BaseFragment {
	/** Sort options for view display */
	public static ImgurSort Sort;
	/** Subreddit to view */
	public Subreddit mSubreddit;
	
	
	public static SubredditFragment newInstance(Subreddit subreddit) {
		SubredditFragment fragment = new SubredditFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable("subreddit", subreddit);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Get the sort used to get items
	 * @return The sort used to get items
	 */
	public static ImgurSort getSort() {
		// Sort is static, so one choice is shared by every subreddit fragment and lives as long as
		// the process; it is created on first use.
		if (Sort == null)
			Sort = makeDefaultSort();
		return Sort;
	}

	/**
	 * Creates the default sort
	 * @return The default sort 
	 */
	public static ImgurSort makeDefaultSort() {
		ImgurSort sort = new ImgurSort();

		sort.setSort("time");
		return sort;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		if (getArguments() != null)
			mSubreddit = (Subreddit) getArguments().getSerializable("subreddit");
	}
	
	@Override
	public void loadPage() {
		// mSubreddit must have come from the "subreddit" argument or this dereferences null.
		setToolbarTitle(mSubreddit.getTitle() + " Subreddit");
		
		Request req = new Request();
		ImgurSort sort = getSort();
		
		// With no window the argument is empty, so the URL has no window segment; "week" becomes
		// "/week".
		String window = "";
		if (sort.getWindow() != null) {
			window = "/" + sort.getWindow();
		}
		
		req.url = URLS.subreddit;
		req.args.put("sub", mSubreddit.url);
		req.args.put("sort", sort.getSort());
		req.args.put("window", window);
		req.args.put("page", String.valueOf(mPage));
		// Only the first page shows the progress indicator; later pages load without it.
		req.progress = mPage == 0;
		req.callback = this;
		
		getConnection().loadRequest(req);

	}
	
	@Override
	public void onResult(JSONObject json, AjaxStatus status) {
		try {
			ArrayList<Image> images = imagesFromJSON(json.getJSONArray("data"));
			// An empty page is taken as the end of the listing, so paging stops; a malformed
			// response adds nothing, stops paging too and is told to the user.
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
		startSingle(position, Single.Type.Subreddit, getImages());
	}
	
	@Override
	public void setSort() {
		chooseSort();
	}
	
	/**
	 * Opens an alert dialog to choose the sort
	 */
	private void chooseSort() {
		final String[] sorts = new String[] { "Time", "Top" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_sort).setItems(sorts, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The lower-cased label is the value sent, e.g. "Top" becomes "top".
				getSort().setSort(sorts[which].toLowerCase());

				// Index 1 is "Top", the only sort followed by a window choice, so reload waits for
				// that dialog; "Time" keeps whatever window was set before.
				if (which == 1) {
					chooseWindow();
				} else {
					reload();
				}
			}
		});

		builder.create().show();

	}

	/**
	 * Opens an alert dialog to choose the window
	 */
	private void chooseWindow() {
		final String[] windows = new String[] { "Day", "Week", "Month", "Year", "All" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_sort).setItems(windows, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// "Day" is stored as "day" and later sent as "/day".
				getSort().setWindow(windows[which].toLowerCase());
				reload();
			}
		});

		builder.create().show();

	}

	@Override
	protected void loadAds(View view) {
		displayAds(view);
	}
}
