package function;

@FunctionalInterface
/**
 * Like {@link Function}, but only for longs as input and the output type is an int.
 */
public abstract class LongToIntFunction {
	/**
	 * A plain (int) cast keeps only the low 32 bits of the long.
	 */
	public abstract int applyAsInt(long value);
}
