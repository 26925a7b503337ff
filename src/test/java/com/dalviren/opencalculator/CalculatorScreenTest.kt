/*
 * Robolectric tests that start MainActivity, press its keys by id and check the text of the input
 * and result displays. They cover how digit, function and operator keys build the input, the
 * scientific panel with its inverse and degree keys, deleting, the split-parenthesis preference
 * read again on resume, and the two percent keys.
 */
package com.dalviren.opencalculator

import android.view.View
import androidx.preference.PreferenceManager
import com.dalviren.opencalculator.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalculatorScreenTest {
    private fun MainActivity.input() = binding.input.text.toString()

    private fun MainActivity.result() = binding.resultDisplay.text.toString()

    @Test
    fun keysWriteTheInput() {
        val activity = startMain()
        assertEquals("", activity.input())
        // The double-zero key adds two digits, so the input holds 1000.5, which the display groups
        // as "1,000.5" in the default English locale.
        activity.press(R.id.oneButton, R.id.doubleZeroButton, R.id.zeroButton, R.id.pointButton, R.id.fiveButton)
        assertEquals("1,000.5", activity.input())
        // The sine key writes "sin(" and leaves the parenthesis open, so π lands inside it.
        activity.press(R.id.multiplyButton, R.id.sineButton, R.id.piButton)
        assertEquals("1,000.5×sin(π", activity.input())
    }

    @Test
    fun operatorsFollowTheirRules() {
        val activity = startMain()
        // On an empty input only "-" is taken.
        activity.press(R.id.addButton, R.id.multiplyButton, R.id.divideButton)
        assertEquals("", activity.input())
        activity.press(R.id.subtractButton)
        assertEquals("-", activity.input())
        activity.press(R.id.clearButton, R.id.twoButton, R.id.addButton, R.id.addButton)
        assertEquals("2+", activity.input())
        // An operator typed after another one replaces it instead of following it, so "2+" becomes
        // "2×".
        activity.press(R.id.multiplyButton)
        assertEquals("2×", activity.input())
        // After "×" a "-" is a sign; a third operator is refused.
        activity.press(R.id.subtractButton, R.id.addButton)
        assertEquals("2×-", activity.input())
    }

    @Test
    fun scientificSwitchShowsAndHidesBothRows() {
        val activity = startMain()
        val b = activity.binding
        // The binding field is nullable because ViewBinding makes it so for a view that some
        // layout variants lack, hence the !!.
        val switch = b.scientistModeSwitchButton!!
        // The switch image is identified by the resource id it was created from, recorded before
        // the first press.
        val closedImage = shadowOf(switch.drawable).createdFromResId
        activity.press(R.id.scientistModeSwitchButton)
        assertEquals(View.VISIBLE, b.scientificModeRow1.visibility)
        assertEquals(View.VISIBLE, b.scientificModeRow2.visibility)
        assertNotEquals(closedImage, shadowOf(switch.drawable).createdFromResId)
        activity.press(R.id.scientistModeSwitchButton)
        assertEquals(View.GONE, b.scientificModeRow1.visibility)
        assertEquals(View.GONE, b.scientificModeRow2.visibility)
        assertEquals(closedImage, shadowOf(switch.drawable).createdFromResId)
    }

    @Test
    fun inverseKeySwapsTheFunctions() {
        val activity = startMain()
        val b = activity.binding
        val keys = listOf(b.sineButton, b.cosineButton, b.tangentButton, b.naturalLogarithmButton,
            b.logarithmButton, b.log2Button, b.squareButton)
        val labels = keys.map { it.text.toString() }
        activity.press(R.id.scientistModeSwitchButton, R.id.invButton)
        keys.forEachIndexed { i, key -> assertNotEquals(labels[i], key.text.toString()) }
        activity.press(R.id.sineButton, R.id.cosineButton, R.id.tangentButton, R.id.naturalLogarithmButton,
            R.id.logarithmButton, R.id.log2Button, R.id.squareButton)
        // Each of the seven keys, in list order, adds its inverse form to the input.
        assertEquals("sin⁻¹(cos⁻¹(tan⁻¹(exp(10^2^#", activity.input())
        activity.press(R.id.invButton)
        assertEquals(labels, keys.map { it.text.toString() })
        // A second inverse press restores the labels and the plain forms: the sine, natural log
        // and square keys write "sin(", "ln(" and "√".
        activity.press(R.id.clearButton, R.id.sineButton, R.id.naturalLogarithmButton, R.id.squareButton)
        assertEquals("sin(ln(√", activity.input())
    }

    @Test
    fun degreeKeySwapsTheAngleMode() {
        val activity = startMain()
        val degreeKey = activity.binding.degreeButton
        activity.press(R.id.scientistModeSwitchButton)
        val degreeLabel = degreeKey.text.toString()
        activity.press(R.id.sineButton, R.id.threeButton, R.id.zeroButton)
        // The angle mode starts in degrees: sin(30°) is 0.5, shown live before any equals press.
        assertEquals("0.5", activity.result())
        activity.press(R.id.degreeButton)
        val radianLabel = degreeKey.text.toString()
        assertNotEquals(degreeLabel, radianLabel)
        // In radians sin(30) is about -0.988, so the live result changes.
        assertNotEquals("0.5", activity.result())
        // Reopening the panel keeps the label of the mode in force.
        activity.press(R.id.scientistModeSwitchButton, R.id.scientistModeSwitchButton)
        assertEquals(radianLabel, degreeKey.text.toString())
        activity.press(R.id.degreeButton)
        assertEquals(degreeLabel, degreeKey.text.toString())
        assertEquals("0.5", activity.result())
    }

    @Test
    fun backspaceAndLongPressDelete() {
        val activity = startMain()
        // Backspace removes "sin(" as one unit rather than only its "(", leaving "2+".
        activity.press(R.id.twoButton, R.id.addButton, R.id.sineButton, R.id.backspaceButton)
        assertEquals("2+", activity.input())
        // A second backspace drops the "+", so the 3 joins the 2, and 23+1 then shows 24.
        activity.press(R.id.backspaceButton, R.id.threeButton)
        assertEquals("23", activity.input())
        activity.press(R.id.addButton, R.id.oneButton)
        assertEquals("24", activity.result())
        activity.binding.longClickButton.performLongClick()
        settle()
        assertEquals("", activity.input())
        assertEquals("", activity.result())
    }

    @Test
    fun splitParenthesisPreferenceSwapsTheKeysOnResume() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val b = activity.binding
        assertEquals(View.GONE, b.leftParenthesisButton.visibility)
        // commit() writes synchronously, so the value is already in place when onResume reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putBoolean("sampledev.opencalculator.SPLIT_PARENTHESIS_BUTTON", true).commit()
        controller.pause().resume()
        // With split keys on, the clear and parentheses keys give way to separate "(" and ")"
        // keys.
        assertEquals(View.GONE, b.clearButton.visibility)
        assertEquals(View.GONE, b.parenthesesButton.visibility)
        assertEquals(View.VISIBLE, b.leftParenthesisButton.visibility)
        assertEquals(View.VISIBLE, b.rightParenthesisButton.visibility)
        activity.press(R.id.leftParenthesisButton, R.id.twoButton, R.id.rightParenthesisButton)
        assertEquals("(2)", activity.input())
    }

    @Test
    fun percentKeys() {
        val activity = startMain()
        activity.press(R.id.twoButton, R.id.zeroButton, R.id.zeroButton, R.id.percent)
        // The percent key turns the typed "200" into "210".
        assertEquals("210", activity.input())
        activity.press(R.id.clearButton, R.id.oneButton, R.id.zeroButton, R.id.zeroButton, R.id.percent12)
        // The +12% key appends " + 12%" to the number, and the result is 100 plus 12% of 100,
        // which is 112.
        assertEquals("100 + 12%", activity.input())
        assertEquals("112", activity.result())
        // With "2+" in the input, the +12% key gives an Error result, and equals then leaves both
        // the input and the Error unchanged.
        activity.press(R.id.clearButton, R.id.twoButton, R.id.addButton, R.id.percent12)
        assertEquals("Error", activity.result())
        activity.press(R.id.equalsButton)
        assertEquals("2+", activity.input())
        assertEquals("Error", activity.result())
    }
}
