package function;

/**
 * Consumer of an object and a long, which saves having to convert the long to a Long.
 */
@FunctionalInterface
public abstract class ObjLongConsumer<T> {
	/**
	 * Takes the long unboxed and returns nothing, so it works only through side effects.
	 */
	public abstract void accept(T object, long value);
}
