package function;

@FunctionalInterface
/**
 * Represents a function that produces a long-valued result.
 */
public abstract class ToLongFunction<T> {
	/**
	 * Produces a primitive long without boxing. Implement it with an anonymous subclass.
	 */
	public abstract long applyAsLong(T value);
}
