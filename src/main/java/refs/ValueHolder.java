package refs;

/**
 * A mutable holder of one value, shared between a dialog's listeners.
 */
public final class ValueHolder {
    public Object value;
}
