package lambda;

/**
 * Callback that maps one value to a result.
 */
public interface Function<T, R> {

    R apply(T t);
}
