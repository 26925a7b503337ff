// Hand-written view binding of layout dialog_display_settings.
package com.dalviren.opencalculator.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalviren.opencalculator.R;

/**
 * Holds the views of layout dialog_display_settings, each found once by id in the constructor; a
 * missing id leaves its field null.
 */
public final class DialogDisplaySettingsBinding {
    private final LinearLayout rootView;
    public final RadioGroup radioGroup;
    public final RadioButton dq11RadioButton;
    public final RadioButton qrCodeRadioButton;
    public final Button saveButton;
    public final Button closeButton;

    /**
     * Lookups search the whole tree, so each id must be unique in the layout.
     */
    private DialogDisplaySettingsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        radioGroup = rootView.findViewById(R.id.radioGroup);
        dq11RadioButton = rootView.findViewById(R.id.dq11RadioButton);
        qrCodeRadioButton = rootView.findViewById(R.id.qrCodeRadioButton);
        saveButton = rootView.findViewById(R.id.saveButton);
        closeButton = rootView.findViewById(R.id.closeButton);
    }

    /**
     * Inflated with no parent and not attached; the cast fails with ClassCastException unless the
     * layout's root is a LinearLayout.
     */
    public static DialogDisplaySettingsBinding inflate(LayoutInflater inflater) {
        return new DialogDisplaySettingsBinding((LinearLayout) inflater.inflate(R.layout.dialog_display_settings, null, false));
    }

    /**
     * Returns the inflated tree that holds every field's view.
     */
    public LinearLayout getRoot() {
        return rootView;
    }
}
