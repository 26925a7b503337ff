package listeners

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.google.android.material.color.DynamicColors
import themes.Themes

/**
 * Stores the choice of the theme dialog: 0 follows the system (with dynamic colours where the
 * device has them), 1 light, 2 dark, 3 Black. The night mode applies at once; the theme when a
 * screen is made again.
 *
 * @param themes the settings the dialog was opened with
 * @param kind 1, the theme choice, the only kind there is
 */
class DialogClickListener(
    themes: Themes,
    kind: Int,
    private val context: Context
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val theme = when (which) {
            0 -> if (DynamicColors.isDynamicColorAvailable()) 2 else 0
            3 -> 1
            else -> 0
        }
        val nightMode = when (which) {
            1 -> AppCompatDelegate.MODE_NIGHT_NO
            2, 3 -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putInt("sampledev.opencalculator.THEME", theme)
            .putInt("sampledev.opencalculator.FORCE_DAY_NIGHT", nightMode)
            .apply()
        AppCompatDelegate.setDefaultNightMode(nightMode)
        dialog.dismiss()
    }
}
