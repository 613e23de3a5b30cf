package function;

/**
 * Represents a function that produces an integer-valued result.
 */
@FunctionalInterface
public abstract class ToIntFunction<T> {
	/**
	 * Produces a primitive int without boxing. Implement it with an anonymous subclass.
	 */
	public abstract int applyAsInt(T value);
}
