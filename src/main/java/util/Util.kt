package util

/**
 * Set by Calculator.evaluate after a division or modulo by zero.
 */
var divisionByZero = false

/**
 * Set by Calculator.evaluate when a function gets a value outside its domain, such as ln(0),
 * sin⁻¹(2), tan(90°) or the factorial of a negative number or a fraction.
 */
var domainError = false

/**
 * Set by Calculator.evaluate when the expression is malformed, such as "2+" or "()".
 */
var syntaxError = false

/**
 * Set by Calculator.evaluate when a real result would need the root of a negative number, such as
 * √(-4) or (-8)^0.5.
 */
var realNumberRequired = false

/**
 * Set by Calculator.evaluate when a result is too large to hold.
 */
var infinityError = false

/**
 * formatNumber: Group the integer digits of every number in a text by three.
 *
 * Existing grouping separators are removed first, so the text can be formatted again. Digits
 * right after the decimal separator are a fraction and stay ungrouped. Example with "." and ",":
 * "1234+56789.1234" gives "1,234+56,789.1234".
 *
 * @param text String: The text to format.
 * @param decimalSeparator String: The decimal separator of the text.
 * @param groupingSeparator String: The grouping separator to insert.
 * @return String: The formatted text.
 */
fun formatNumber(text: String, decimalSeparator: String, groupingSeparator: String): String {
    val plainText = text.replace(groupingSeparator, "")
    return Regex("[0-9]+").replace(plainText) { match ->
        val digits = match.value
        if (plainText.startsWith(decimalSeparator, match.range.first - decimalSeparator.length)) {
            digits
        } else {
            buildString {
                for ((index, digit) in digits.withIndex()) {
                    if (index > 0 && (digits.length - index) % 3 == 0) {
                        append(groupingSeparator)
                    }
                    append(digit)
                }
            }
        }
    }
}

/**
 * unformatNumber: Remove the grouping separators and write the decimal separator as ".".
 *
 * Example with "," and ".": "1.234,5" gives "1234.5".
 *
 * @param text String: The text to unformat.
 * @param decimalSeparator String: The decimal separator of the text.
 * @param groupingSeparator String: The grouping separator of the text.
 * @return String: The text as the calculator reads it.
 */
fun unformatNumber(text: String, decimalSeparator: String, groupingSeparator: String): String {
    return text.replace(groupingSeparator, "").replace(decimalSeparator, ".")
}
