/*
 * Loads the gallery home listing page by page and lets the user change its section, sort and
 * window through a chain of dialogs. The sort lives in one static ImgurSort shared by every
 * HomeFragment, created on the first getSort call with section hot and sort viral. loadPage reads
 * it to build the request, and each dialog writes into it before reload fetches again. Choosing
 * Top goes on to the window dialog, Hot or User to the sort dialog.
 */
package net.evvavan.imgurbrowser.gallery.fragments.imgur;

import android.app.AlertDialog;
import android.content.DialogInterface;

import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.misc.Request;
import net.evvavan.imgurbrowser.util.URLS;

public class HomeFragment extends ImgurFragment {
	/** Sort options for view display */
	private static ImgurSort Sort;
	
	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();
		return fragment;
	}

	/**
	 * Lazily creates the shared sort, so the user's choices last across instances.
	 */
	public static ImgurSort getSort() {
		if (Sort == null)
			Sort = makeDefaultSort();
		return Sort;
	}

	public static ImgurSort makeDefaultSort() {
		ImgurSort sort = new ImgurSort();
		sort.setSection("hot");
		sort.setSort("viral");
		return sort;
	}
	
	@Override
	public void loadPage() {
		setToolbarTitle("Gallery Home");
		
		Request req = new Request();
		ImgurSort sort = getSort();
		
		// A window is sent with a leading slash, "week" becoming "/week"; with no window the
		// argument is an empty string.
		String window = "";
		if (sort.getWindow() != null) {
			window = "/" + sort.getWindow();
		}
		
		req.args.put("section", sort.getSection());
		req.args.put("sort", sort.getSort());
		req.args.put("window", window);
		req.args.put("page", String.valueOf(mPage));
		
		req.url = URLS.gallery_home;
		// Only the first page shows a progress indicator.
		req.progress = mPage == 0;
		req.callback = this;
		
		getConnection().loadRequest(req);

	}
	
	@Override
	public void setSort() {
		chooseSection();
	}
	
	/**
	 * Opens an alert dialog to choose the main section
	 */
	private void chooseSection() {
		final String[] sections = new String[] { "Hot", "Top", "User" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_sort).setItems(sections, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getSort().setSection(sections[which].toLowerCase());
				// Special treatment for top section
				if (which == 1) {
					// The top section skips the sort dialog, so the sort is set here to match.
					getSort().setSort("top");
					chooseWindow();
				} else {
					chooseSort();
				}
			}
		});

		builder.create().show();

	}
	
	/**
	 * Opens an alert dialog to choose the sort
	 */
	private void chooseSort() {

		String[] items;
		// chooseSection has just stored the section in lowercase, so "user" matches here and adds
		// Rising as a third choice.
		if (getSort().getSection().equals("user")) {
			items = new String[] { "Viral", "Time", "Rising" };
		} else {
			items = new String[] { "Viral", "Time" };
		}

		final String[] sorts = items;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_sort).setItems(sorts, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getSort().setSort(sorts[which].toLowerCase());
				reload();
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
				getSort().setWindow(windows[which].toLowerCase());
				reload();
			}
		});

		builder.create().show();

	}

}
