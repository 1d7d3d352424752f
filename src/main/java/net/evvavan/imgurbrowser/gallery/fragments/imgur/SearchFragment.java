/*
 * Searches the gallery for a query given through newInstance, loading results page by page. The
 * query lives in the arguments and is read in onCreate. The sort is a static ImgurSort shared by
 * every SearchFragment and defaulting to time; a dialog can switch it between Time and Viral
 * before reloading.
 */
package net.evvavan.imgurbrowser.gallery.fragments.imgur;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.misc.Request;
import net.evvavan.imgurbrowser.util.URLS;

public class SearchFragment extends ImgurFragment{
	/** Sort options for view display */
	private static ImgurSort Sort;
	/** Fragment query */
	private String mQuery;
	
	public static SearchFragment newInstance(String search) {
		SearchFragment fragment = new SearchFragment();

		Bundle arguments = new Bundle();
		arguments.putString("query", search);
		fragment.setArguments(arguments);
		return fragment;
	}
	

	/**
	 * Created on first use and then kept, so a later search starts with the last chosen sort.
	 */
	public static ImgurSort getSort() {
		if (Sort == null)
			Sort = makeDefaultSort();
		return Sort;
	}

	public static ImgurSort makeDefaultSort() {
		ImgurSort sort = new ImgurSort();
		sort.setSort("time");
		return sort;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) {
			mQuery = getArguments().getString("query");
		}
	}
	
	@Override
	public void loadPage() {
		setToolbarTitle("Gallery Search");
		
		Request req = new Request();
		ImgurSort sort = getSort();
		
		// An empty string stands for no window; a set window is prefixed with a slash.
		String window = "";
		if (sort.getWindow() != null) {
			window = "/" + sort.getWindow();
		}
		
		req.args.put("sort", sort.getSort());
		req.args.put("window", window);
		req.args.put("page", String.valueOf(mPage));
		// The query comes from the arguments set in newInstance, so the fragment must be built
		// there for this value to be present.
		req.args.put("q", mQuery);
		
		req.url = URLS.gallery_search;
		req.progress = mPage == 0;
		req.callback = this;
		
		getConnection().loadRequest(req);
	}
	
	@Override
	public void setSort() {
		chooseSort();
	}
	
	/**
	 * Opens an alert dialog to choose the sort
	 */
	private void chooseSort() {
		final String[] sorts = new String[] { "Time", "Viral" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_sort).setItems(sorts, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The lowercased label is the sort value, so "Viral" is sent as "viral".
				getSort().setSort(sorts[which].toLowerCase());
				reload();
			}
		});

		builder.create().show();

	}
}
