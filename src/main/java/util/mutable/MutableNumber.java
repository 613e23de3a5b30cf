package util.mutable;

/**
 * A class that represents a mutable number that can be passed into an anonymous function without issue.
 */
public class MutableNumber<T extends Number> {
    /**
     * Each update replaces the boxed reference; a Number itself cannot be changed in place.
     */
    public T value;

    public MutableNumber(T value) {
        this.value = value;
    }
}
