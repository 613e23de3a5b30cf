package function;

@FunctionalInterface
/**
 * Like {@link Function}, but only for ints as inputs and the output type is a long.
 */
public abstract class IntToLongFunction {
	/**
	 * Takes an unboxed int. Each subclass defines the long it produces.
	 */
	public abstract long applyAsLong(int value);
}
