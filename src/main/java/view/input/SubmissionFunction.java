package view.input;

import threading.Task;

/**
 * Used as part of the workflow == in case the Submission process is async
 */
public interface SubmissionFunction {
    /**
     * As a test call: will be true for success scenarios only
     *
     * @return
     */
    Task<Boolean> submit();
}
