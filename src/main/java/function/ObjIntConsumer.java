package function;

/**
 * Consumer of an object and an int, which saves having to convert the int to an Integer.
 */
@FunctionalInterface
public abstract class ObjIntConsumer<T> {
	/**
	 * Takes the int unboxed and returns nothing, so it works only through side effects.
	 */
	public abstract void accept(T object, int value);
}
