/*
 * Receives a value flowing from a binding target back to its source.
 */
package binding;

public interface PropertyToSource<T> {
    void fromTarget(T value);
}
