package function;

@FunctionalInterface
/**
 * Represents a function that accepts two arguments and produces an integer-valued result.
 */
public abstract class ToIntBiFunction<T, U> {
	/**
	 * Produces a primitive int from two arguments, without boxing the result.
	 */
	public abstract int applyAsInt(T object, U value);
}
