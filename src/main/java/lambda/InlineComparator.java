package lambda;

import java.util.Comparator;
import java.util.function.ToIntBiFunction;

/**
 * Comparator whose order is given inline as a two-argument function.
 */
public class InlineComparator<T> implements Comparator<T> {

    private final ToIntBiFunction<T, T> compareFunc;

    public InlineComparator(ToIntBiFunction<T, T> compareFunc) {
        this.compareFunc = compareFunc;
    }

    @Override
    public int compare(T a, T b) {
        return compareFunc.applyAsInt(a, b);
    }
}
