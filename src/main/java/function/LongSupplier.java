package function;

@FunctionalInterface
/**
 * Like {@link Supplier <T>}, but only for longs.
 */
public abstract class LongSupplier {
	/**
	 * Supplies a primitive long. Lambdas cannot implement this abstract class.
	 */
	public abstract long getAsLong();
}
