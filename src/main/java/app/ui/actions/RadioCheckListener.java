package app.ui.actions;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalviren.opencalculator.activities.MainActivity;

import fontsize.FontSizeDialogBinding;
import format.FormatDialogBinding;
import refs.ValueHolder;

/**
 * Copies the checked radio button into selectedOption, where the dialog's confirm click reads it.
 * binding must match kind: FormatDialogBinding for 0, FontSizeDialogBinding otherwise.
 */
public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final int kind;
    public final ValueHolder selectedOption;
    public final Object binding;

    public RadioCheckListener(ValueHolder selectedOption, Object binding, int kind) {
        this.kind = kind;
        this.selectedOption = selectedOption;
        this.binding = binding;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Fallbacks used when checkedId matches none of the handled buttons.
        ImageFormat imageFormat = ImageFormat.DQ11;
        FontSize fontSize2 = FontSize.SMALL;
        Object obj = this.binding;
        ValueHolder holder = this.selectedOption;
        switch (this.kind) {
            case 0:
                int zeroCode = MainActivity.ZERO_CODE;
                FormatDialogBinding formatBinding = (FormatDialogBinding) obj;
                // Only the JPG button yields JPG. The default button and any unknown ID both give
                // DQ11.
                imageFormat = checkedId != ((RadioButton) formatBinding.defaultFormatButton).getId() ? checkedId == ((RadioButton) formatBinding.jpgButton).getId() ? ImageFormat.JPG : imageFormat : imageFormat;
                holder.value = imageFormat;
                return;
            default:
                int zeroCode2 = MainActivity.ZERO_CODE;
                FontSizeDialogBinding fontSizeBinding = (FontSizeDialogBinding) obj;
                // The small button or an unknown ID leaves SMALL in place.
                if (checkedId != ((RadioButton) fontSizeBinding.smallButton).getId()) {
                    if (checkedId == ((RadioButton) fontSizeBinding.mediumButton).getId()) {
                        fontSize2 = FontSize.MEDIUM;
                    } else if (checkedId == ((RadioButton) fontSizeBinding.largeButton).getId()) {
                        fontSize2 = FontSize.LARGE;
                    }
                }
                holder.value = fontSize2;
                return;
        }
    }
}
