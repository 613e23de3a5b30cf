package function;

/**
 * Like a binary operator, but only for integers.
 */

@FunctionalInterface
public abstract class IntBinaryOperator {
	/**
	 * Nothing here checks overflow; it follows the subclass's own arithmetic.
	 */
	public abstract int applyAsInt(int left, int right);
}
