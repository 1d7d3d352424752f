/*
 * Builds a dialog that turns a typed url and an optional name into a new Subreddit. The new entry
 * is always handed to the caller's callback, and it is saved through a SubredditsManager only when
 * the keep box is ticked. The constructor wires the views and the OK handler, and show() must be
 * called afterwards to display the dialog. The keep box controls whether the name and default
 * fields are enabled and whether the entry is saved. forceSave fixes keep on and hides the box.
 */
package net.evvavan.imgurbrowser.subreddits;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import net.evvavan.imgurbrowser.R;

public class AddSubredditDialog {
    private AlertDialog alertDialog;
    /**
     * Created per dialog from the given context. Its add() writes the updated list to
     * subreddits.json and posts a drawer refresh event.
     */
    private SubredditsManager manager;

    /*
     * The Dialog needs a callback to notify when something is added
     * in order to refresh the ListView.
     */
    public interface SubredditCallback {
        void newSubreddit(Subreddit newSubreddit);
    }

    public AddSubredditDialog(final Context context, final boolean forceSave, final SubredditCallback callback) {
        manager = new SubredditsManager(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_subreddit_add, null);

        final EditText urlText = (EditText) layout.findViewById(R.id.subreddit_url_text);
        final EditText nameText = (EditText) layout.findViewById(R.id.subreddit_name_text);
        final CheckBox keepBox = (CheckBox) layout.findViewById(R.id.keep_box);
        final CheckBox defaultBox = (CheckBox) layout.findViewById(R.id.default_box);

        // The name and default fields only matter for a kept entry, so they follow the keep box on
        // each click. The setChecked call below does not fire this click listener.
        keepBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameText.setEnabled(keepBox.isChecked());
                defaultBox.setEnabled(keepBox.isChecked());
            }
        });

        // With forceSave the entry is always kept. The box is checked and hidden so the user
        // cannot turn it off, and the fields that depend on it are enabled.
        if (forceSave) {
            // Keep this solid
            keepBox.setChecked(true);
            keepBox.setEnabled(true);
            nameText.setEnabled(true);
            defaultBox.setEnabled(true);

            // Remove the keep box
            keepBox.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder
                .setTitle("Custom Subreddit")
                .setCancelable(true)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String url   = urlText.getText().toString();
                        String name  = nameText.getText().toString();

                        // Make sure the url starts with r/
                        if (!url.startsWith("r/")) {
                            // Example: "pics" becomes "r/pics", "r/pics" stays as it is, and an
                            // empty field becomes "r/".
                            url = "r/" + url;
                        }

                        // If no name was provided the subreddit name will be the url
                        if (name == null || name.length() == 0) {
                            // An empty name falls back to the already prefixed url, so typing only
                            // "pics" gives the title "r/pics".
                            name = url;
                        }

                        // Some additional info for the new subreddit
                        boolean keep       = keepBox.isChecked();
                        // The default flag only counts for kept entries, so an unsaved entry is
                        // never marked initial, even if its box was ticked before keep was
                        // unticked.
                        boolean initial    = keepBox.isChecked() && defaultBox.isChecked();

                        // Create the new subreddit
                        Subreddit sub = new Subreddit(name, url);
                        sub.setInitial(initial);

                        // Without keep, nothing is written and the subreddit exists only in what
                        // the callback does with it.
                        if (keep) {
                            manager.add(sub);
                        }

                        // The callback runs for kept and unkept entries alike, and only after any
                        // save has finished.
                        callback.newSubreddit(sub);
                    }
                });

        alertDialog = builder.create();
    }

    public void show() {
        alertDialog.show();
    }
}
