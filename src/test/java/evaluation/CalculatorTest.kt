/*
 * Unit tests of Calculator.evaluate through one instance built with 10, comparing each BigDecimal
 * result as a plain string without trailing zeros. The error flags are top-level values in util,
 * so each test reads them right after the evaluation that sets them.
 */
package evaluation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import util.divisionByZero
import util.formatNumber
import util.infinityError
import util.realNumberRequired
import util.syntaxError
import util.unformatNumber

class CalculatorTest {

    private val calculator = Calculator(10)

    // Written as the result display shows it.
    private fun evaluate(expression: String, isDegreeMode: Boolean = false): String =
        calculator.evaluate(isDegreeMode, expression).stripTrailingZeros().toPlainString()

    @Test
    fun operatorsFollowPrecedence() {
        assertEquals("14", evaluate("2+3×4"))
        assertEquals("1024", evaluate("2^10"))
        assertEquals("120", evaluate("5!"))
        assertEquals("1", evaluate("7#3"))
        assertEquals("-6", evaluate("2×-3"))
    }

    @Test
    fun juxtapositionMultipliesAndUnclosedParenthesisClosesAtTheEnd() {
        assertEquals("8", evaluate("2(3+1"))
    }

    @Test
    fun divisionAndFunctionsKeepThePrecision() {
        assertEquals("0.3333333333", evaluate("1÷3"))
        assertEquals("0.5", evaluate("sin(30)", isDegreeMode = true))
    }

    @Test
    fun percentAgreesWithThePercentKeys() {
        // Percent follows the percent keys. Added to 100, 12% means 12% of 100, giving 112, while
        // 200×10% is simply 200×0.1 = 20.
        assertEquals("112", evaluate("100 + 12%"))
        assertEquals("20", evaluate("200×10%"))
    }

    @Test
    fun errorsSetTheirFlagAndTheNextEvaluationClearsIt() {
        evaluate("√(-4)")
        assertTrue(realNumberRequired)
        // Division by zero returns 0 with its flag set.
        assertEquals("0", evaluate("1÷0"))
        assertTrue(divisionByZero)
        evaluate("2+")
        assertTrue(syntaxError)
        // The evaluation that raised the syntax error has reset the earlier division flag.
        assertFalse(divisionByZero)
    }

    @Test
    fun overflowSetsInfinityWithTheSignOfTheResult() {
        // 171! is too large, so the result is -1, which carries the negative sign, with
        // infinityError set.
        assertEquals("-1", evaluate("-171!"))
        assertTrue(infinityError)
    }

    @Test
    fun formatNumberGroupsIntegerDigitsAndUnformatNumberUndoesIt() {
        assertEquals("1,234,567.891", formatNumber("1234567.891", ".", ","))
        // Each number in the expression is grouped on its own, and one that is already grouped
        // passes through unchanged.
        assertEquals("1,234+56,789", formatNumber("1,234+56789", ".", ","))
        assertEquals("1234.5", unformatNumber("1.234,5", ",", "."))
    }
}
