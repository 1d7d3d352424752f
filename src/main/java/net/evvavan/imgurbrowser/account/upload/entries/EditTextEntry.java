/*
 * Entry whose value is its summary text. A click on an enabled entry opens a dialog titled with
 * the entry's title and holding an empty field; OK copies the typed text into the summary, which
 * getValue then returns.
 */
package net.evvavan.imgurbrowser.account.upload.entries;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import net.evvavan.imgurbrowser.R;

/**
 * Edit text entry.
 * When you click the entry it opens a dialog with an edittext to edit the entry
 * and set the summary.
 */
public class EditTextEntry extends BaseEntry {
    public EditTextEntry(Context pContext) {
        super(pContext);

        addView(((Activity) pContext).getLayoutInflater().inflate(R.layout.entry_base, null));
    }

    /**
     * Disabled entries ignore clicks. Cancel or dismissing the dialog leaves the summary
     * unchanged, and the field starts empty rather than holding the current value.
     */
    public void onClick() {
        if (!enabled) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final EditText text = new EditText(mContext);

        builder.setView(text);
        builder.setTitle(getTitle())
                .setCancelable(true)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setSummary(text.getText().toString());
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public String getValue() {
        return getSummary();
    }
}
