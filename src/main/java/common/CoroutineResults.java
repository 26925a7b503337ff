package common;

import java.util.List;

import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

/**
 * Shared helpers of the coroutine steps: result checks, range checks and splitting.
 */
public final class CoroutineResults {
    /**
     * The evaluator's infinity flag; util.infinityError reads and writes this field.
     */
    public static boolean enabled;

    private CoroutineResults() {
    }

    /**
     * Rethrows the exception of a failed result; any other value passes.
     */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    /**
     * Throws when toIndex lies past size, as copyOfRange would.
     */
    public static void checkRangeBounds(int toIndex, int size) {
        ArraysKt.copyOfRangeToIndexCheck(toIndex, size);
    }

    /**
     * Splits text on every occurrence of delimiter.
     */
    public static List<String> split(String text, String delimiter) {
        return StringsKt.split(text, new String[]{delimiter}, false, 0);
    }
}
