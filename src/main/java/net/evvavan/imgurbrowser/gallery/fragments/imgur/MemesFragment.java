/*
 * Loads the memes gallery page by page, with a sort and window kept in one static ImgurSort shared
 * by every MemesFragment and defaulting to viral. loadPage turns that sort into request arguments.
 * setSort opens a sort dialog that writes the choice into the shared sort and reloads, going first
 * through a window dialog when Top is picked.
 */
package net.evvavan.imgurbrowser.gallery.fragments.imgur;

import android.app.AlertDialog;
import android.content.DialogInterface;

import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.misc.Request;
import net.evvavan.imgurbrowser.util.URLS;

public class MemesFragment extends ImgurFragment {
	/** Sort options for view display */
	private static ImgurSort Sort;
	
	public static MemesFragment newInstance() {
		MemesFragment fragment = new MemesFragment();
		return fragment;
	}

	public static ImgurSort getSort() {
		if (Sort == null)
			Sort = makeDefaultSort();
		return Sort;
	}

	public static ImgurSort makeDefaultSort() {
		ImgurSort sort = new ImgurSort();
		sort.setSort("viral");
		return sort;
	}
	
	@Override
	public void loadPage() {
		setToolbarTitle("Gallery Memes");
		
		Request req = new Request();
		ImgurSort sort = getSort();
		
		// No window gives an empty argument; "day" becomes "/day".
		String window = "";
		if (sort.getWindow() != null) {
			window = "/" + sort.getWindow();
		}
		
		req.args.put("sort", sort.getSort());
		req.args.put("window", window);
		req.args.put("page", String.valueOf(mPage));
		
		req.url = URLS.gallery_memes;
		// Only page 0 shows the progress indicator; later pages load quietly.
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
		final String[] sorts = new String[] { "Viral", "Time", "Top" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_sort).setItems(sorts, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getSort().setSort(sorts[which].toLowerCase());

				// Index 2 is Top in the array above, the only choice that asks for a window before
				// reloading.
				if (which == 2) {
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
				// Stored lowercase, as with the sort, so "All" is sent as "all".
				getSort().setWindow(windows[which].toLowerCase());
				reload();
			}
		});

		builder.create().show();

	}
}
