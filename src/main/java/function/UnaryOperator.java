package function;

/**
 * Represents an operation on a single operand that produces a result of the same type as its operand.
 * This is a Function where the argument and result type are the same.
 */
@FunctionalInterface
public abstract class UnaryOperator<T> extends Function<T, T>
{
	static <T> UnaryOperator<T> identityOperator()
	{
		return new UnaryOperator<T>()
		{
			@Override
			public T apply(T value)
			{
				return value;
			}
		};
	}

	/**
	 * The raw return type drops generic checks, and each call builds a new identity instance.
	 */
	static Function identity()
	{
		return UnaryOperator.identityOperator();
	}
}
