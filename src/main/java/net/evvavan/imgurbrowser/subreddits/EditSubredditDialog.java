/*
 * Shows a dialog prefilled from an existing Subreddit at a given list position, letting the user
 * either save changes to it or delete it. Both actions go through a fresh SubredditsManager and
 * then call the callback's refresh(). Edits are written into the passed object itself before it is
 * stored at that index, so the caller's reference sees the new values. show() displays the built
 * dialog.
 */
package net.evvavan.imgurbrowser.subreddits;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;

import net.evvavan.imgurbrowser.R;

public class EditSubredditDialog {
    private AlertDialog alertDialog;
    private SubredditsManager manager;

    public interface SubredditCallback {
        void refresh();
    }

    /**
     * index must point to the same entry as original in the list as loaded from storage, because
     * edit() and remove() work by position only.
     */
    public EditSubredditDialog(final Context context, final int index, final Subreddit original, final SubredditCallback callback) {
        manager = new SubredditsManager(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_subreddit_edit, null);

        final AQuery aq = new AQuery(layout);

        aq.find(R.id.cat_name_text).text(original.title);
        aq.find(R.id.cat_url_text).text(original.url);
        aq.find(R.id.default_box).checked(original.initial);

        // Keeping is not a choice for an entry that already exists, so the keep box is hidden.
        aq.find(R.id.keep_box).gone();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder
                .setTitle("Edit Subreddit")
                .setCancelable(true)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String name = aq.find(R.id.cat_name_text).getText().toString();
                        String url  = aq.find(R.id.cat_url_text).getText().toString();
                        boolean def = aq.find(R.id.default_box).isChecked();

                        // The same prefix rule as when adding: "cats" is stored as "r/cats".
                        if (!url.startsWith("r/")) {
                            url = "r/" + url;
                        }

                        // After prefixing, the url has at least the two characters of "r/", so in
                        // practice an empty name decides the outcome. An empty name leaves the
                        // entry untouched and shows the toast.
                        if (name != null && name.length() > 0 && url.length() > 0) {
                            original.setUrl(url);
                            original.setTitle(name);
                            // Setting initial to true makes edit() clear every other entry's flag
                            // first, including the old value at this index.
                            original.initial = def;
                            manager.edit(index, original);
                            callback.refresh();
                        } else {
                            Toast.makeText(context, "If you want to edit this subreddit provide a name and a url for it.", Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNeutralButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Delete asks for no confirmation. If the deleted entry was the default,
                        // remove() makes the first remaining entry the default.
                        manager.remove(index);
                        callback.refresh();
                    }
                });

        alertDialog = builder.create();
    }

    public void show() {
        alertDialog.show();
    }
}
