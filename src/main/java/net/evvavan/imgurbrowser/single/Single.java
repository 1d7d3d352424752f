/*
 * Hosts a ViewPager over a list of Image entries and acts on whichever entry is current. onCreate
 * reads the list, optional album and type from saved state, or else from the intent extras. When
 * none of these are present, it builds a one-item list from the intent's URI. Each page change
 * updates mCurrentEntry, the title and the description button, hides the shared MediaController
 * and tells the page fragment it was selected. The options menu is rebuilt from mCurrentEntry
 * whenever it is prepared, and its actions all read that field.
 */
package net.evvavan.imgurbrowser.single;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import net.evvavan.imgurbrowser.BaseActivity;
import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.account.login.LoginManager;
import net.evvavan.imgurbrowser.comments.CommentsActivity;
import net.evvavan.imgurbrowser.misc.PageFetcher;
import net.evvavan.imgurbrowser.misc.Request;
import net.evvavan.imgurbrowser.models.Image;
import net.evvavan.imgurbrowser.util.Imgur;
import net.evvavan.imgurbrowser.util.URLS;

import org.apache.commons.io.FilenameUtils;

public class Single extends BaseActivity {

	private ImagesPagerAdapter mAdapter;
	private ViewPager mPager;
	/**
	 * Album the images belong to, or null; used as a title fallback and saved with the state.
	 */
	private Image mAlbum = null;
	private ArrayList<Image> mImages;
	private Image mCurrentEntry = null;
	private ImageButton mDescriptionButton;
	/**
	 * Starts as Single, but onCreate overwrites it with whatever the bundle holds, which is null
	 * when no type was stored.
	 */
	private Type mType = Type.Single;
	/**
	 * One MediaController shared by all video pages; created near the end of onCreate and handed
	 * out through getController.
	 */
	private MediaController controller;

