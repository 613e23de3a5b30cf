package function;

/**
 * Like {@link Function}, but used only when the first argument is an int.
 */
@FunctionalInterface
public abstract class IntFunction<R> {
	/**
	 * Maps a primitive int to an R without boxing the argument.
	 */
	public abstract R apply(int value);
}
