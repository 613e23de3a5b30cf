package function;

@FunctionalInterface
/**
 * Represents a function that accepts two arguments and produces a long-valued result.
 */
public abstract class ToLongBiFunction<T, U> {
	/**
	 * Produces a primitive long from two arguments, without boxing the result.
	 */
	public abstract long applyAsLong(T object, U value);
}
