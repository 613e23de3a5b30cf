package function;

/**
 * Like {@link Function}, but used only when the first argument is a double.
 */
@FunctionalInterface
public abstract class DoubleFunction<R> {
	/**
	 * Maps a primitive double to an R without boxing the argument.
	 */
	public abstract R apply(double value);
}
