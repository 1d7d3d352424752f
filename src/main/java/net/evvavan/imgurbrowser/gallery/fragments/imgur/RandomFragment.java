/*
 * Loads the random gallery page by page, with no sort options, reusing the parsing and click
 * handling of ImgurFragment.
 */
package net.evvavan.imgurbrowser.gallery.fragments.imgur;

import net.evvavan.imgurbrowser.misc.Request;
import net.evvavan.imgurbrowser.util.URLS;

public class RandomFragment extends ImgurFragment {
	public static RandomFragment newInstance() {
		RandomFragment fragment = new RandomFragment();
		return fragment;
	}

	@Override
	public void loadPage() {
		setToolbarTitle("Gallery Random");
		Request req = new Request();
		req.args.put("page", String.valueOf(mPage));
		req.url = URLS.gallery_random;
		// Progress is shown only for the first page.
		req.progress = mPage == 0;
		req.callback = this;
		
		getConnection().loadRequest(req);
	}
}
