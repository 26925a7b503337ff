package display

import android.content.Context
import android.util.TypedValue
import android.widget.TextView
import app.ui.actions.FontSize
import helpers.getPrefString
import util.DisplaySource

/**
 * Sizes the displays' text by the font size saved under "fontsize". The input is always larger
 * than the result.
 */
class DisplayUpdater(private val context: Context) {

    /**
     * Sets the text size of view, in sp, for the saved font size. A missing or unknown name
     * counts as SMALL.
     */
    fun update(view: TextView, source: DisplaySource) {
        val fontSize = try {
            FontSize.valueOf(getPrefString(context, "fontsize"))
        } catch (e: IllegalArgumentException) {
            FontSize.SMALL
        }
        val size = when (fontSize) {
            FontSize.SMALL -> if (source == DisplaySource.Input) 40f else 28f
            FontSize.BIG -> if (source == DisplaySource.Input) 50f else 36f
            FontSize.EXTRA_BIG -> if (source == DisplaySource.Input) 60f else 44f
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }
}
