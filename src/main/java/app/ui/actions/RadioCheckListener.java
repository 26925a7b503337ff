/*
 * Maps a checked radio button id to a DisplayType or FontSize by comparing it with the button ids
 * from the dialog's view binding. Each call overwrites holder.element, so the last check before
 * confirming wins.
 */
package app.ui.actions;

import android.widget.RadioGroup;

import com.dalviren.opencalculator.databinding.DialogFontSizeBinding;
import com.dalviren.opencalculator.databinding.DialogDisplaySettingsBinding;
import kotlin.jvm.internal.Ref;

/**
 * Copies the checked radio button into selectedOption, where the dialog's confirm click reads it.
 * binding must match kind: DialogDisplaySettingsBinding for 0, DialogFontSizeBinding otherwise.
 */
public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * Decides how binding is cast in onCheckedChanged. A mismatched binding throws
     * ClassCastException.
     */
    public final int kind;
    public final Ref.ObjectRef selectedOption;
    public final Object binding;

    public RadioCheckListener(Ref.ObjectRef selectedOption, Object binding, int kind) {
        this.kind = kind;
        this.selectedOption = selectedOption;
        this.binding = binding;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The defaults are set first, so an id that matches no button still stores a value: DQ11
        // for the display dialog and SMALL for the font dialog.
        DisplayType displayType = DisplayType.DQ11;
        FontSize fontSize2 = FontSize.SMALL;
        Object obj = this.binding;
        Ref.ObjectRef holder = this.selectedOption;
        switch (this.kind) {
            case 0:
                DialogDisplaySettingsBinding formatBinding = (DialogDisplaySettingsBinding) obj;
                // Only the QR code button yields QR_CODE. The DQ11 button and any unknown ID both give
                // DQ11.
                displayType = checkedId != formatBinding.dq11RadioButton.getId() ? checkedId == formatBinding.qrCodeRadioButton.getId() ? DisplayType.QR_CODE : displayType : displayType;
                holder.element = displayType;
                return;
            default:
                DialogFontSizeBinding fontSizeBinding = (DialogFontSizeBinding) obj;
                // Example: checking the big button fails the small test, matches bigRadioButton
                // and stores BIG. An id that matches none of the three leaves SMALL.
                if (checkedId != fontSizeBinding.smallRadioButton.getId()) {
                    if (checkedId == fontSizeBinding.bigRadioButton.getId()) {
                        fontSize2 = FontSize.BIG;
                    } else if (checkedId == fontSizeBinding.extraBigRadioButton.getId()) {
                        fontSize2 = FontSize.EXTRA_BIG;
                    }
                }
                holder.element = fontSize2;
                return;
        }
    }
}
