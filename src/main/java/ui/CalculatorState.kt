package ui

import app.ui.actions.AppLocale
import java.util.Locale

/**
 * What the main screen was built with, so onResume can tell a changed theme or language.
 */
object CalculatorState {
    // Theme resource id in use
    var currentTheme: Int = 0

    // Language the displays were filled in
    var appLanguage: Locale
        get() = AppLocale.defaultLocale
        set(value) {
            AppLocale.defaultLocale = value
        }
}
