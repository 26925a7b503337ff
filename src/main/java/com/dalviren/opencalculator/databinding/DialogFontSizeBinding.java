// Hand-written view binding of layout dialog_font_size.
package com.dalviren.opencalculator.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalviren.opencalculator.R;

/**
 * Keeps direct references to the views of layout dialog_font_size, found by id when the binding is
 * built; an id the layout lacks yields a null field.
 */
public final class DialogFontSizeBinding {
    private final LinearLayout rootView;
    /**
     * A RadioGroup keeps only one of its child radio buttons checked at a time.
     */
    public final RadioGroup radioGroup;
    public final RadioButton smallRadioButton;
    public final RadioButton bigRadioButton;
    public final RadioButton extraBigRadioButton;
    public final Button saveButton;
    public final Button closeButton;

    private DialogFontSizeBinding(LinearLayout rootView) {
        this.rootView = rootView;
        radioGroup = rootView.findViewById(R.id.radioGroup);
        smallRadioButton = rootView.findViewById(R.id.smallRadioButton);
        bigRadioButton = rootView.findViewById(R.id.bigRadioButton);
        extraBigRadioButton = rootView.findViewById(R.id.extraBigRadioButton);
        saveButton = rootView.findViewById(R.id.saveButton);
        closeButton = rootView.findViewById(R.id.closeButton);
    }

    /**
     * No parent is given and nothing is attached; a root other than LinearLayout makes the cast
     * throw.
     */
    public static DialogFontSizeBinding inflate(LayoutInflater inflater) {
        return new DialogFontSizeBinding((LinearLayout) inflater.inflate(R.layout.dialog_font_size, null, false));
    }

    /**
     * The inflated root that holds all the fields.
     */
    public LinearLayout getRoot() {
        return rootView;
    }
}
