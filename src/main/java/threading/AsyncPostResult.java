/*
 * A Consumer for a finished background result; InlineAsyncTask keeps one as its post-execute
 * callback.
 */
package threading;

import java.util.function.Consumer;

public interface AsyncPostResult<T> extends Consumer<T> {
}
