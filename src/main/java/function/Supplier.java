package function;

/**
 * Represents a supplier of results.
 *
 * There is no requirement that a new or distinct result be returned each time the supplier is invoked.
 * @param <T> The type of the supplied results.
 */
@FunctionalInterface
public abstract class Supplier<T> {
	/**
	 * Lambdas cannot implement this abstract class. Use an anonymous subclass.
	 */
	public abstract T get();
}
