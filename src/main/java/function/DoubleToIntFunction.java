package function;

/**
 * Like {@link Function}, but only for doubles as input and the output type is an int.
 */
@FunctionalInterface
public abstract class DoubleToIntFunction {
	/**
	 * Each subclass decides rounding, truncation and out-of-range handling.
	 */
	public abstract int applyAsInt(double value);
}
