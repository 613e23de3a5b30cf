package recording;

/**
 * Receives the encoder's callbacks, and the draw requests, after RecorderHandler has moved them
 * onto its looper.
 */
public interface RecorderReceiver extends RecordingEncoder.Callback {

    /**
     * Draws the current frame into the encoder's input surface with the given presentation time
     * in nanoseconds.
     */
    void drawFrame(Long timestampNs);
}
