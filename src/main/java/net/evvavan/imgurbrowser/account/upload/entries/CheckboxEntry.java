package net.evvavan.imgurbrowser.account.upload.entries;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import net.evvavan.imgurbrowser.R;

/**
 * Entry with a checkbox
 */
public class CheckboxEntry extends BaseEntry {

    /**
     * Kept so a listener can be attached without another lookup.
     */
    private CheckBox check;

    public CheckboxEntry(Context pContext) {
        super(pContext);
        // The Context must be an Activity, or the cast throws ClassCastException.
        addView(((Activity) pContext).getLayoutInflater().inflate(R.layout.entry_checkbox, null));
        check = ((CheckBox) findViewById(R.id.checkbox));
    }

    /**
     * Sets whether the checkbox is checked or not
     *
     * @param checked Whether it is checked or not
     */
    public void check(Boolean checked) {
        ((CheckBox) findViewById(R.id.checkbox)).setChecked(checked);
    }

    /**
     * Narrows the base return type to Boolean, which reflects the checkbox's current state.
     */
    public Boolean getValue() {
        return ((CheckBox) findViewById(R.id.checkbox)).isChecked();
    }

    @Override
    public void enable() {
        // Calling super first keeps the title and summary in step with the checkbox.
        super.enable();
        findViewById(R.id.checkbox).setEnabled(true);
    }

    @Override
    public void disable() {
        // Mirrors enable(): title, summary and checkbox are always disabled together.
        super.disable();
        findViewById(R.id.checkbox).setEnabled(false);
    }


    /**
     * Adds an onCheck event listener to the checkbox
     *
     * @param listener The listener to add
     */
    public void setOnCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        check.setOnCheckedChangeListener(listener);
    }
}
