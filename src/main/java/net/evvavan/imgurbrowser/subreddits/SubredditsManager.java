/*
 * Keeps the user's subreddit list in memory and in subreddits.json, and mirrors the first entry
 * flagged initial into default.json as NavigationData. Each instance loads on construction through
 * reload(). reload() first migrates a legacy serialized file, falls back to a built-in default
 * list, and drops entries whose url is "gallery" or "random". add, edit, remove and setSubreddits
 * change the in-memory list, update default.json through checkDefault(), save, and post a
 * NavigationDrawerRefreshEvent on the EventBus. Separate instances share only the files, so one
 * does not see another's changes until it reloads.
 */
package net.evvavan.imgurbrowser.subreddits;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.evvavan.imgurbrowser.events.NavigationDrawerRefreshEvent;
import net.evvavan.imgurbrowser.events.NewDefaultPageEvent;
import net.evvavan.imgurbrowser.navigation.NavigationData;
import net.evvavan.imgurbrowser.util.JSONSaver;
import net.evvavan.imgurbrowser.util.ObjectSaver;

public class SubredditsManager {

    private Context mContext;
    private JSONSaver<ArrayList<Subreddit>> mJsonSaver;
    private ArrayList<Subreddit> mDefaults;

    /**
     * Public but reassigned by reload() and reset(), so a reference a caller holds can stop being
     * the manager's list.
     */
    public ArrayList<Subreddit> subreddits;

    public SubredditsManager(Context context) {
        mContext = context;
        mDefaults = new ArrayList<Subreddit>();

        // Create the default list of subreddits
        mDefaults.add(new Subreddit("Pics", "r/pics"));
        mDefaults.add(new Subreddit("Funny", "r/funny"));
        mDefaults.add(new Subreddit("Aww", "r/aww"));
        mDefaults.add(new Subreddit("Earth Porn", "r/earthporn"));
        mDefaults.add(new Subreddit("Advice Animals", "r/adviceanimals"));
        mDefaults.add(new Subreddit("Gifs", "r/gifs"));
        mDefaults.add(new Subreddit("Gaming", "r/gaming"));

        Type listType = new TypeToken<ArrayList<Subreddit>>() {}.getType();
        // A fixed file name, so every instance reads and writes the same file.
        mJsonSaver = new JSONSaver<ArrayList<Subreddit>>(context, "subreddits.json", listType);

        reload();
    }

    public void add(Subreddit sub) {
        // Clearing first means that adding a flagged entry unflags all the others.
        if (sub.initial) {
            clearDefault();
        }
        subreddits.add(sub);
        checkDefault();

        mJsonSaver.save(subreddits);

        EventBus.getDefault().post(new NavigationDrawerRefreshEvent());
    }

    public void edit(int index, Subreddit subreddit) {
        if (subreddit.initial) {
            clearDefault();
        }
        // Replaces by position. An out-of-range index throws IndexOutOfBoundsException before
        // anything is written to disk.
        subreddits.set(index, subreddit);
        checkDefault();

        mJsonSaver.save(subreddits);

        EventBus.getDefault().post(new NavigationDrawerRefreshEvent());
    }

    public void clearDefault() {
        for (Subreddit sub: subreddits) {
            sub.initial = false;
        }
    }

    /**
     * Uses the first flagged entry in list order. With none flagged, default.json is deleted, so a
     * list with no initial entry leaves no stored default page.
     */
    private void checkDefault() {
        Subreddit def = null;
        for (Subreddit sub: subreddits) {
            if (sub.initial) {
                def = sub;
                break;
            }
        }

        // A new saver is built on each call and writes default.json next to subreddits.json.
        JSONSaver<NavigationData> mDefSaver = new JSONSaver<NavigationData>(mContext, "default.json",  (new TypeToken<NavigationData>() {}.getType()));

        if (def == null) {
            mDefSaver.delete();
        } else {
            mDefSaver.save(new NavigationData(def));
        }
    }

