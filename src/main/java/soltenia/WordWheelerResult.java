package soltenia;

/**
 * Defines the results of an operation executed by a Wheelie.
 * @param <T> The type of the value produced by the operation.
 */
public class WordWheelerResult<T>
{
    /** Gets whether the operation succeeded or failed. */
    public final boolean succeeded;

    /** The value of the operation. Null represents that it does not apply.  */
    public final T value;

    /** If failed, the reason for the failure. Null represents that it does not apply. */
    public final String errorMessage;

    /** Initializes a new instance of this WordWheelerResult class. */
    private WordWheelerResult(boolean succeeded, T value, String errorMessage)
    {
        // The constructor is private, so results come only from the factories. A succeeded result
        // never carries an error message.
        this.succeeded = succeeded;
        this.value = value;
        this.errorMessage = errorMessage;
    }

    /** Returns a succeeded instance of this WordWheelerResult class. */
    public static <T> WordWheelerResult<T> createSucceeded(T value)
    {
        return new WordWheelerResult<T>(true, value, null);
    }

    /** Returns a failed instance of this WordWheelerResult class. */
    public static <T> WordWheelerResult<T> createFailed(String errorMessage)
    {
        return new WordWheelerResult<T>(false, null, errorMessage);
    }

    /** Returns a failed instance of this WordWheelerResult class. */
    public static <T> WordWheelerResult<T> createFailed(T value, String errorMessage)
    {
        // A failure may still carry a value alongside its message, so check succeeded before using
        // value.
        return new WordWheelerResult<T>(false, value, errorMessage);
    }
}
