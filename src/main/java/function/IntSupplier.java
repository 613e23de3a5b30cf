package function;

@FunctionalInterface
/**
 * Like {@link Supplier <T>}, but only for ints.
 */
public abstract class IntSupplier {
	/**
	 * Each call may return a different value, and nothing is cached here.
	 */
	public abstract int getAsInt();
}
