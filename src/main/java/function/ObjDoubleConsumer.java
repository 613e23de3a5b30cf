package function;

/**
 * Consumer of an object and a double, which saves having to convert the double to a Double.
 */
@FunctionalInterface
public abstract class ObjDoubleConsumer<T> {
	/**
	 * Returns nothing, so any result must come from side effects.
	 */
	public abstract void accept(T object, double value);
}
