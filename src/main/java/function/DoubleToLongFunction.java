package function;

@FunctionalInterface
/**
 * Like {@link Function}, but only for doubles as inputs and the output type is a long.
 */
public abstract class DoubleToLongFunction {
	/**
	 * Each subclass decides rounding and out-of-range handling for the long result.
	 */
	public abstract long applyAsLong(double value);
}
