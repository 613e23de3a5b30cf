package function;

/**
 * Represents a function that accepts two arguments and produces a double-valued result.
 */
@FunctionalInterface
public abstract class ToDoubleBiFunction<T, U> {
	/**
	 * Produces a primitive double from two arguments, without boxing the result.
	 */
	public abstract double applyAsDouble(T object, U value);
}
