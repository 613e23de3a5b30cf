package function;

/**
 * Like {@link Function}, but only for ints as input and the output type is a double.
 */
@FunctionalInterface
public abstract class IntToDoubleFunction {
	/**
	 * Takes an unboxed int. Each subclass defines the double it produces.
	 */
	public abstract double applyAsDouble(int value);
}
