/*
 * Runnable that switches the input and result text colors between dark-mode and light-mode color
 * resources, and records the mode in the activity's darkModeColors flag. It first compares the
 * wanted mode with that flag, so running it again with the same value does nothing.
 */
package app.ui.actions;

import com.dalviren.opencalculator.R;
import com.dalviren.opencalculator.activities.MainActivity;

import com.dalviren.opencalculator.databinding.ActivityMainBinding;
import androidx.core.content.ContextCompat;

public final class ThemeColorRunnable implements Runnable {
    public final boolean useDarkColors;
    public final MainActivity activity;

    public ThemeColorRunnable(MainActivity mainActivity, boolean useDarkColors) {
        this.useDarkColors = useDarkColors;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        boolean current = mainActivity.darkModeColors;
        boolean dark = this.useDarkColors;
        // Example: with darkModeColors false and useDarkColors true, both views get the dark
        // primary color and the flag becomes true. Running true again then skips all of this.
        if (dark != current) {
            if (dark) {
                ActivityMainBinding calculatorBinding = mainActivity.binding;
                calculatorBinding.input.setTextColor(ContextCompat.getColor(mainActivity, R.color.primary_text_dark_mode));
                ActivityMainBinding calculatorBinding2 = mainActivity.binding;
                calculatorBinding2.resultDisplay.setTextColor(ContextCompat.getColor(mainActivity, R.color.primary_text_dark_mode));
            } else {
                ActivityMainBinding calculatorBinding3 = mainActivity.binding;
                calculatorBinding3.input.setTextColor(ContextCompat.getColor(mainActivity, R.color.primary_text_light_mode));
                ActivityMainBinding calculatorBinding4 = mainActivity.binding;
                // In light mode the result display uses the secondary text color, while in dark
                // mode both views share the primary color.
                calculatorBinding4.resultDisplay.setTextColor(ContextCompat.getColor(mainActivity, R.color.secondary_text_light_mode));
            }
            // Set only after the colors are applied, so the flag matches what the views show and
            // the comparison above stays accurate.
            mainActivity.darkModeColors = dark;
        }
    }
}
