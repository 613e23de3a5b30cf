package function;

@FunctionalInterface
/**
 * Represents a function that produces a double-valued result.
 */
public abstract class ToDoubleFunction<T> {
	/**
	 * Produces a primitive double without boxing. Implement it with an anonymous subclass.
	 */
	public abstract double applyAsDouble(T value);
}
