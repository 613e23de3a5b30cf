package soltenia;

import threading.Task;

/**
 * A handler for handling WordWheeler tasks. A Wheelie defines one WordWheeler task. Base unit of work for WordWheeler.
 */
public abstract class Wheelie<T>
{
    /** The wordWheeler that handles the attached Wheelie. */
    protected WordWheeler<T> wordWheeler;

    /** Sets the WordWheeler that holds the attached Wheelie. */
    public void setWordWheeler(WordWheeler wordWheeler)
    {
        // The parameter is a raw WordWheeler, so any wheeler can be attached. WordWheeler passes
        // null here when this wheelie is replaced.
        this.wordWheeler = wordWheeler;
    }

    /**
     * Operation that will be executed in the wordHandlerThread running in WordWheeler.
     * @param text the text to process.
     * @return a task producing a WordWheelerResult that indicates the outcome of the execution.
     */
    public abstract Task<WordWheelerResult<T>> execute(String text);
}
