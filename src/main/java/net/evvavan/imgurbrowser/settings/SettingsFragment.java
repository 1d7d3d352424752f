/*
 * Builds the settings screen from an XML preference resource and attaches a click handler to each
 * action preference. The version name is appended to one preference title. Each subreddit action
 * constructs a fresh SubredditsManager from the activity and then resets it, clears its default,
 * replaces its list or reads its list. Import and export go through FileExplorerDialog and Gson.
 * The image save folder is kept in the shared preferences under the key saveImagesFolder, and its
 * preferences are removed entirely when Imgur.isPro reports false.
 */
package net.evvavan.imgurbrowser.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.evvavan.imgurbrowser.R;
import net.evvavan.imgurbrowser.events.NewDefaultPageEvent;
import net.evvavan.imgurbrowser.misc.FileExplorerDialog;
import net.evvavan.imgurbrowser.navigation.NavigationData;
import net.evvavan.imgurbrowser.subreddits.Subreddit;
import net.evvavan.imgurbrowser.subreddits.SubredditsManager;
import net.evvavan.imgurbrowser.util.Imgur;
import net.evvavan.imgurbrowser.util.JSONSaver;

import org.apache.commons.io.FileUtils;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings);

        /*
          Update version name on preferences
         */
        try {
            // Reads this app's own package info; if the lookup throws, the trace is printed and
            // the title is left as loaded from XML.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            Preference appPreference = findPreference("appPreference");

            // Always empty here, so the title ends up as its XML text, a space and the version
            // name.
            String proString = "";

            appPreference.setTitle(appPreference.getTitle() + " " + pInfo.versionName + proString);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        Preference clearCats = findPreference("clearSubredditList");
        clearCats.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                clearSubreddits();
                // Returning false leaves the click unconsumed, so the preference's default click
                // handling still runs after the dialog is shown.
                return false;
            }
        });

        Preference clearDefault = findPreference("clearDefault");
        clearDefault.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Delete it from memory and then update the manager
                JSONSaver<NavigationData> saver = new JSONSaver<>(getActivity(), "default.json", new TypeToken<NavigationData>() {
                }.getType());
                saver.delete();

                SubredditsManager manager = new SubredditsManager(getActivity());
                manager.clearDefault();
                manager.save();

                // Posted only after save, so the cleared default is already persisted when
                // subscribers are notified.
                EventBus.getDefault().post(new NewDefaultPageEvent());

                Toast.makeText(getActivity(), "Done", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        Preference editSubs = findPreference("editSubs");
        editSubs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the drag-and-drop organizer; changes made there are written through
                // SubredditsManager, not back to this fragment.
                Intent getImageIntent = new Intent(getActivity(), SubredditOrganizerActivity.class);
                startActivity(getImageIntent);
                return false;
            }
        });


        Preference backupPref = findPreference("importExportSubreddits");
        backupPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                displayImportExport();

                return false;
            }
        });

        // Must run after addPreferencesFromResource, since it looks up the save-folder preferences
        // by key.
        saveImages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Use the fragment_settings.xml as the layout
        return inflater.inflate(R.layout.fragment_settings, null);
    }

    /**
     * Asks for confirmation first; only Yes resets the list, while No has no listener and just
     * dismisses the dialog.
     */
    private void clearSubreddits() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Clear Subreddits");
        builder.setMessage("Are you sure?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SubredditsManager manager = new SubredditsManager(getActivity());
                manager.reset();

                Toast.makeText(getActivity(), "Done", Toast.LENGTH_SHORT).show();
            }

        });
        builder.setNegativeButton("No", null);

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Users who are not pro lose the whole pro category, so the folder listeners below are
     * attached only for pro users. The folder shown falls back to the public Pictures directory
     * when the key has never been written.
     */
    private void saveImages() {
        final PreferenceCategory proCategory = (PreferenceCategory) findPreference("proCategory");
        final Preference saveFolder = findPreference("saveImagesFolder");
        final String defaultFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        final String currentFolder = getPreferenceManager().getSharedPreferences().getString("saveImagesFolder", defaultFolder);
        final Preference resetSaveFolder = findPreference("clearDefaultSaveImage");

        saveFolder.setDefaultValue(defaultFolder);

        if (!Imgur.isPro(getActivity())) {
            getPreferenceScreen().removePreference(proCategory);
        } else {
            saveFolder.setSummary(currentFolder);

            saveFolder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the explorer at the folder stored when this fragment was created; the
                    // chosen file's absolute path replaces the stored value and the summary.
                    FileExplorerDialog dialog = new FileExplorerDialog(getActivity(), new File(currentFolder), false, false);

                    dialog.show(new FileExplorerDialog.Listener() {
                        @Override
                        public void OnSelected(File file) {
                            getPreferenceManager().getSharedPreferences().edit().putString("saveImagesFolder", file.getAbsolutePath()).apply();
                            saveFolder.setSummary(file.getAbsolutePath());
                        }
                    });
                    return true;
                }
            });

            resetSaveFolder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Writes the Pictures path back instead of removing the key, so later reads
                    // get it directly.
                    getPreferenceManager().getSharedPreferences().edit().putString("saveImagesFolder", defaultFolder).apply();
                    saveFolder.setSummary(defaultFolder);
                    return true;
                }
            });

        }
    }

    private void displayImportExport() {
        final CharSequence[] items = {"Import", "Export"};
        new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is Import; any other index, here only 1, exports.
                if (which == 0) {
                    importSubreddits();
                } else {
                    exportSubreddits();
                }
            }
        }).show();
    }

    /**
     * Starts at the external storage root. The whole file is read as text and parsed as a JSON
     * array of subreddits, which replaces the manager's list; any failure in reading or parsing
     * skips setSubreddits and shows the path instead.
     */
    private void importSubreddits() {
        final File folder = Environment.getExternalStorageDirectory();

        FileExplorerDialog fl = new FileExplorerDialog(getActivity(), folder, true, true);
        fl.show(new FileExplorerDialog.Listener() {
            @Override
            public void OnSelected(File file) {
                try {
                    String json = FileUtils.readFileToString(file);
                    // Gson fills only the fields named in the file, so a file made by export sets
                    // title and url and nothing else.
                    ArrayList<Subreddit> subs = new Gson().fromJson(json, new TypeToken<ArrayList<Subreddit>>() {
                    }.getType());
                    SubredditsManager manager = new SubredditsManager(getActivity());
                    manager.setSubreddits(subs);

                    Toast.makeText(getActivity(), "File loaded successfully", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Could not load file " + file.getAbsoluteFile(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void exportSubreddits() {
        final File folder = Environment.getExternalStorageDirectory();

        FileExplorerDialog fl = new FileExplorerDialog(getActivity(), folder, false, false);
        fl.show(new FileExplorerDialog.Listener() {
            @Override
            public void OnSelected(File folder) {
                // The listener's folder parameter shadows the outer one; the file is always named
                // subreddits.json inside the chosen folder.
                File file = new File(folder, "subreddits.json");
                // Copying into SaveSub keeps only title and url, so fields like the view count and
                // initial flag are not exported.
                ArrayList<SaveSub> subs = new ArrayList<>();
                ArrayList<Subreddit> subreddits = new SubredditsManager(getActivity()).subreddits;
                for (Subreddit sub : subreddits)
                    subs.add(new SaveSub(sub.title, sub.url));
                String json = new Gson().toJson(subs);
                try {
                    // Replaces any existing file of that name; on IOException the trace is printed
                    // and an error toast is shown.
                    FileUtils.writeStringToFile(file, json);
                    Toast.makeText(getActivity(), file.getAbsolutePath() + " Saved", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error saving list", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Gson writes these fields under their own names, title and url, which match Subreddit's
     * fields of the same names so import can read the file back.
     */
    public static class SaveSub {
        String title;
        String url;

        public SaveSub(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }

}
