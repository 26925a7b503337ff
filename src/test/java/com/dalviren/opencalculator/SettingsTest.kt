/*
 * Robolectric tests that change preferences through the settings fragment and check that a
 * calculator built afterwards, or the reopened theme dialog, reflects them. openSettings builds
 * SettingsActivity and takes the fragment it placed in android.R.id.content. themeChoices clicks
 * the theme preference and returns the list of the newest dialog. Every write goes through the
 * fragment into the default shared preferences, so each MainActivity is built after the writes it
 * is expected to read.
 */
package com.dalviren.opencalculator

import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import com.dalviren.opencalculator.activities.MainActivity
import com.dalviren.opencalculator.activities.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private fun openSettings(): SettingsActivity.SettingsFragment {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        return settings.supportFragmentManager.findFragmentById(android.R.id.content) as SettingsActivity.SettingsFragment
    }

    /**
     * Opens the theme chooser through its preference and returns the list of the shown dialog.
     */
    private fun themeChoices(fragment: SettingsActivity.SettingsFragment): ListView {
        fragment.findPreference<Preference>("sampledev.opencalculator.APP_THEME")!!.performClick()
        return (ShadowDialog.getLatestDialog() as AlertDialog).listView
    }

    @Test
    fun settingsReachTheCalculator() {
        val fragment = openSettings()
        // The count is of the rows in the fragment's list, so adding or removing a preference on
        // the settings screen changes it.
        assertEquals(10, fragment.listView.adapter!!.itemCount)

        fragment.findPreference<Preference>("sampledev.opencalculator.LANGUAGE")!!.performClick()
        val language = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals("android.settings.APP_LOCALE_SETTINGS", language.action)
        // The intent's data names this app's package as its scheme-specific part, as a package:
        // URI does; its scheme is not checked.
        assertEquals(fragment.requireContext().packageName, language.data!!.schemeSpecificPart)

        // Clicking toggles the switch away from its default, so the calculator built below must
        // start with degreeMode false and show RAD.
        fragment.findPreference<SwitchPreferenceCompat>("sampledev.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT")!!
            .performClick()
        fragment.findPreference<EditTextPreference>("sampledev.opencalculator.HISTORY_SIZE")!!.text = "2"
        // The activity is built only after both writes, so its setup reads the radians choice and
        // the history size of 2.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        assertFalse(main.degreeMode)
        main.press(R.id.scientistModeSwitchButton)
        assertEquals("RAD", main.binding.degreeButton.text.toString())

        for (digit in listOf(R.id.oneButton, R.id.twoButton, R.id.threeButton)) {
            // Each pass clears and then enters digit+digit, giving 1+1, 2+2 and 3+3: three results
            // against a history size of 2.
            main.press(R.id.clearButton, digit, R.id.addButton, digit, R.id.enterButton)
        }
        controller.pause().resume()
        assertEquals(2, main.historyAdapter.itemCount)
    }

    /**
     * The device is in night mode, so the dark choices leave the screens' configuration as it is
     * and AppCompat recreates none. The instrumented package gives the test a sandbox of its own,
     * so screens left by other tests are not in AppCompat's list either.
     */
    @Test
    @Config(qualifiers = "night", instrumentedPackages = ["listeners"])
    fun themeChoiceIsStoredCheckedAndRestartsTheCalculator() {
        val fragment = openSettings()
        val preferences = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
        var choices = themeChoices(fragment)
        choices.performItemClick(choices.adapter.getView(2, null, choices), 2, 2)
        // Item 2 stores theme 0 with forced night mode. The defaults -1 and -100 match neither
        // expected value, so a missing key fails the test.
        assertEquals(0, preferences.getInt("sampledev.opencalculator.THEME", -1))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, preferences.getInt("sampledev.opencalculator.FORCE_DAY_NIGHT", -100))

        choices = themeChoices(fragment)
        // The reopened dialog takes its checked row from the stored theme and night-mode pair.
        assertEquals(2, choices.checkedItemPosition)
        assertEquals("Dark", choices.adapter.getItem(2).toString())

        // Black keeps the night mode but changes the theme, which a resumed calculator restarts for.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().pause()
        choices.performItemClick(choices.adapter.getView(3, null, choices), 3, 3)
        // Item 3 stores theme 1. The resume that follows finishes the paused calculator and starts
        // a new MainActivity.
        assertEquals(1, preferences.getInt("sampledev.opencalculator.THEME", -1))
        controller.resume()
        val main = controller.get()
        assertTrue(main.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(3, themeChoices(fragment).checkedItemPosition)
    }
}
