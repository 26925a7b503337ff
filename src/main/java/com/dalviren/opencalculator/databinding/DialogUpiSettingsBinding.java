// Hand-written view binding of layout dialog_upi_settings.
package com.dalviren.opencalculator.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalviren.opencalculator.R;

/**
 * References to the views of layout dialog_upi_settings, each found by id once at construction; a
 * field is null if its id is absent.
 */
public final class DialogUpiSettingsBinding {
    private final LinearLayout rootView;
    /**
     * Both inputs hold raw user text; nothing here checks or trims it.
     */
    public final EditText upiIdInput;
    public final EditText payeeNameInput;
    public final Button saveButton;
    public final Button closeButton;

    private DialogUpiSettingsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        upiIdInput = rootView.findViewById(R.id.upiIdInput);
        payeeNameInput = rootView.findViewById(R.id.payeeNameInput);
        saveButton = rootView.findViewById(R.id.saveButton);
        closeButton = rootView.findViewById(R.id.closeButton);
    }

    /**
     * Inflates with no parent; the root must be a LinearLayout for the cast to succeed.
     */
    public static DialogUpiSettingsBinding inflate(LayoutInflater inflater) {
        return new DialogUpiSettingsBinding((LinearLayout) inflater.inflate(R.layout.dialog_upi_settings, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
