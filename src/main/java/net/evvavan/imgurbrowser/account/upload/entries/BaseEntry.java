package net.evvavan.imgurbrowser.account.upload.entries;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.evvavan.imgurbrowser.R;

/**
 * Base Entry layout class.
 * You can add/replace the button click handler so that you can
 * add different entry element types.
 * This will handle most of the entry events.
 */
public class BaseEntry extends LinearLayout {

    /**
     * Kept so subclasses can build dialogs from it and cast it to an Activity to inflate layouts
     * or start activities.
     */
    public Context mContext;
    /**
     * Subclasses read this to ignore clicks while disabled; EditTextEntry.onClick returns early
     * when it is false.
     */
    public boolean enabled = true;

    /**
     * Default constructor
     *
     * @param pContext Context of the application
     */
    public BaseEntry(Context pContext) {
        super(pContext);
        mContext = pContext;
    }

    /**
     * Called when the button is clicked.
     */
    public void onClick() {
    }

    /**
     * The base entry carries no value; subclasses override this with a narrower return type such
     * as Boolean or String.
     */
    public Object getValue() {
        return null;
    }

    /**
     * Get the title of this entry
     *
     * @return Returns the title
     */
    public String getTitle() {
        String ret = "";
        // A layout without titleText, or one where it is not a TextView, yields an empty string
        // instead of throwing.
        try {
            ret = ((TextView) findViewById(R.id.titleText)).getText().toString();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Sets the title for this entry
     *
     * @param text The title
     */
    public void setTitle(String text) {
        // Does nothing if the layout has no titleText view.
        try {
            ((TextView) findViewById(R.id.titleText)).setText(text);
        } catch (Exception e) {
        }
    }

    /**
     * Gets the summary (bottom small text) of this entry
     *
     * @return The summary
     */
    public String getSummary() {
        String ret = "";
        try {
            ret = ((TextView) findViewById(R.id.summaryText)).getText().toString();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Sets the summary (bottom small text)
     *
     * @param text The summary
     */
    public void setSummary(String text) {
        try {
            ((TextView) findViewById(R.id.summaryText)).setText(text);
        } catch (Exception e) {
        }
    }

    /**
     * Enables this entry
     */
    public void enable() {
        enabled = true;
        // Unlike the getters and setters, this needs both titleText and summaryText in the
        // inflated layout.
        findViewById(R.id.titleText).setEnabled(true);
        findViewById(R.id.summaryText).setEnabled(true);
    }

    /**
     * Disables this entry
     */
    public void disable() {
        enabled = false;
        findViewById(R.id.titleText).setEnabled(false);
        findViewById(R.id.summaryText).setEnabled(false);
    }

    /**
     * Enables/Disables this entry
     *
     * @param en Whether to enable or disable
     */
    @Override
    public void setEnabled(boolean en) {
        // Goes through enable() and disable() so subclass overrides also toggle their own views.
        // The LinearLayout's own enabled state is left unchanged.
        if (en) {
            enable();
        } else {
            disable();
        }

    }
}
