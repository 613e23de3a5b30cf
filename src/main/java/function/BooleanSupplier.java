package function;

@FunctionalInterface
/**
 * Like {@link Supplier <T>}, but only for booleans.
 */
public abstract class BooleanSupplier {
	/**
	 * This is an abstract class, so lambdas cannot implement it. Use an anonymous subclass.
	 */
	public abstract boolean getAsBoolean();
}
