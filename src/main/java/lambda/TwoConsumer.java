package lambda;

/**
 * Callback that takes two values and returns nothing.
 */
public interface TwoConsumer<T, U> {

    void accept(T t, U u);
}
