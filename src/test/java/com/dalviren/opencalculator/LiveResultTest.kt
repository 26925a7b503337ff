/*
 * Robolectric tests of the live result. It follows each key press and moves into the input on
 * equals, it stays empty for a division by zero, and the input text grows once the "fontsize"
 * setting in the "Calc" preferences is EXTRA_BIG.
 */
package com.dalviren.opencalculator

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveResultTest {
    @Test
    fun keysShowTheResultAndEqualsMovesIt() {
        val activity = startMain()
        val b = activity.binding
        activity.press(R.id.twoButton, R.id.addButton, R.id.threeButton, R.id.multiplyButton, R.id.fourButton)
        assertEquals("2+3×4", b.input.text.toString())
        // × is worked first: 3×4 is 12, and adding 2 gives 14.
        assertEquals("14", b.resultDisplay.text.toString())
        activity.press(R.id.equalsButton)
        assertEquals("14", b.input.text.toString())
        assertEquals("", b.resultDisplay.text.toString())
    }

    @Test
    fun divisionByZeroShowsNoResult() {
        val activity = startMain()
        activity.press(R.id.twoButton, R.id.divideButton, R.id.zeroButton)
        assertEquals("2÷0", activity.binding.input.text.toString())
        assertEquals("", activity.binding.resultDisplay.text.toString())
    }

    @Test
    fun theBiggestFontSizeEnlargesTheInput() {
        val activity = startMain()
        activity.press(R.id.twoButton)
        val before = activity.binding.input.textSize
        // The setting is read again on the next key press, which is why 3 is pressed before the
        // size is measured.
        activity.getSharedPreferences("Calc", Context.MODE_PRIVATE).edit().putString("fontsize", "EXTRA_BIG").commit()
        activity.press(R.id.threeButton)
        assertTrue(activity.binding.input.textSize > before)
    }
}
