package com.dalviren.opencalculator.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.ui.actions.PreferenceClickHandler
import com.dalviren.opencalculator.R
import themes.Themes

/**
 * The settings screen, in the stored theme.
 */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(Themes(this).getThemeId())
        super.onCreate(savedInstanceState)
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, SettingsFragment())
            .commit()
    }

    /**
     * The settings the main screen reads. Language opens the system's language screen of the app,
     * theme the theme chooser.
     */
    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)
            findPreference<Preference>("sampledev.opencalculator.LANGUAGE")!!.onPreferenceClickListener =
                PreferenceClickHandler(this, 0)
            findPreference<Preference>("sampledev.opencalculator.APP_THEME")!!.onPreferenceClickListener =
                PreferenceClickHandler(this, 1)
        }
    }
}
