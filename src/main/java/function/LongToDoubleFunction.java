package function;

/**
 * Like {@link Function}, but only for longs as input and the output type is a double.
 */
@FunctionalInterface
public abstract class LongToDoubleFunction {
	/**
	 * A plain cast from long to double loses precision above 2^53.
	 */
	public abstract double applyAsDouble(long value);
}
