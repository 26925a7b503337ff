package com.dalviren.opencalculator

import org.junit.Assert.assertEquals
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
        assertEquals("14", b.resultDisplay.text.toString())
        activity.press(R.id.equalsButton)
        assertEquals("14", b.input.text.toString())
        assertEquals("", b.resultDisplay.text.toString())
    }
}
