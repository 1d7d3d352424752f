/*
 * Robolectric tests of the settings screen and of how the subreddit list is stored. titles builds
 * a new SubredditsManager over the application and returns its titles in order; this class and
 * OrganizerTest use it to read back what each action saved. tapFile and fileRows read the file
 * chooser dialog's ListView, whose items are File objects. The tests cover the version title and
 * loop setting, clearing the list and the default, the feedback mail, export and import through
 * the chooser, and a one-time move from a serialized list into JSON.
 */
package net.evvavan.imgurbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.evvavan.imgurbrowser.settings.Feedback;
import net.evvavan.imgurbrowser.settings.SettingsFragment;
import net.evvavan.imgurbrowser.subreddits.Subreddit;
import net.evvavan.imgurbrowser.subreddits.SubredditsManager;
import net.evvavan.imgurbrowser.util.ObjectSaver;

/** Settings: preferences, clearing, import and export, and the old list's migration */
public class SettingsTest extends StandInTest {

    /**
     * Also called from OrganizerTest, so it stays package-visible and static.
     */
    static List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (Subreddit sub : new SubredditsManager(RuntimeEnvironment.getApplication()).subreddits)
            titles.add(sub.getTitle());
        return titles;
    }

    @Test
    public void preferencesShowTheVersionHideProAndKeepTheLoopSetting() {
        SettingsFragment settings = startSettings();
        assertEquals("Version 1.0", settings.findPreference("appPreference").getTitle().toString());
        assertNull("the free build has no pro category", settings.findPreference("proCategory"));
        clickPreference(settings, "betaPlayerLoop");
        // The click turned the checkbox preference on in the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings.getActivity()).getBoolean("betaPlayerLoop", false));
    }

    @Test
    public void clearingSubredditsAsksFirst() {
        new SubredditsManager(RuntimeEnvironment.getApplication()).add(new Subreddit("Cats", "r/cats"));
        SettingsFragment settings = startSettings();
        clickPreference(settings, "clearSubredditList");
        // Negative cancels: the 8 entries, seven built-in plus Cats, remain.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleLoopers();
        assertEquals(8, titles().size());
        clickPreference(settings, "clearSubredditList");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleLoopers();
        // Confirming resets the list to the seven built-in entries, not to an empty list.
        assertEquals(Arrays.asList("Pics", "Funny", "Aww", "Earth Porn", "Advice Animals", "Gifs", "Gaming"), titles());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingTheDefaultDeletesIt() {
        Subreddit cats = new Subreddit("Cats", "r/cats");
        cats.setInitial(true);
        new SubredditsManager(RuntimeEnvironment.getApplication()).add(cats);
        // Setting a default wrote default.json into the files dir; clearing must delete it.
        File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "default.json");
        assertTrue(stored.exists());
        clickPreference(startSettings(), "clearDefault");
        assertFalse(stored.exists());
        // Cats stays at index 7 but loses its default flag.
        assertFalse(new SubredditsManager(RuntimeEnvironment.getApplication()).subreddits.get(7).initial);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackStartsAMailAndFinishes() {
        SettingsFragment settings = startSettings();
        clickPreference(settings, "Feedback");
        Intent open = shadowOf(settings.getActivity()).getNextStartedActivity();
        assertEquals(Feedback.class.getName(), open.getComponent().getClassName());
        // Only create runs: the mail intent has been started by then and the activity is already
        // finishing.
        Feedback feedback = Robolectric.buildActivity(Feedback.class, open).create().get();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(feedback.isFinishing());
    }

    /** Taps the row of that name in the file dialog */
    private static void tapFile(String name) {
        // The dialog's content view is the ListView of File items.
        ListView files = (ListView) shadowOf(latestDialog()).getView();
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (((File) files.getAdapter().getItem(i)).getName().equals(name)) {
                // Clicks with a null view; position and id are both i.
                files.performItemClick(null, i, i);
                idleLoopers();
                return;
            }
        }
        // Fails the test when no row has the name, rather than doing nothing.
        throw new AssertionError("No row " + name);
    }

    private static List<String> fileRows() {
        ListView files = (ListView) shadowOf(latestDialog()).getView();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < files.getAdapter().getCount(); i++)
            names.add(((File) files.getAdapter().getItem(i)).getName());
        return names;
    }

    @Test
    public void exportWritesTheListIntoTheChosenFolderAndImportReadsItBack() throws Exception {
        // A folder and a plain file are put in external storage, so the chooser has both kinds to
        // list.
        File storage = Environment.getExternalStorageDirectory();
        File backup = new File(storage, "backup");
        backup.mkdirs();
        FileUtils.writeStringToFile(new File(storage, "notes.txt"), "not a list");
        SettingsFragment settings = startSettings();

        clickPreference(settings, "importExportSubreddits");
        // Index 1 is export, which lists folders only, with ".." for the parent.
        chooseItem(1);
        assertEquals("folders only", Arrays.asList("..", "backup"), fileRows());
        tapFile("backup");
        // Positive confirms the folder now open, backup.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleLoopers();
        File exported = new File(backup, "subreddits.json");
        // Export writes a JSON array of title and url objects in list order, starting with Pics
        // and Funny.
        assertTrue(FileUtils.readFileToString(exported).startsWith("[{\"title\":\"Pics\",\"url\":\"r/pics\"},{\"title\":\"Funny\""));

        // Overwrites the export with a two-entry list to import.
        FileUtils.writeStringToFile(exported, "[{\"title\":\"Cats\",\"url\":\"r/cats\"},{\"title\":\"Pics\",\"url\":\"r/pics\"}]");
        clickPreference(settings, "importExportSubreddits");
        // Index 0 is import, whose chooser lists files as well as folders.
        chooseItem(0);
        tapFile("notes.txt");
        // The text file is not a list, so loading fails with a toast naming its absolute path.
        assertEquals("Could not load file " + new File(storage, "notes.txt").getAbsoluteFile(), ShadowToast.getTextOfLatestToast());
        clickPreference(settings, "importExportSubreddits");
        chooseItem(0);
        // One tap opens backup and the next picks the file; the imported list replaces the current
        // one, not merged with it.
        tapFile("backup");
        tapFile("subreddits.json");
        assertEquals(Arrays.asList("Cats", "Pics"), titles());
    }

    @Test
    public void theOldSerializedListMovesIntoJsonOnce() throws Exception {
        File old = new File(RuntimeEnvironment.getApplication().getFilesDir(), ObjectSaver.OLD_SUBREDDTIS_FILE);
        // Writes the old list with Java serialization under ObjectSaver's old file name.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(old))) {
            out.writeObject(new ArrayList<Subreddit>(Arrays.asList(new Subreddit("Gallery", "gallery"),
                    new Subreddit("Cats", "r/cats"), new Subreddit("Random", "random"), new Subreddit("Pics", "r/pics"))));
        }
        // The first SubredditsManager built finds the old file, keeps Cats and Pics, writes
        // subreddits.json and deletes the old file.
        assertEquals("gallery and random entries are dropped", Arrays.asList("Cats", "Pics"), titles());
        assertFalse(old.exists());
        assertTrue(new File(old.getParentFile(), "subreddits.json").exists());
        // A second read comes from the JSON file alone and gives the same two titles.
        assertEquals(Arrays.asList("Cats", "Pics"), titles());
    }
}
