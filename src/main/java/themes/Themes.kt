package themes

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.dalviren.opencalculator.R

/**
 * The theme and night mode chosen in the settings, as stored when the object is made.
 */
class Themes(context: Context) {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    // 0 the app theme, 1 Black, 2 dynamic colours; -1 when none was chosen
    @JvmField
    val theme: Int = preferences.getInt("sampledev.opencalculator.THEME", -1)

    // An AppCompatDelegate night mode; -100 when none was chosen
    @JvmField
    val nightMode: Int = preferences.getInt("sampledev.opencalculator.FORCE_DAY_NIGHT", -100)

    /**
     * Applies the stored night mode. With none stored the current mode stays.
     */
    fun applyNightMode() {
        if (nightMode != -100) {
            AppCompatDelegate.setDefaultNightMode(nightMode)
        }
    }

    /**
     * The style resource of the stored theme.
     */
    fun getThemeId(): Int = when (theme) {
        1 -> R.style.AppTheme_Black
        2 -> R.style.AppTheme_Dynamic
        else -> R.style.AppTheme
    }
}
