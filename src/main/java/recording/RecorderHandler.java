package recording;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Passed to RecordingEncoder as its callback. The encoder calls it on the encoder thread; each
 * call becomes a message, so the receiver runs it on this handler's looper instead. Message 1,
 * with the frame time in nanoseconds as a Long, asks the receiver to draw a frame.
 */
public class RecorderHandler extends Handler implements RecordingEncoder.Callback {
    private static final String TAG = RecorderHandler.class.getSimpleName();

    public static final int MSG_DRAW_FRAME = 1;
    public static final int MSG_RECORDING_STARTED = 2;
    public static final int MSG_RECORDING_PAUSED = 3;
    public static final int MSG_RECORDING_RESUMED = 4;
    public static final int MSG_FILE_SAVE_COMPLETE = 5;

    /**
     * A weak reference, so a queued message does not keep the receiver reachable.
     */
    private final WeakReference<RecorderReceiver> mWeakReceiver;

    public RecorderHandler(RecorderReceiver receiver, Looper looper) {
        super(looper);
        mWeakReceiver = new WeakReference<RecorderReceiver>(receiver);
    }

    @Override  // runs on the encoder thread
    public void recordingStarted() {
        sendMessage(obtainMessage(MSG_RECORDING_STARTED));
    }

    @Override  // runs on the encoder thread
    public void recordingPaused() {
        sendMessage(obtainMessage(MSG_RECORDING_PAUSED));
    }

    @Override  // runs on the encoder thread
    public void recordingResumed() {
        sendMessage(obtainMessage(MSG_RECORDING_RESUMED));
    }

    @Override  // runs on the encoder thread
    public void fileSaveComplete(int status) {
        sendMessage(obtainMessage(MSG_FILE_SAVE_COMPLETE, status, 0));
    }

    @Override  // runs on this handler's looper
    public void handleMessage(Message msg) {
        RecorderReceiver receiver = mWeakReceiver.get();
        if (receiver == null) {
            Log.w(TAG, "RecorderHandler.handleMessage: weak ref is null");
            return;
        }

        switch (msg.what) {
            case MSG_DRAW_FRAME:
                receiver.drawFrame((Long) msg.obj);
                break;
            case MSG_RECORDING_STARTED:
                receiver.recordingStarted();
                break;
            case MSG_RECORDING_PAUSED:
                receiver.recordingPaused();
                break;
            case MSG_RECORDING_RESUMED:
                receiver.recordingResumed();
                break;
            case MSG_FILE_SAVE_COMPLETE:
                receiver.fileSaveComplete(msg.arg1);
                break;
            default:
                Log.w(TAG, "RecorderHandler.handleMessage: unknown message " + msg.what);
        }
    }
}
