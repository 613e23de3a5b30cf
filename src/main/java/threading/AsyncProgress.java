/*
 * A Consumer for progress values; InlineAsyncTask keeps one as its progress callback.
 */
package threading;

import java.util.function.Consumer;

public interface AsyncProgress<T> extends Consumer<T> {
}
