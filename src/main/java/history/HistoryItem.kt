package history

/**
 * One calculation of the history with its result. time is the moment in milliseconds and id a
 * random UUID, both as text. Gson stores the list of them.
 */
data class HistoryItem(
    val calculation: String,
    val result: String,
    val time: String,
    val id: String
)
