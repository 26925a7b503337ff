package util

/**
 * Which display a text change came from: the calculation being typed or its result.
 */
enum class DisplaySource {
    Input,
    Output
}