	private boolean firstLayout = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_activity);

		int startPosition;
		Bundle items = getIntent().getExtras();
		// A link from a browser may carry no extras; an empty bundle leads to the URI branch below.
		if (items == null) {
			items = new Bundle();
		}
		// Saved state wins over the intent: after recreation, the list and position come from what
		// onSaveInstanceState stored, not from the launch extras.
		if (savedInstanceState != null) {
			items = savedInstanceState;
		}

		try {
			// A missing key yields null, not an exception; only a stored value of another type
			// reaches the catch.
			mImages = (ArrayList<Image>) items.getSerializable("images");
		} catch (Exception e) {
			// Nothing can be shown without the list
			finish();
			return;
		}

		try {
			mAlbum = (Image) items.getSerializable("album");
		} catch (Exception e) {
			mAlbum = null;
		}

		try {
			mType = (Type) items.getSerializable("type");
		} catch (Exception e) {
		}

		try {
			// The list is built from the intent's URI only when the bundle carried none of the
			// three keys. For ".../abc.jpg" the entry gets id "abc" and the whole URI as its link.
			// Any failure here is swallowed and leaves mImages as it was.
			if (mType == null && mAlbum == null && mImages == null) {
				// uri
				Uri data = this.getIntent().getData();
				Image entry = new Image();
				entry.id = FilenameUtils.getBaseName(data.toString());
				entry.link = data.toString();

				mImages = new ArrayList<Image>();
				mImages.add(entry);
				mType = Type.Single;
			}
		} catch (Exception e) {
		}

		// Defaults to the first page; the index must lie within mImages, since it is used directly
		// below.
		startPosition = items.getInt("position", 0);

		setupToolbar();

		// Set up ViewPager and backing adapter
		mAdapter = new ImagesPagerAdapter(this, getSupportFragmentManager(), mImages);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		Image entry = mImages.get(startPosition);
		setTitle(entry.title);
		mCurrentEntry = entry;

		mDescriptionButton = (ImageButton) findViewById(R.id.descript_bot);
		mDescriptionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDescription();
			}
		});

		mDescriptionButton.setVisibility(mCurrentEntry.hasDescription() ? View.VISIBLE
				: View.GONE);

		// Update title and description button when the page changes
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int i) {
				Image entry = mImages.get(i);
				setTitle(entry.title);
				mCurrentEntry = entry;

				// Album entries get no description button here, even when they have a description.
				mDescriptionButton.setVisibility(mCurrentEntry.hasDescription()
						&& entry.is_album == false ? View.VISIBLE : View.GONE);

				// Hides any controls left from the previous video page before the new page may
				// attach them again.
				controller.hide();

				// Get the fragment and call its pageSelected
				Fragment frag = getSupportFragmentManager().findFragmentByTag(
						"android:switcher:" + mPager.getId() + ":" + i);
				if (frag instanceof ImagesPagerAdapter.PagerListener) {
					((ImagesPagerAdapter.PagerListener) frag).pageSelected();
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		// The controller must exist before setCurrentItem below, which can fire onPageSelected,
		// and with it controller.hide(), when the start position is not 0.
		controller = new MediaController(this);
		controller.setBackgroundColor(0x44000000);
		mPager.setCurrentItem(startPosition);

	}

	@Override
	public void setTitle(String title) {
		// Empty titles and the literal text "null" count as missing; then the album title is used,
		// or "Imgur" when there is no album.
		if (title != null && title.length() > 0 && !title.equals("null"))
			super.setTitle(title);
		else {
			// check if we have an album
			if (mAlbum != null)
				super.setTitle(mAlbum.title);
			else
				super.setTitle("Imgur");
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys mirror those onCreate reads; the album is stored only when present, and reading the
		// absent key gives null again.
		outState.putInt("position", mPager.getCurrentItem());
		outState.putSerializable("images", mImages);
		outState.putSerializable("type", mType);
		if (mAlbum != null) {
			outState.putSerializable("album", mAlbum);
		}
	}

	/**
	 * Each toggle is first reset to visible, so items hidden for a previous entry reappear when
	 * the current entry allows them.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Show every menu item by default
		menu.findItem(R.id.menu_view_comments).setVisible(true);
		menu.findItem(R.id.menu_view_info).setVisible(true);
		menu.findItem(R.id.menu_save_image).setVisible(true);
		menu.findItem(R.id.menu_delete).setVisible(true);
		menu.findItem(R.id.menu_view_description).setVisible(true);
		menu.findItem(R.id.menu_favourite).setVisible(true);
		menu.findItem(R.id.menu_unfavourite).setVisible(true);

		// Outside the gallery we don't want to view comments and info
		if (mType != Type.Gallery) {
			menu.findItem(R.id.menu_view_comments).setVisible(false);
			menu.findItem(R.id.menu_view_info).setVisible(false);
		}

		// If the image is an album we can't save it's entry for now
		if (mCurrentEntry.is_album) {
			menu.findItem(R.id.menu_save_image).setVisible(false);
		}

		// If we have no deletehash remove the deletion button
		if (mCurrentEntry.deletehash == null
				|| mCurrentEntry.deletehash.length() == 0) {
			menu.findItem(R.id.menu_delete).setVisible(false);
		}

		// Remove descript button if we don't have a description
		if (mCurrentEntry.description == null
				|| mCurrentEntry.description.length() <= 0 || mCurrentEntry.description.equals("null")) {
			menu.findItem(R.id.menu_view_description).setVisible(false);
		}

		// Check if the user is logged in otherwise remove Add to favourite
		// option
		LoginManager manager = new LoginManager(this);
		if (!manager.isLoggedIn()) {
			menu.findItem(R.id.menu_favourite).setVisible(false);
			menu.findItem(R.id.menu_unfavourite).setVisible(false);
		} else {
			// Show only the option matching the current favourite state
			if (mCurrentEntry.isFavorite()) {
				menu.findItem(R.id.menu_favourite).setVisible(false);
			} else {
				menu.findItem(R.id.menu_unfavourite).setVisible(false);
			}
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.single, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Actions in the first branches return true directly; the rest, including unmatched ids,
		// also go to the base activity and return its result.
		boolean result = true;
		int id = item.getItemId();
		if (id == R.id.menu_save_image) {
			// Pro feature
			if (Imgur.isPro(this)) {
				save(mCurrentEntry);
			} else {
				// Without pro status nothing is downloaded and a ProFeatureAlert is created
				// instead.
				new ProFeatureAlert(this);
			}

		} else if (id == R.id.menu_view_info) {
			new InfoView(this, mCurrentEntry).show();

		} else if (id == R.id.menu_share_image) {
			share();

		} else if (id == R.id.menu_view_description) {
			showDescription();

		} else if (id == R.id.menu_reload) {
			reload();

		} else if (id == R.id.menu_view_comments) {
			viewComments();

		} else {
			if (id == R.id.menu_copy_url) {
				copyToClipboard();

			} else if (id == R.id.menu_open_imgur) {
				String url = "";
				// Albums sit under the a/ path and single images directly under the host; share
				// builds the same address.
				if (mCurrentEntry.is_album) {
					url = "a/";
				}

				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://imgur.com/" + url + mCurrentEntry.id));
				startActivity(browserIntent);

			}

			else if (id == android.R.id.home) {
				finish();
			} else if (id == R.id.menu_favourite || id == R.id.menu_unfavourite) {
				toggleFavourite();
			}

			// These items are also passed on to the base activity
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void toggleFavourite() {
		// Invert the value
		mCurrentEntry.setFavorite(!mCurrentEntry.isFavorite());

		PageFetcher fetcher = new PageFetcher(this, null);
		Request req = new Request();
		req.method = Request.Method.POST;

		if (mCurrentEntry.is_album) {
			req.url = URLS.fav_album;
		} else {
			req.url = URLS.fav_image;
		}
		req.args.put("id", mCurrentEntry.id);

		fetcher.loadRequest(req);
	}

	private void reload() {
		// A new adapter makes the pager rebuild its pages; the position is read first and restored
		// after setAdapter.
		mAdapter = new ImagesPagerAdapter(this, getSupportFragmentManager(), mImages);
		int pos = mPager.getCurrentItem();
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(pos);
	}

	private void viewComments() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(this, CommentsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("entry", mCurrentEntry);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void share() {
		String url = "";
		if (mCurrentEntry.is_album) {
			url = "a/";
		}

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				mCurrentEntry.title);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				"http://imgur.com/" + url + mCurrentEntry.id);
		startActivity(Intent.createChooser(sharingIntent, "Share this Image"));

	}

	@SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
	private void copyToClipboard() {
		// ClipData and the content ClipboardManager need Honeycomb; older systems put the same
		// link on the text clipboard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData
					.newPlainText("URL", mCurrentEntry.link);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(mCurrentEntry.link);
		}

		Toast.makeText(getApplicationContext(),
				mCurrentEntry.link + " copied to clipboard",
				Toast.LENGTH_SHORT).show();
	}

	private void showDescription() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Description");
		builder.setMessage(mCurrentEntry.description);
		builder.setNegativeButton("Ok", null);

		AlertDialog alert = builder.create();

		alert.show();
	}

	private void save(Image entry) {

		String url;
		// An empty link falls back to an address built from the id, whose file name then has no
		// extension.
		if (entry.link.length() == 0) {
			url = "http://i.imgur.com/" + entry.id;
		} else {
			url = entry.link;
		}

		// The last part of the link, whatever its scheme and host: ".../abc.jpg" gives "abc.jpg".
		String fileName = FilenameUtils.getName(url);

		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDescription("Downloading " + url);
		request.setTitle("Imgur Download");

		// Media scanning and the completion notification are requested only from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}

		String defaultFolder = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).getAbsolutePath();
		// The user's saveImagesFolder preference overrides the public Pictures directory.
		String folder = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("saveImagesFolder", defaultFolder);

		File dir = new File(folder);
		// mkdirs creates any missing parent folders and does nothing if the folder already exists;
		// its result is not checked.
		dir.mkdirs();
		File file = new File(dir, fileName);
		request.setDestinationUri(Uri.fromFile(file));

		// get download service and enqueue file
		DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		manager.enqueue(request);

	}

	/**
	 * Shared by all VideoImageFragment pages, each of which attaches it to its own view when
	 * selected.
	 */
	public MediaController getController() {
		return controller;
	}

	/**
	 * Only Gallery changes behaviour in this class, by keeping comments and info in the menu.
	 */
	public static enum Type {
		Album, Gallery, Single, Subreddit
	}

	/**
	 * Video pages compare their entry against this to start playback only on the page being shown.
	 */
	public Image getCurrentEntry() {
		return mCurrentEntry;
	}
	
}
