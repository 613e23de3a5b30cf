/*
 * Abstract one-argument test whose combinators each wrap this instance in an anonymous subclass
 * that consults the wrapped predicates only when test is called.
 */
package function;

import java.util.Objects;

@FunctionalInterface
/**
 * Represents a predicate (boolean-valued function) of one argument.
 */
public abstract class Predicate<T>
{
	public abstract boolean test(T value);

	public Predicate<T> and(final Predicate<T> other)
	{
		// A null other fails here, when composing, rather than later when testing.
		Objects.requireNonNull(other);
		return new Predicate<T>()
		{
			@Override
			public boolean test(T value)
			{
				// Short-circuits: other is not evaluated when this test is false.
				return Predicate.this.test(value) && other.test(value);
			}
		};
	}

	public Predicate<T> negate()
	{
		return new Predicate<T>()
		{
			@Override
			public boolean test(T value)
			{
				return !Predicate.this.test(value);
			}
		};
	}

	public Predicate<T> or(final Predicate<T> other)
	{
		Objects.requireNonNull(other);
		return new Predicate<T>()
		{
			@Override
			public boolean test(T value)
			{
				// Here other runs only when this test is false.
				return Predicate.this.test(value) || other.test(value);
			}
		};
	}
}