    /**
     * If the removed entry was the default, the first remaining one becomes the default, in
     * default.json too. An empty list is left with no default.
     */
    public void remove(int index) {
        // Example: with [Pics*, Funny, Aww] where Pics is the default, remove(0) gives [Funny*,
        // Aww], and checkDefault then writes Funny to default.json.
        Subreddit sub = subreddits.get(index);
        subreddits.remove(index);
        if (sub.initial && !subreddits.isEmpty()) {
            // If we delete the default category
            // just set another one as default
            subreddits.get(0).initial = true;
        }
        checkDefault();
        mJsonSaver.save(subreddits);

        EventBus.getDefault().post(new NavigationDrawerRefreshEvent());
    }

    public void setSubreddits(ArrayList<Subreddit> subreddits) {
        // Saves and then reloads from disk, so the gallery and random filter is applied again and
        // this.subreddits becomes the freshly parsed list.
        this.subreddits.clear();
        this.subreddits.addAll(subreddits);
        mJsonSaver.save(this.subreddits);
        checkDefault();
        reload();

        EventBus.getDefault().post(new NavigationDrawerRefreshEvent());
    }

    /**
     * Matches by title and url rather than by identity, so an equal object from another manager
     * instance works. Only the first match is counted and saved.
     */
    public void increaseViews(Subreddit subreddit) {
        for (Subreddit sub: subreddits) {
            if (sub.getTitle().equals(subreddit.getTitle()) && sub.getUrl().equals(subreddit.getUrl())) {
                sub.views++;
                mJsonSaver.save(subreddits);
                break;
            }
        }
    }

    /**
     * Runs on every reload, but once the old file is found it is converted to JSON and deleted, so
     * later loads skip this.
     */
    private void importOld() {
        File dir = mContext.getFilesDir();
        File file = new File(dir.getAbsoluteFile() + File.separator + ObjectSaver.OLD_SUBREDDTIS_FILE);
        if (file.exists()) {
            ObjectSaver objectSaver = new ObjectSaver(mContext, ObjectSaver.OLD_SUBREDDTIS_FILE);
            mJsonSaver.save((ArrayList<Subreddit>) objectSaver.load());
            file.delete();
        }
    }

    public ArrayList<Subreddit> reload() {
        importOld();
        subreddits = mJsonSaver.load();
        if (subreddits == null) {
            // With nothing stored, the list is a copy of this instance's defaults list, so later
            // changes leave mDefaults as built.
            subreddits = new ArrayList<Subreddit>(mDefaults);
            mJsonSaver.save(subreddits);
        }

        List<Subreddit> toRemove = new ArrayList<Subreddit>();

        for (Subreddit sub: subreddits) {
            // Filtered on every load. Such entries leave memory, but the file keeps them until the
            // next save.
            if (sub.getUrl().equals("gallery") || sub.getUrl().equals("random")) {
                toRemove.add(sub);
            }
        }

        subreddits.removeAll(toRemove);

        return subreddits;
    }

    // Sort by views
    public ArrayList<Subreddit> sort(ArrayList<Subreddit> cats) {
        // Sorts the given list in place with the highest views first. Collections.sort is stable,
        // so equal counts keep their order. Example: views 3, 10, 3 become 10, 3, 3.
        Collections.sort(cats, new Comparator<Subreddit>() {
            @Override
            public int compare(final Subreddit lhs, final Subreddit rhs) {
                if (lhs.views < rhs.views) {
                    return 1;
                } else if (lhs.views > rhs.views) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return cats;
    }

    public void save() {
        mJsonSaver.save(subreddits);
    }

    /**
     * Unlike remove(), this deletes default.json directly instead of going through checkDefault(),
     * and it also posts NewDefaultPageEvent.
     */
    public void reset() {
        subreddits = new ArrayList<Subreddit>(mDefaults);
        mJsonSaver.save(subreddits);

        JSONSaver<NavigationData> mDefSaver = new JSONSaver<NavigationData>(mContext, "default.json",  (new TypeToken<NavigationData>() {}.getType()));
        mDefSaver.delete();

        EventBus.getDefault().post(new NavigationDrawerRefreshEvent());
        EventBus.getDefault().post(new NewDefaultPageEvent());
    }
}
