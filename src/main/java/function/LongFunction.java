package function;

/**
 * Like {@link Function}, but used only when the first argument is a long.
 */
@FunctionalInterface
public abstract class LongFunction<R> {
	/**
	 * Maps a primitive long to an R without boxing the argument.
	 */
	public abstract R apply(long value);
}
