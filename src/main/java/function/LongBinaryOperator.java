package function;

/**
 * Like a binary operator, but only for longs.
 */

@FunctionalInterface
public abstract class LongBinaryOperator {
	/**
	 * Combines two primitive longs. Any overflow handling belongs to the subclass.
	 */
	public abstract long applyAsLong(long left, long right);
}
