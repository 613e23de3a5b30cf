package util.mutable;

/**
 * A class that represents a mutable boolean that can be passed into an anonymous function without issue.
 */
public class MutableBoolean {
    /**
     * Not volatile, so other threads may not see writes without outside synchronization.
     */
    public boolean value;

    public MutableBoolean(boolean value) {
        this.value = value;
    }
}
