/*
 * Inserts a string at the input field's cursor. A click action runs on the main thread, the text
 * is split and number-formatted on the caller's dispatcher, and the update action applies the
 * result on the main thread.
 */
package app.ui.actions

import android.view.View
import com.dalviren.opencalculator.activities.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.formatNumber

internal suspend fun insertAtCursorCoroutine(activity: MainActivity, text: String,
                                             inputView: View, moveCursor: Boolean) {
    val c = activity
    withContext(Dispatchers.Main) { // Context of the main thread
        ViewClickAction(c, inputView, null).invoke(this, null)
    }

    val s = c.binding.input.text.toString()
    val cursorPosition = c.binding.input.selectionStart
    val beforeTxt1 = s.subSequence(0, cursorPosition).toString()
    val beforeTxt = formatNumber(beforeTxt1, c.decimalSeparator, c.groupingSeparator)
    val afterText = s.subSequence(cursorPosition, s.length).toString()
    // The insertion joins the unformatted prefix, not beforeTxt. With "12", cursor 1 and text "3",
    // newText is "132".
    val newText = beforeTxt1 + text + afterText
    val formattedText = formatNumber(newText, c.decimalSeparator, c.groupingSeparator)

    withContext(Dispatchers.Main) { // Context of the main thread
        InputUpdateAction(text, c, cursorPosition, formattedText, moveCursor, newText, beforeTxt, null).invoke(this, null)
    }
}
