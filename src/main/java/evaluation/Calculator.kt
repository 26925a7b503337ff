package evaluation

import util.divisionByZero
import util.domainError
import util.infinityError
import util.realNumberRequired
import util.syntaxError
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode

/**
 * Calculator: Evaluate the expressions written by the calculator keys.
 *
 * A recursive-descent parser. From the lowest to the highest precedence: "+" and "-"; "×", "÷",
 * "#" (modulo) and juxtaposition ("2π", "2(3)"); unary "-"; "^" (right to left); the postfix "!"
 * and "%"; numbers, "π", "e", "√", functions and parentheses. Unclosed parentheses close at the
 * end.
 *
 * @param precision Int: The number of decimal places kept by divisions and functions.
 */
class Calculator(private val precision: Int) {

    private var isDegreeMode = false
    private var expression = ""
    private var position = 0

    // Set once a result passed LIMIT; evaluate then reports infinity with the final sign.
    private var overflow = false

    // Whether the last factor ended with "%", and whether the last term was such a factor alone.
    private var factorIsPercent = false
    private var termIsPercent = false

    /**
     * evaluate: Compute an expression and set the error flags of util.
     *
     * The flags are cleared first. On an error the result is zero, except for infinityError,
     * where it is -1 or 1 with the sign of the overflowing result.
     *
     * @param isDegreeMode Boolean: Whether angles are in degrees rather than radians.
     * @param expression String: The expression, with "." as decimal point and no grouping.
     * @return BigDecimal: The result.
     */
    fun evaluate(isDegreeMode: Boolean, expression: String): BigDecimal {
        divisionByZero = false
        domainError = false
        syntaxError = false
        realNumberRequired = false
        infinityError = false
        this.isDegreeMode = isDegreeMode
        this.expression = expression.replace(" ", "")
        position = 0
        overflow = false
        return try {
            val result = parseExpression()
            if (position < this.expression.length) {
                fail { syntaxError = true }
            }
            if (overflow || result.abs() > LIMIT) {
                infinityError = true
                BigDecimal(result.signum())
            } else {
                result
            }
        } catch (e: ArithmeticException) {
            BigDecimal.ZERO
        }
    }

    private fun fail(setFlag: () -> Unit): Nothing {
        setFlag()
        throw ArithmeticException()
    }

    private fun consume(text: String): Boolean {
        if (expression.startsWith(text, position)) {
            position += text.length
            return true
        }
        return false
    }

    // A "+" or "-" followed by a percent term b% adds or subtracts b% of the value so far:
    // "100 + 12%" is 112.
    private fun parseExpression(): BigDecimal {
        var result = parseTerm()
        while (position < expression.length) {
            val operator = expression[position]
            if (operator != '+' && operator != '-') {
                break
            }
            position++
            val term = parseTerm()
            val value = if (termIsPercent) result.multiply(term) else term
            result = if (operator == '+') result.add(value) else result.subtract(value)
        }
        return result
    }

    private fun parseTerm(): BigDecimal {
        var result = parseUnary()
        var isPercent = factorIsPercent
        while (position < expression.length) {
            val operator = expression[position]
            if (operator == '×' || operator == '÷' || operator == '#') {
                position++
            } else if (!(operator in '0'..'9' || operator == '.' || operator == '(' ||
                    operator == '√' || operator.isLetter())
            ) {
                break
            }
            val right = parseUnary()
            isPercent = false
            result = when (operator) {
                '÷' -> {
                    if (right.signum() == 0) fail { divisionByZero = true }
                    result.divide(right, precision, RoundingMode.HALF_UP)
                }
                '#' -> {
                    if (right.signum() == 0) fail { divisionByZero = true }
                    result.remainder(right)
                }
                else -> result.multiply(right)
            }
        }
        termIsPercent = isPercent
        return result
    }

    private fun parseUnary(): BigDecimal {
        if (consume("-")) {
            return parseUnary().negate()
        }
        return parsePower()
    }

    private fun parsePower(): BigDecimal {
        val base = parsePostfix()
        if (consume("^")) {
            val exponent = parseUnary()
            factorIsPercent = false
            return power(base, exponent)
        }
        return base
    }

    private fun parsePostfix(): BigDecimal {
        var result = parsePrimary()
        factorIsPercent = false
        while (true) {
            if (consume("!")) {
                result = factorial(result)
                factorIsPercent = false
            } else if (consume("%")) {
                result = result.movePointLeft(2)
                factorIsPercent = true
            } else {
                return result
            }
        }
    }

