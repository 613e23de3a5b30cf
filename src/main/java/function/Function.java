package function;

/**
 * Represents a function that accepts one argument and produces a result.
 */
@FunctionalInterface
public abstract class Function<T, R>
{
	public abstract R apply(T value);
}
