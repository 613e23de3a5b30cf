package function;

@FunctionalInterface
/**
 * Like {@link Supplier <T>}, but only for doubles.
 */
public abstract class DoubleSupplier {
	/**
	 * Supplies a primitive double. Lambdas cannot implement this abstract class.
	 */
	public abstract double getAsDouble();
}
