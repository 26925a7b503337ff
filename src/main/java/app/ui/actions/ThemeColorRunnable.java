package app.ui.actions;

import com.dalviren.opencalculator.R;
import com.dalviren.opencalculator.activities.MainActivity;

import databinding.CalculatorBinding;
import support.BitmapUtils;

/**
 * Recolours the input and result text when the colour mode changes.
 */
public final class ThemeColorRunnable implements Runnable {
    public final boolean useDarkColors;
    public final MainActivity activity;

    public ThemeColorRunnable(MainActivity mainActivity, boolean useDarkColors) {
        this.useDarkColors = useDarkColors;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        int zeroCode = MainActivity.ZERO_CODE;
        MainActivity mainActivity = this.activity;
        boolean current = mainActivity.darkModeColors;
        boolean dark = this.useDarkColors;
        // Runs only when the requested mode differs from the cached darkModeColors, so repeated
        // runs with the same value leave the views untouched.
        if (dark != current) {
            if (dark) {
                CalculatorBinding calculatorBinding = mainActivity.binding;
                calculatorBinding.input.setTextColor(BitmapUtils.getColor(mainActivity, R.color.primary_text_dark_mode));
                CalculatorBinding calculatorBinding2 = mainActivity.binding;
                calculatorBinding2.resultText.setTextColor(BitmapUtils.getColor(mainActivity, R.color.primary_text_dark_mode));
            } else {
                CalculatorBinding calculatorBinding3 = mainActivity.binding;
                calculatorBinding3.input.setTextColor(BitmapUtils.getColor(mainActivity, R.color.primary_text_light_mode));
                CalculatorBinding calculatorBinding4 = mainActivity.binding;
                // In light mode the result uses the secondary colour. Dark mode uses the primary
                // colour for both views.
                calculatorBinding4.resultText.setTextColor(BitmapUtils.getColor(mainActivity, R.color.secondary_text_light_mode));
            }
            // The cache is updated after recolouring so that it matches what the views show.
            mainActivity.darkModeColors = dark;
        }
    }
}
