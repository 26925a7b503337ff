/*
 * Robolectric tests of the history list. The enter key adds a calculation with its result, a tap
 * puts a result back into the input, a swipe deletes a row, a long press on the result display
 * appends a Total row, and the history-size preference trims the list on resume. Each check
 * compares the rows the RecyclerView shows with the JSON list in the default preferences, so the
 * two must stay in the same order.
 */
package com.dalviren.opencalculator

import android.view.View
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.ItemTouchHelper
import com.dalviren.opencalculator.activities.MainActivity
import com.google.gson.Gson
import history.HistoryAdapter
import history.HistoryItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ui.HistorySwipeCallback

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    /**
     * The rows the history list shows after a layout pass, as "calculation=result".
     */
    private fun rows(activity: MainActivity): List<String> {
        val list = activity.binding.historyRecyclerView
        // Exact measure specs and a layout pass make the RecyclerView bind a view holder for every
        // row; an unbound row would have no holder, and the cast would fail.
        list.measure(
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY)
        )
        list.layout(0, 0, 1000, 3000)
        return (0 until list.adapter!!.itemCount).map {
            val row = list.findViewHolderForAdapterPosition(it) as HistoryAdapter.ViewHolder
            row.calculation.text.toString() + "=" + row.result.text
        }
    }

    /**
     * The stored history, as "calculation=result".
     */
    private fun stored(activity: MainActivity): List<String> {
        val json = PreferenceManager.getDefaultSharedPreferences(activity)
            .getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
        // Gson parses the stored JSON array into HistoryItem objects in stored order.
        return Gson().fromJson(json, Array<HistoryItem>::class.java).map { it.calculation + "=" + it.result }
    }

    @Test
    fun enterTapSwipeTotalAndClear() {
        val activity = startMain()
        activity.press(R.id.twoButton, R.id.addButton, R.id.threeButton, R.id.enterButton, R.id.clearButton)
        activity.press(R.id.fourButton, R.id.zeroButton, R.id.multiplyButton, R.id.fiveButton, R.id.zeroButton, R.id.enterButton)
        // Results are stored and shown with grouping, as "2,000".
        assertEquals(listOf("2+3=5", "40×50=2,000"), rows(activity))
        assertEquals(rows(activity), stored(activity))

        activity.press(R.id.clearButton)
        // Tapping the first row, 2+3=5, puts its result into the emptied input.
        activity.binding.historyRecyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()
        assertEquals("5", activity.binding.input.text.toString())

        val first = activity.binding.historyRecyclerView.findViewHolderForAdapterPosition(0)!!
        // onSwiped is called directly, with no touch gesture; the direction argument plays no part
        // in the removal.
        HistorySwipeCallback(activity).onSwiped(first, ItemTouchHelper.LEFT)
        settle()
        assertEquals(listOf("40×50=2,000"), rows(activity))
        assertEquals(rows(activity), stored(activity))

        // The stored "2,000" is summed without its grouping comma.
        activity.binding.resultDisplay.performLongClick()
        settle()
        // The total, 2000, is shown with two decimals and is added as a row after the entries it
        // sums.
        assertEquals(listOf("40×50=2,000", "Total=2000.00"), rows(activity))
        assertEquals(rows(activity), stored(activity))

        // Pressing the parentheses key here empties both the rows and the stored history.
        activity.press(R.id.parenthesesButton)
        assertEquals(listOf<String>(), rows(activity))
        assertEquals(listOf<String>(), stored(activity))
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun totalReadsTheLocaleSeparatorsAndCountsAnErrorEntryAsZero() {
        val activity = startMain()
        activity.press(R.id.fourButton, R.id.zeroButton, R.id.multiplyButton, R.id.fiveButton, R.id.zeroButton, R.id.enterButton)
        activity.press(R.id.clearButton, R.id.sevenButton, R.id.divideButton, R.id.twoButton, R.id.enterButton)
        // 5÷0 followed by +12% leaves an Error result, which is stored as that row's result.
        activity.press(R.id.clearButton, R.id.fiveButton, R.id.divideButton, R.id.zeroButton, R.id.percent12, R.id.enterButton)
        activity.binding.resultDisplay.performLongClick()
        settle()
        activity.binding.resultDisplay.performLongClick()
        settle()
        assertEquals(listOf("40×50=2.000", "7÷2=3,5", "5÷0=Error", "Total=2003,50", "Total=4007,00"), rows(activity))
        assertEquals(rows(activity), stored(activity))
    }

    @Test
    fun historySizeTrimsRowsAndStoreAlikeOnResume() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        for (digit in listOf(R.id.oneButton, R.id.twoButton, R.id.threeButton)) {
            activity.press(R.id.clearButton, digit, R.id.addButton, digit, R.id.enterButton)
        }
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        // apply() updates the in-memory preferences at once, so the resume right after already
        // sees the new size.
        preferences.edit().putString("sampledev.opencalculator.HISTORY_SIZE", "2").apply()
        // Of the three entries 1+1, 2+2 and 3+3, a size of 2 keeps the newest two.
        controller.pause().resume()
        settle()
        // Rows and stored entries stay the same list, so a swiped row's position names its entry.
        assertEquals(listOf("2+2=4", "3+3=6"), rows(activity))
        assertEquals(rows(activity), stored(activity))

        preferences.edit().putString("sampledev.opencalculator.HISTORY_SIZE", "0").apply()
        controller.pause().resume()
        // A size of 0 hides the list and leaves the adapter empty.
        assertEquals(View.GONE, activity.binding.historyRecyclerView.visibility)
        assertEquals(0, activity.historyAdapter.itemCount)
    }
}
