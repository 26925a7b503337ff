package storage

import android.content.Context
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import history.HistoryItem

/**
 * Keeps the history as JSON in the default preferences, where the main screen reads it.
 */
class HistoryStorage(private val context: Context) {

    /**
     * Replaces the stored history with history.
     */
    fun saveHistory(history: List<HistoryItem>) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("sampledev.opencalculator.HISTORY_ELEMENTS", Gson().toJson(history))
            .apply()
    }
}
