package function;

/**
 * Like a binary operator, but only for doubles.
 */

@FunctionalInterface
public abstract class DoubleBinaryOperator {
	/**
	 * Combines two primitive doubles without boxing. Implement it with an anonymous subclass.
	 */
	public abstract double applyAsDouble(double left, double right);
}
