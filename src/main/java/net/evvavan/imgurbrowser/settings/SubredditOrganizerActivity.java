package net.evvavan.imgurbrowser.settings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.evvavan.imgurbrowser.BaseActivity;
import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.events.NavigationDrawerRefreshEvent;
import net.evvavan.imgurbrowser.subreddits.AddSubredditDialog;
import net.evvavan.imgurbrowser.subreddits.Subreddit;
import net.evvavan.imgurbrowser.subreddits.SubredditsManager;
import net.evvavan.imgurbrowser.util.DragSortRecycler;

/**
 * An activity that permits the user to choose the position of each subreddit in the navigation drawer.
 */
public class SubredditOrganizerActivity extends BaseActivity {

	private SubredditsRecyclerAdapter adapter;
	/**
	 * The adapter holds a copy of the manager's list, so reorders reach the manager only through
	 * setSubreddits.
	 */
	private SubredditsManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.subreddit_settings);
		setupToolbar();

		setTitle("Organize Subreddits");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		manager = new SubredditsManager(this);
		adapter = new SubredditsRecyclerAdapter();
		// Must run before the adapter is attached, because getItemCount reads the adapter's list,
		// which is null until setObjects.
		reloadSubreddits();

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		// Set item animator to null, otherwise each drop triggers an animation (on notifyDataSetChanged),
		// which looks pretty bad and not in-line with other drag-sort implementations.
		recyclerView.setItemAnimator(null);

		DragSortRecycler dragSortRecycler = new DragSortRecycler();
		dragSortRecycler.setViewHandleId(R.id.drag_handle);
		dragSortRecycler.setFloatingAlpha(0.4f);
		dragSortRecycler.setFloatingBgColor(0xAA666666);
		dragSortRecycler.setAutoScrollSpeed(0.3f);
		dragSortRecycler.setAutoScrollWindow(0.1f);
		dragSortRecycler.setOnItemMovedListener(new DragSortRecycler.OnItemMovedListener() {
			@Override
			public void onItemMoved(int from, int to) {
				// Remove then insert moves the item. For example, [A,B,C,D] moved from 0 to 2
				// becomes [B,C,D] and then [B,C,A,D]. The whole new order is persisted on every
				// drop.
				Subreddit item = adapter.getObjects().remove(from);
				adapter.getObjects().add(to, item);
				manager.setSubreddits(adapter.getObjects());
				adapter.notifyDataSetChanged();
			}
		});

		recyclerView.addItemDecoration(dragSortRecycler);
		recyclerView.addOnItemTouchListener(dragSortRecycler);

		recyclerView.setOnScrollListener(dragSortRecycler.getScrollListener());

		// Registers the activity to receive events
		EventBus.getDefault().register(this);

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Registered in onCreate; a destroyed activity must not take refresh events.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.subreddits, menu);
		return true;
	}

	/**
	 * Get the manager's list of subreddits and set it on the adapter
	 */
	public void reloadSubreddits() {
		manager.reload();
		// ArrayList.clone is shallow: the Subreddit objects are shared, but reordering this list
		// does not touch manager.subreddits.
		ArrayList<Subreddit> subs = (ArrayList<Subreddit>) manager.subreddits.clone();
		adapter.setObjects(subs);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int id = item.getItemId();

		if (id == R.id.menu_add_sub) {
			new AddSubredditDialog(this, true, new AddSubredditDialog.SubredditCallback() {
                @Override
                public void newSubreddit(Subreddit subreddit) {
                    manager.reload();
                    reloadSubreddits();
                    adapter.notifyDataSetChanged();
                }
            }).show();
		} else if (id == R.id.menu_sort) {
			// Sorts the adapter's list in place, then stores that order in the manager.
			manager.sort(adapter.getObjects());
			manager.setSubreddits(adapter.getObjects());
			adapter.notifyDataSetChanged();
		} else if (id == android.R.id.home) {
			finish();
		} else
			ret = super.onOptionsItemSelected(item);
		return ret;
	}

	/**
	 * Replaces the adapter's list with a fresh copy reloaded from the manager.
	 */
	public void onEvent(NavigationDrawerRefreshEvent event) {
		this.reloadSubreddits();
	}

}