    private fun parsePrimary(): BigDecimal {
        val start = position
        while (position < expression.length && (expression[position] in '0'..'9' || expression[position] == '.')) {
            position++
        }
        if (position > start) {
            return expression.substring(start, position).toBigDecimalOrNull() ?: fail { syntaxError = true }
        }
        if (consume("π")) {
            return PI
        }
        if (consume("√")) {
            val value = parsePostfix()
            if (value.signum() < 0) fail { realNumberRequired = true }
            return fromDouble(Math.sqrt(value.toDouble()))
        }
        if (consume("(")) {
            return parseParenthesis()
        }
        for (function in FUNCTIONS) {
            if (consume(function)) {
                return applyFunction(function, parseParenthesis())
            }
        }
        // Checked after the functions so that "exp(" is not read as "e".
        if (consume("e")) {
            return E
        }
        fail { syntaxError = true }
    }

    // The closing parenthesis may be missing at the end of the expression.
    private fun parseParenthesis(): BigDecimal {
        val value = parseExpression()
        if (!consume(")") && position < expression.length) fail { syntaxError = true }
        return value
    }

    private fun applyFunction(function: String, value: BigDecimal): BigDecimal {
        val number = value.toDouble()
        val angle = if (isDegreeMode) Math.toRadians(number) else number
        val result = when (function) {
            "sin(" -> Math.sin(angle)
            "cos(" -> Math.cos(angle)
            "tan(" -> {
                if (isDegreeMode && value.remainder(BigDecimal(180)).abs().compareTo(BigDecimal(90)) == 0) {
                    fail { domainError = true }
                }
                Math.tan(angle)
            }
            "ln(", "log(", "log\u2082(" -> {
                if (value.signum() <= 0) fail { domainError = true }
                when (function) {
                    "ln(" -> Math.log(number)
                    "log(" -> Math.log10(number)
                    else -> Math.log(number) / Math.log(2.0)
                }
            }
            "exp(" -> Math.exp(number)
            else -> {
                if (function != "tan\u207b\u00b9(" && (number < -1 || number > 1)) fail { domainError = true }
                val inverse = when (function) {
                    "sin\u207b\u00b9(" -> Math.asin(number)
                    "cos\u207b\u00b9(" -> Math.acos(number)
                    else -> Math.atan(number)
                }
                if (isDegreeMode) Math.toDegrees(inverse) else inverse
            }
        }
        return fromDouble(result)
    }

    private fun factorial(value: BigDecimal): BigDecimal {
        if (value.signum() < 0 || value.stripTrailingZeros().scale() > 0) fail { domainError = true }
        // 171! is the first factorial past LIMIT.
        if (value > BigDecimal(170)) {
            return overflowValue(1)
        }
        var result = BigInteger.ONE
        for (factor in 2..value.toInt()) {
            result = result.multiply(BigInteger.valueOf(factor.toLong()))
        }
        return BigDecimal(result)
    }

    // Integer exponents are exact; a negative one divides with the precision.
    private fun power(base: BigDecimal, exponent: BigDecimal): BigDecimal {
        val isInteger = exponent.stripTrailingZeros().scale() <= 0
        if (!isInteger && base.signum() < 0) fail { realNumberRequired = true }
        if (base.signum() == 0 && exponent.signum() < 0) fail { divisionByZero = true }
        val result = Math.pow(base.toDouble(), exponent.toDouble())
        if (!isInteger || result.isInfinite()) {
            return fromDouble(result)
        }
        val integerExponent = exponent.intValueExact()
        if (integerExponent >= 0) {
            return base.pow(integerExponent)
        }
        return BigDecimal.ONE.divide(base.pow(-integerExponent), precision, RoundingMode.HALF_UP)
    }

    private fun fromDouble(value: Double): BigDecimal {
        if (value.isNaN()) fail { domainError = true }
        if (value.isInfinite()) {
            return overflowValue(if (value > 0) 1 else -1)
        }
        return BigDecimal.valueOf(value).setScale(precision, RoundingMode.HALF_UP)
    }

    // A stand-in past LIMIT that keeps the sign through later operations.
    private fun overflowValue(sign: Int): BigDecimal {
        overflow = true
        return LIMIT.multiply(BigDecimal.TEN).multiply(BigDecimal(sign))
    }

    companion object {
        // The largest value a double can hold; results past it are infinite.
        private val LIMIT = BigDecimal(Double.MAX_VALUE)
        private val PI = BigDecimal.valueOf(Math.PI)
        private val E = BigDecimal.valueOf(Math.E)
        private val FUNCTIONS = listOf(
            "sin\u207b\u00b9(", "cos\u207b\u00b9(", "tan\u207b\u00b9(", "sin(", "cos(", "tan(",
            "ln(", "log\u2082(", "log(", "exp("
        )
    }
}
