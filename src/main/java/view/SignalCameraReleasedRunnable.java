/*
 * Turns the static signalCameraReleased call and its TaskCompletionSource into a Runnable, so the
 * signal can be queued as one step and run later on whatever thread executes it.
 */
package view;

import threading.TaskCompletionSource;

/**
 * Holds only a TaskCompletionSource and no view. run passes it to the static
 * signalCameraReleased.
 */
final class SignalCameraReleasedRunnable implements Runnable {
    private final TaskCompletionSource releasedCompletion;

    private SignalCameraReleasedRunnable(TaskCompletionSource taskCompletionSource) {
        this.releasedCompletion = taskCompletionSource;
    }

    private static Runnable create(TaskCompletionSource taskCompletionSource) {
        return new SignalCameraReleasedRunnable(taskCompletionSource);
    }

    /**
     * Each call makes a new Runnable bound to the given source.
     */
    public static Runnable of(TaskCompletionSource taskCompletionSource) {
        return new SignalCameraReleasedRunnable(taskCompletionSource);
    }

    @Override
    public void run() {
        CameraRecorderView.signalCameraReleased(this.releasedCompletion);
    }
}
