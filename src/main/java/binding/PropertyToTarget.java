/*
 * Receives a value flowing from a binding source to its target.
 */
package binding;

public interface PropertyToTarget<T> {
    void fromSource(T value);
}
