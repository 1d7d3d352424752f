/*
 * Entry that only shows a title and summary from the entry_text layout and keeps the base class's
 * empty click handler.
 */
package net.evvavan.imgurbrowser.account.upload.entries;

import android.app.Activity;
import android.content.Context;

import net.evvavan.imgurbrowser.R;

/**
 * Simple text entry.
 * No action
 */
public class TextEntry extends BaseEntry {
    public TextEntry(Context pContext) {
        super(pContext);

        addView(((Activity) pContext).getLayoutInflater().inflate(R.layout.entry_text, null));
    }
}
