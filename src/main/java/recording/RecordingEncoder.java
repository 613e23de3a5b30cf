/*
 * Records H.264 video and AAC audio into an MPEG-4 file with MediaMuxer, doing all muxer work on
 * one dedicated looper thread. The public methods of RecordingEncoder post messages to that
 * thread's EncoderHandler. The handler calls EncoderThread methods that either drain live
 * MediaCodec encoders or take packets already encoded elsewhere from a BufferPool, and write the
 * samples to the muxer. Samples that arrive before the muxer's tracks exist are copied into
 * waiting queues and flushed in order once the tracks are ready. Each constructor starts the
 * thread and blocks until its handler exists. A recording runs startRecording, then optional
 * pause/resume pairs, then finishRecording; shutdown ends the thread before releasing the codecs.
 */
package recording;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;

import util.BufferPool;

/**
 * Owns the codecs that its constructors create. It hands them to EncoderThread for draining and
 * stops and releases them in shutdown, after the thread has ended.
 */
public class RecordingEncoder {

    private static final String TAG = RecordingEncoder.class.getName();
    private static final String VIDEO_MIME_TYPE = "video/avc";    // H.264 Advanced Video Coding
    private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm"; // AAC
    /**
     * Because frames after a resume are dropped until a key frame, and video timestamps start at
     * the first key frame, this interval also bounds how long those gaps can last.
     */
    private static final int IFRAME_INTERVAL = 1; // sync frame every second
    private static final boolean VERBOSE = false;
    /**
     * Stays null when audioChannelCount is not positive, or when audio is supplied as a ready
     * MediaFormat.
     */
    private MediaCodec mAudioEncoder;
    /**
     * Null in the constructors that take a video MediaFormat; in that case video arrives
     * pre-encoded through newEncodedVideoPacket.
     */
    private MediaCodec mVideoEncoder;
    /**
     * Set only when this class creates the video encoder; getInputSurface returns null otherwise.
     */
    private Surface mInputSurface;
    private EncoderThread mEncoderThread;

    /**
     * Tells the video recorder what resolution and rate to use
     */
    public RecordingEncoder(
            int videoWidth, int videoHeight, int videoBitRate, int videoFrameRate,
            int audioSampleRate, int audioBitRate, int audioChannelCount,
            RecordingEncoder.Callback cb
    ) throws IOException {
        MediaFormat videoEncodedFormat
                = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, videoWidth, videoHeight);
        // COLOR_FormatSurface makes the encoder read frames from a Surface instead of byte
        // buffers, which createInputSurface below depends on.
        videoEncodedFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoEncodedFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoBitRate);
        videoEncodedFormat.setInteger(MediaFormat.KEY_FRAME_RATE, videoFrameRate);
        videoEncodedFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        videoEncodedFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        // Create a MediaCodec encoder, and configure it with our video format.
        mVideoEncoder = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE);
        mVideoEncoder.configure(videoEncodedFormat, null, null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires createInputSurface between configure and start, so this line cannot
        // move after start().
        mInputSurface = mVideoEncoder.createInputSurface();
        mVideoEncoder.start();

        // With zero or negative channels no audio encoder is made, so EncoderThread gets null and
        // records a video-only file.
        if (audioChannelCount > 0) {
            MediaFormat audioEncodedFormat
                    = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, audioSampleRate, audioChannelCount);
            // AAC Low Complexity profile.
            audioEncodedFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioEncodedFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioBitRate);

            // Create a MediaCodec encoder, and configure it with our MediaFormat.
            // Then prepare it for encoding.
            mAudioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
            mAudioEncoder.configure(audioEncodedFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mAudioEncoder.start();
        }

        // The thread receives the live codecs and pulls their output itself; this object keeps its
        // own references only so it can stop and release them later.
        mEncoderThread = new EncoderThread(mVideoEncoder, mAudioEncoder, cb);
        mEncoderThread.start();
        // Blocks until run() has created the handler; without this wait, the first getHandler call
        // could throw "not ready".
        mEncoderThread.waitUntilReady();
    }

    /**
     * Tells the video recorder what resolution and rate to use
     */
    public RecordingEncoder(
            int videoWidth, int videoHeight, int videoBitRate, int videoFrameRate,
            MediaFormat audioEncodedFormat, RecordingEncoder.Callback cb
    ) throws IOException {
        // Create a MediaFormat for the video encoder.
        MediaFormat videoEncodedFormat
                = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, videoWidth, videoHeight);
        // Video setup matches the first constructor, but audio comes as an already-encoded format:
        // no audio codec is created, and audio must be delivered through newEncodedAudioPacket. A
        // null format means no audio track.
        videoEncodedFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoEncodedFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoBitRate);
        videoEncodedFormat.setInteger(MediaFormat.KEY_FRAME_RATE, videoFrameRate);
        videoEncodedFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        // Create a MediaCodec encoder, and configure it with our MediaFormat.
        // Then prepare it for encoding.
        mVideoEncoder = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE);
        mVideoEncoder.configure(videoEncodedFormat, null, null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = mVideoEncoder.createInputSurface();
        mVideoEncoder.start();

        // Passing the format instead of a codec makes the thread add the audio track from it
        // directly and never drain an audio encoder.
        mEncoderThread = new EncoderThread(mVideoEncoder, audioEncodedFormat, cb);
        mEncoderThread.start();
        mEncoderThread.waitUntilReady();
    }

    /**
     * Tells the video recorder what resolution and rate to use
     */
    public RecordingEncoder(
            MediaFormat videoEncodedFormat, MediaFormat audioEncodedFormat, RecordingEncoder.Callback cb
    ) throws IOException {
        // Neither codec nor input surface is created here; both streams must arrive pre-encoded
        // through newEncodedVideoPacket and newEncodedAudioPacket, and getInputSurface returns
        // null.
        mEncoderThread = new EncoderThread(videoEncodedFormat, audioEncodedFormat, cb);
        mEncoderThread.start();
        mEncoderThread.waitUntilReady();
    }

    /**
     * Tells the video recorder what resolution and rate to use
     */
    public RecordingEncoder(
            MediaFormat videoEncodedFormat, int audioSampleRate, int audioBitRate,
            int audioChannelCount, RecordingEncoder.Callback cb
    ) throws IOException {
        // Audio is encoded here from raw samples passed to newAudioSamples, while video arrives
        // pre-encoded in the given format.
        if (audioChannelCount > 0) {
            MediaFormat audioEncodedFormat
                    = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, audioSampleRate, audioChannelCount);
            audioEncodedFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioEncodedFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioBitRate);

            // Create a MediaCodec encoder, and configure it with our MediaFormat.
            // Then prepare it for encoding.
            mAudioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
            mAudioEncoder.configure(audioEncodedFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mAudioEncoder.start();
        }

        mEncoderThread = new EncoderThread(videoEncodedFormat, mAudioEncoder, cb);
        mEncoderThread.start();
        mEncoderThread.waitUntilReady();
    }

    /**
     * Returns the encoder's input surface.
     */
    public Surface getInputSurface() {
        // Frames drawn to this surface are encoded; after drawing, frameAvailableSoon must be
        // called so the thread drains the output.
        return mInputSurface;
    }

    /**
     * Posts the shutdown message and then joins. The thread finishes any recording without a save
     * callback and quits its looper, so join returns once run() ends.
     */
    public void shutdown() {
        Handler handler = mEncoderThread.getHandler();
        handler.sendMessage(handler.obtainMessage(EncoderThread.EncoderHandler.MSG_SHUTDOWN));

        try {
            // Joining first means the thread has stopped touching the codecs before they are
            // stopped and released below.
            mEncoderThread.join();
        } catch (InterruptedException ie) {
            Log.w(TAG, "Encoder thread join() was interrupted", ie);
        }

        // Null in the format-based constructors, so only codecs this object created are stopped.
        if (mVideoEncoder != null) {
            mVideoEncoder.stop();
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
            mAudioEncoder.release();
            mAudioEncoder = null;
        }
    }

    /**
     * Tells the encoder thread that a new frame is available.
     */
    public void frameAvailableSoon() {
        // Triggers a non-blocking drain of the video encoder on the encoder thread.
        Handler handler = mEncoderThread.getHandler();
        handler.sendMessage(handler.obtainMessage(EncoderThread.EncoderHandler.MSG_FRAME_AVAILABLE_SOON));
    }

    /**
     * Tells the encoder thread that new audio data is available.
     *
     * @param buffer     is a byte array containing the new samples
     * @param length     is the number of bytes to write
     * @param timestamp  in microseconds
     */
    public void newAudioSamples(byte[] buffer, int length, int timestamp) {
        // The array itself travels in the message, so the caller must leave its contents unchanged
        // until the encoder thread has fed them to the codec. Length goes in arg1 and timestamp in
        // arg2, both as ints.
        Handler handler = mEncoderThread.getHandler();
        handler.sendMessage(handler.obtainMessage(EncoderThread.EncoderHandler.MSG_NEW_AUDIO_SAMPLES,
                length,
                timestamp, buffer));
    }

    /**
     * The buffer's release() is called on the encoder thread after handling, when an audio track
     * exists; size travels in arg1 and the timestamp in arg2.
     */
    public void newEncodedAudioPacket(
            final BufferPool.Buffer buffer, final int size, final int presentationTimeUs
    ) {
        Handler handler = mEncoderThread.getHandler();
        handler.sendMessage(
                handler.obtainMessage(
                        EncoderThread.EncoderHandler.MSG_NEW_ENCODED_AUDIO_PACKET, size, presentationTimeUs, buffer));
    }

    /**
     * Flags (MediaCodec BUFFER_FLAG_* bits such as key frame) travel in arg1 and the timestamp in
     * arg2; the buffer is released at the end of the thread's handler.
     */
    public void newEncodedVideoPacket(
            final BufferPool.Buffer buffer, final int flags, final int presentationTimeUs
    ) {
        Handler handler = mEncoderThread.getHandler();
        handler.sendMessage(
                handler.obtainMessage(EncoderThread.EncoderHandler.MSG_NEW_ENCODED_VIDEO_PACKET, flags, presentationTimeUs, buffer));
    }

    /**
     * The File travels as the message object; the muxer is created on the encoder thread.
     */
    public void startRecording(File outputFile) {
        Handler handler = mEncoderThread.getHandler();
        handler.sendMessage(handler.obtainMessage(EncoderThread.EncoderHandler.MSG_START_RECORDING, outputFile));
    }

    /**
     * The nanosecond timestamp is boxed into the message object; the thread divides it by 1000 to
     * compare with codec presentation times in microseconds.
     */
    public void pauseRecording(long pauseFrameTimestampNano) {
        Handler handler = mEncoderThread.getHandler();
        handler.sendMessage(
                handler.obtainMessage(EncoderThread.EncoderHandler.MSG_PAUSE_RECORDING, pauseFrameTimestampNano)
        );
    }

    /**
     * Boxed the same way as pauseRecording; the thread turns it into microseconds and starts
     * dropping non-key frames until a key frame arrives.
     */
    public void resumeRecording(long resumeFrameTimestampNano) {
        Handler handler = mEncoderThread.getHandler();
        handler.sendMessage(
                handler.obtainMessage(EncoderThread.EncoderHandler.MSG_RESUME_RECORDING, resumeFrameTimestampNano)
        );
    }

    /**
     * Handled as a forced finish: the video stream is flushed to end of stream and
     * fileSaveComplete is reported.
     */
    public void finishRecording() {
        Handler handler = mEncoderThread.getHandler();
        handler.sendMessage(
                handler.obtainMessage(EncoderThread.EncoderHandler.MSG_FINISH_RECORDING)
        );
    }

    /**
     * Every method is called on the encoder thread from within the message handler.
     */
    public interface Callback {
        void recordingStarted();

        void recordingPaused();

        void recordingResumed();

        /**
         * Status is 0 after the muxer was released without an exception, and -1 when no muxer
         * could be set up at start.
         */
        void fileSaveComplete(int status);
    }

    /**
     * Pairs a sample's bytes with its BufferInfo; instances serve both as preallocated pool
     * entries and as items in the waiting-for-muxer queues.
     */
    public static class QueuedCodecBuffer {

        public ByteBuffer data;
        public MediaCodec.BufferInfo info;

        public QueuedCodecBuffer() {
        }

        public QueuedCodecBuffer(ByteBuffer data, MediaCodec.BufferInfo info) {
            this.data = data;
            this.info = info;
        }

    }

    /**
     * Holds all recording state. Its methods are run from EncoderHandler on this thread's looper,
     * so the codecs and muxer are used from one thread.
     */
    private static class EncoderThread extends Thread {

        /**
         * Preallocated holder count; when a pool runs empty, a new holder is created instead.
         */
        private static final int QUEUED_VIDEO_CODEC_BUFFER_POOL_SIZE = 50;
        private static final int QUEUED_AUDIO_CODEC_BUFFER_POOL_SIZE = 50;
        /**
         * Guards mReady and mHandler between run() and threads that call waitUntilReady or
         * getHandler.
         */
        private final Object mLock = new Object();
        /**
         * Guards mStarting so finishRecording can wait for an in-progress startRecording.
         */
        private final Object mStartingLock = new Object();
        /**
         * mChannelCount and mSampleRate are read from the audio format in startRecording and
         * default to 1.
         */
        private int mChannelCount;
        private int mSampleRate;
        /**
         * Size of the biggest video sample written from the encoder drain path; it is only logged
         * at finish.
         */
        private int largestEncodedVideoPacket;
        private MediaCodec mVideoEncoder;
        private MediaCodec.BufferInfo mVideoBufferInfo;
        /**
         * True when an audio encoder or audio format was supplied; it makes the muxer wait for an
         * audio track before it starts.
         */
        private boolean mHasAudioTrack;

        private MediaCodec mAudioEncoder;
        private MediaCodec.BufferInfo mAudioBufferInfo;
        /**
         * mHasRecordedVideo and mHasRecordedAudio are set on the first write; finish flushes and
         * stops the muxer only if every required stream has been written.
         */
        private boolean mHasRecordedVideo;
        private boolean mHasRecordedAudio;
        private EncoderHandler mHandler;
        private RecordingEncoder.Callback mCallback;
        private MediaMuxer mMuxer;
        private MediaFormat mVideoEncodedFormat;
        private MediaFormat mAudioEncodedFormat;
        /**
         * -1 until addTrack succeeds; reset to -1 in each startRecording.
         */
        private int mVideoTrackIndex;
        private int mAudioTrackIndex;
        private boolean mIsRecording;
        private boolean mIsPaused;
        /**
         * Raw presentation time of the first key frame written; -1 until then, and video samples
         * before it are skipped.
         */
        private long mVideoStartTime;
        /**
         * Writes need a strictly greater timestamp than these; -1 after start lets a first sample
         * at time 0 through.
         */
        private long mLastAudioTimestampWritten;
        private long mLastVideoTimestampWritten;
        /**
         * Set on resume and cleared by the first real video write, so non-key frames are dropped
         * until a key frame lands.
         */
        private boolean mIsFirstFrameAfterResume;
        /**
         * System.nanoTime() at pause, used on resume to add the wall-clock pause length.
         */
        private long mPausedAtTime;
        /**
         * Microseconds subtracted from encoder output timestamps so the file has no gap where
         * recording was paused.
         */
        private long mTotalPauseDuration;
        /**
         * Frame-clock bounds of the pause window in microseconds; -1 means unset.
         */
        private long mPausedVideoTimestamp;
        private long mResumedVideoTimestamp;
        /**
         * Re-entrance guards for the drain methods; newAudioSamples drains the audio encoder from
         * inside its own loop.
         */
        private boolean mIsAudioEncoderDraining;
        private boolean mIsVideoEncoderDraining;
        /**
         * Volatile because these are read across threads, as well as being guarded by their locks.
         */
        private volatile boolean mReady;
        private volatile boolean mStarting;
        /**
         * Samples that arrived before the muxer tracks were ready, in arrival order.
         */
        private LinkedList<QueuedCodecBuffer> mEncodedAudioSamplesWaitingForMuxer;
        private LinkedList<QueuedCodecBuffer> mEncodedVideoSamplesWaitingForMuxer;
        /**
         * Spare holders reused by the queue methods to avoid allocating one per queued sample.
         */
        private LinkedList<QueuedCodecBuffer> mQueuedAudioCodecBufferPool;
        private LinkedList<QueuedCodecBuffer> mQueuedVideoCodecBufferPool;

        /**
         * Takes live encoders for both streams; a null audio encoder leaves mHasAudioTrack false
         * and the audio fields unset.
         */
        public EncoderThread(
                MediaCodec videoEncoder, MediaCodec audioEncoder, RecordingEncoder.Callback callback
        ) {
            mIsPaused = false;
            mTotalPauseDuration = 0;
            mReady = false;
            mStarting = false;
            largestEncodedVideoPacket = 0;

            mVideoEncoder = videoEncoder;
            mVideoBufferInfo = new MediaCodec.BufferInfo();

            if (audioEncoder != null) {
                mHasAudioTrack = true;
                mAudioEncoder = audioEncoder;
                mAudioBufferInfo = new MediaCodec.BufferInfo();
            }

            mCallback = callback;

            init();
        }

        /**
         * Live video encoder with audio given as a ready format; the format is added as a track
         * directly when the muxer is built.
         */
        public EncoderThread(
                MediaCodec videoEncoder, MediaFormat audioEncodedFormat, RecordingEncoder.Callback callback
        ) {
            mIsPaused = false;
            mTotalPauseDuration = 0;
            mReady = false;
            mStarting = false;

            mVideoEncoder = videoEncoder;
            mVideoBufferInfo = new MediaCodec.BufferInfo();

            if (audioEncodedFormat != null) {
                mHasAudioTrack = true;
                mAudioEncodedFormat = audioEncodedFormat;
                mAudioBufferInfo = new MediaCodec.BufferInfo();
            }

            mCallback = callback;

            init();
        }

        /**
         * Video given as a format with a live or null audio encoder; mVideoEncoder stays null, so
         * drainVideoEncoder returns at once.
         */
        public EncoderThread(
                MediaFormat videoEncodedFormat, MediaCodec audioEncoder, RecordingEncoder.Callback callback
        ) {
            mIsPaused = false;
            mTotalPauseDuration = 0;
            mReady = false;
            mStarting = false;

            mVideoEncodedFormat = videoEncodedFormat;
            mVideoBufferInfo = new MediaCodec.BufferInfo();

            if (audioEncoder != null) {
                mHasAudioTrack = true;
                mAudioEncoder = audioEncoder;
                mAudioBufferInfo = new MediaCodec.BufferInfo();
            }

            mCallback = callback;

            init();
        }

        /**
         * Both streams given as formats; no codec is drained and all samples come from the
         * newEncoded*Packet methods.
         */
        public EncoderThread(
                MediaFormat videoEncodedFormat, MediaFormat audioEncodedFormat, RecordingEncoder.Callback callback
        ) {
            mIsPaused = false;
            mTotalPauseDuration = 0;
            mReady = false;
            mStarting = false;

            mVideoEncodedFormat = videoEncodedFormat;
            mVideoBufferInfo = new MediaCodec.BufferInfo();

            if (audioEncodedFormat != null) {
                mHasAudioTrack = true;
                mAudioEncodedFormat = audioEncodedFormat;
                mAudioBufferInfo = new MediaCodec.BufferInfo();
            }

            mCallback = callback;

            init();
        }

        /**
         * The audio waiting list is created even without audio, but the audio pool only with an
         * audio track; the audio queue methods check mHasAudioTrack before touching the pool.
         */
        private void init() {
            // Initialize the lists of queued buffers
            // that will store encoded audio samples if and when
            // they come from the encoder before the muxer is ready
            // to receive them
            mEncodedAudioSamplesWaitingForMuxer = new LinkedList<QueuedCodecBuffer>();
            if (mHasAudioTrack) {
                mQueuedAudioCodecBufferPool = new LinkedList<QueuedCodecBuffer>();
                for (int i = 0; i < QUEUED_AUDIO_CODEC_BUFFER_POOL_SIZE; i++) {
                    mQueuedAudioCodecBufferPool.add(new QueuedCodecBuffer());
                }
            }

            // Do the same thing for encoded video samples
            mEncodedVideoSamplesWaitingForMuxer = new LinkedList<QueuedCodecBuffer>();
            mQueuedVideoCodecBufferPool = new LinkedList<QueuedCodecBuffer>();
            for (int i = 0; i < QUEUED_VIDEO_CODEC_BUFFER_POOL_SIZE; i++) {
                mQueuedVideoCodecBufferPool.add(new QueuedCodecBuffer());
            }
        }

        /**
         * Looper.prepare must run before the Handler is created, because the Handler binds to the
         * current thread's looper.
         */
        @Override
        public void run() {
            Looper.prepare();
            mHandler = new EncoderHandler(this);
            Log.d(TAG, "encoder thread ready");
            synchronized (mLock) {
                mReady = true;
                mLock.notify();    // signal waitUntilReady()
            }

            // Blocks dispatching messages until shutdown quits the looper.
            Looper.loop();

            // Clearing the ready flag makes later getHandler calls throw instead of posting to a
            // dead queue.
            synchronized (mLock) {
                mReady = false;
                mHandler = null;
            }

            Log.d(TAG, "looper quit");
        }

        /**
         * Waits until the encoder thread is ready to receive messages.
         * <p>
         * Call from non-encoder thread.
         */
        public void waitUntilReady() {
            // The loop rechecks mReady after each wakeup, and an interruption keeps it waiting.
            synchronized (mLock) {
                while (!mReady) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException ie) { /* not expected */ }
                }
            }
        }

        /**
         * Called from finishRecording; returns at once when no start is in progress.
         */
        public void waitForStartingToComplete() {
            synchronized (mStartingLock) {
                while (mStarting) {
                    try {
                        mStartingLock.wait();
                    } catch (InterruptedException ie) { /* not expected */ }
                }
            }
        }

        /**
         * Clears mStarting under the lock and wakes a thread blocked in waitForStartingToComplete.
         */
        public void notifyStartingComplete() {
            synchronized (mStartingLock) {
                mStarting = false;
                mStartingLock.notify();    // signal waitForStartingToComplete()
            }
        }

        /**
         * Returns the Handler used to send messages to the encoder thread.
         */
        public EncoderHandler getHandler() {
            // Throws before run() has set up the handler and after the looper has quit.
            synchronized (mLock) {
                // Confirm ready state.
                if (!mReady) {
                    throw new RuntimeException("not ready");
                }
            }
            return mHandler;
        }

        /**
         * Extracts all pending data from the video encoder and adds it to the muxer.
         */
        public void drainVideoEncoder() {
            // Zero-timeout drain: it takes whatever output is ready now and returns.
            drainVideoEncoder(false);
        }

        /**
         * Extracts all pending data from the video encoder and adds it to the muxer.
         *
         * @param endOfStream true to wait for the encoder to reach the end of the stream
         */
        public void drainVideoEncoder(boolean endOfStream) {

            // Skips when a drain is already running on this thread, or when video arrives
            // pre-encoded and there is no codec.
            if (mIsVideoEncoderDraining || mVideoEncoder == null) {
                return;
            }

            mIsVideoEncoderDraining = true;

            try {
                // A zero timeout makes dequeueOutputBuffer return at once with
                // INFO_TRY_AGAIN_LATER when nothing is ready.
                int TIMEOUT_USEC = 0;
                // Store the number of times we've encountered an INFO_TRY_AGAIN_LATER so we
                // can give up after a certain number of tries

                final int MAX_NUM_CONSEQUTIVE_TIMEOUTS_TO_WAIT_BEFORE_QUITTING = 20;
                // With endOfStream, timeouts while the counter is 0 through 20 retry, so 22
                // consecutive empty 5000 µs waits (110 ms) end the loop. Any received buffer
                // resets the count.
                int numConsecutiveTimeoutsToWait = 0;

                if (endOfStream) {
                    // Wait a little for each output buffer while the encoder flushes
                    TIMEOUT_USEC = 5000;
                }

                // Indices returned by dequeueOutputBuffer index into this array, so it is
                // refetched when the codec reports the buffers changed.
                ByteBuffer[] encoderOutputBuffers = mVideoEncoder.getOutputBuffers();
                while (true) {
                    int encoderStatus = mVideoEncoder.dequeueOutputBuffer(mVideoBufferInfo, TIMEOUT_USEC);

                    if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // no output available yet; keep waiting for EOS a limited number of times
                        if (endOfStream && numConsecutiveTimeoutsToWait
                                <= MAX_NUM_CONSEQUTIVE_TIMEOUTS_TO_WAIT_BEFORE_QUITTING) {
                            numConsecutiveTimeoutsToWait++;
                            continue;
                        }
                        break;    // out of while
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // not expected for an encoder
                        encoderOutputBuffers = mVideoEncoder.getOutputBuffers();
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // should happen before receiving buffers, and should only happen once
                        mVideoEncodedFormat = mVideoEncoder.getOutputFormat();

                        // The track is added once. If the muxer does not exist yet, the saved
                        // format is added later in startRecording.
                        if (mVideoTrackIndex < 0) {
                            // now that we have the Magic Goodies, start the mMuxer
                            if (mVideoEncodedFormat != null && mMuxer != null) {
                                mVideoTrackIndex = mMuxer.addTrack(mVideoEncodedFormat);
                            }
                            // MediaMuxer must have every track added before start, so it starts
                            // only when video and any audio track both have indices.
                            if (mVideoTrackIndex >= 0 && (!mHasAudioTrack || mAudioTrackIndex >= 0)) {
                                mMuxer.start();
                            }
                        }
                        Log.d(TAG, "encoder output format changed: " + mVideoEncodedFormat);
                    } else if (encoderStatus < 0) {
                        Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                    } else { // encoderStatus >= 0
                        numConsecutiveTimeoutsToWait = 0;
                        ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                        if (encodedData == null) {
                            throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                        }

                        // Zeroing size makes the branches below neither write nor queue the codec
                        // config, since the muxer gets it from the output format.
                        if ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            // The codec config data was pulled out and fed to the mMuxer when we got
                            // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                            mVideoBufferInfo.size = 0;
                        }

                        boolean isKeyFrame = ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
                        // A frame is dropped when not recording; when it is after the pause point
                        // and there is no resume yet or it comes before the resume point; or when
                        // it is the first frame after resume and not a key frame. Example: pause
                        // at 10,000 µs and resume at 13,000 µs drops a frame at 12,000 µs and
                        // passes one at 14,000 µs. This test uses raw encoder times, so it must
                        // run before the pause offset is subtracted.
                        boolean isPausedFrame = !mIsRecording || (
                                (mPausedVideoTimestamp >= 0 && mVideoBufferInfo.presentationTimeUs > mPausedVideoTimestamp) && (
                                        mResumedVideoTimestamp < 0 ||
                                                (mResumedVideoTimestamp >= 0 && mVideoBufferInfo.presentationTimeUs < mResumedVideoTimestamp)
                                )
                        ) || (mIsFirstFrameAfterResume && !isKeyFrame);

                        // Example: after one 3 s pause, 3,000,000 µs is subtracted so the output
                        // timeline continues without a gap.
                        mVideoBufferInfo.presentationTimeUs -= mTotalPauseDuration;

                        try {
                            // With tracks ready, queued samples are flushed before this one so
                            // timestamps reach the muxer in order.
                            if (!isPausedFrame && mVideoBufferInfo.size != 0 && mVideoTrackIndex >= 0 && (!mHasAudioTrack || mAudioTrackIndex >= 0)) {

                                // Flush out any samples we have queued before we added the
                                // video encoded sample.  If the samples are not in the queue the
                                // following method call will do nothing.
                                if (mEncodedVideoSamplesWaitingForMuxer.size() > 0) {
                                    writeQueuedEncodedVideoPackets();
                                }

                                writeEncodedVideoPacket(encodedData, mVideoBufferInfo);
                            } else if (!isPausedFrame && mVideoBufferInfo.size != 0) {
                                // Tracks are not ready yet, so the data is copied out before the
                                // codec buffer is released below.
                                queueEncodedVideoPacketWaitingForMuxer(encodedData, mVideoBufferInfo);
                            } else if (mVideoBufferInfo.size != 0) {
                                // paused frame: dropped
                            }
                        } finally {
                            // Runs in finally so the codec gets its buffer back even if the muxer
                            // throws; the data must be used before this call.
                            mVideoEncoder.releaseOutputBuffer(encoderStatus, false);
                        }

                        // The end-of-stream flag ends the drain, which is how a forced finish
                        // stops waiting.
                        if ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Log.d(TAG, "reached end of video stream");
                            break;      // out of while
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are only printed, so the drain flag below is still cleared and later
                // drains can run.
                e.printStackTrace();
            }

            mIsVideoEncoderDraining = false;
        }

        // Queue the packet for later use when the muxer is ready
        private void queueEncodedVideoPacketWaitingForMuxer(ByteBuffer encodedBuffer, MediaCodec.BufferInfo info) {
            // Setting position and limit to offset..offset+size makes get() copy exactly the valid
            // bytes; the copy starts at 0, so the new info has offset 0.
            Log.d(TAG, "recorder encoder queueEncodedVideoPacketWaitingForMuxer()");
            // Copy the data and its info, since the codec buffer is released
            // right after this call
            ((Buffer) encodedBuffer).position(info.offset);
            ((Buffer) encodedBuffer).limit(info.offset + info.size);
            byte[] temp = new byte[info.size];
            encodedBuffer.get(temp);
            encodedBuffer = ByteBuffer.wrap(temp);
            MediaCodec.BufferInfo newInfo = new MediaCodec.BufferInfo();
            newInfo.set(0, temp.length, info.presentationTimeUs, info.flags);
            // Reuses a pooled holder when one is left, else allocates a new one.
            QueuedCodecBuffer queuedCodecBuffer = mQueuedVideoCodecBufferPool.poll();
            if (queuedCodecBuffer != null) {
                queuedCodecBuffer.data = encodedBuffer;
                queuedCodecBuffer.info = newInfo;
            } else {
                queuedCodecBuffer = new QueuedCodecBuffer(encodedBuffer, newInfo);
            }
            mEncodedVideoSamplesWaitingForMuxer.add(queuedCodecBuffer);
        }

        /**
         * Empties the queue in arrival order; write rules such as the key-frame start and
         * increasing timestamps still apply to each sample.
         */
        private void writeQueuedEncodedVideoPackets() {
            for (; ; ) {
                QueuedCodecBuffer queuedCodecBuffer = mEncodedVideoSamplesWaitingForMuxer.poll();
                if (queuedCodecBuffer == null) {
                    break;
                }
                Log.d(TAG, "recorder encoder writeQueuedEncodedVideoPackets()");
                writeEncodedVideoPacket(queuedCodecBuffer.data, queuedCodecBuffer.info);
            }
        }

        /**
         * Rebases video times to the first key frame written. Example: a first key frame at
         * 5,000,000 µs is written at 0 and the next frame at 5,033,333 µs at 33,333. Samples
         * before that key frame are skipped. The info object is modified in place.
         */
        private void writeEncodedVideoPacket(ByteBuffer encodedData, MediaCodec.BufferInfo info) {

            boolean isKeyFrame = ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);

            if (mVideoStartTime < 0 && isKeyFrame) {
                // video timestamps are written relative to the first key frame
                mVideoStartTime = info.presentationTimeUs;
            }

            if (mVideoStartTime >= 0) {
                info.presentationTimeUs = (info.presentationTimeUs - mVideoStartTime);

                ((Buffer) encodedData).position(info.offset);
                ((Buffer) encodedData).limit(info.offset + info.size);

                // A sample whose rebased time is not greater than the last one written is skipped.
                // The after-resume flag is cleared only by an actual write.
                if (mMuxer != null && info.presentationTimeUs > mLastVideoTimestampWritten) {
                    mMuxer.writeSampleData(mVideoTrackIndex, encodedData, info);
                    mHasRecordedVideo = true;
                    mIsFirstFrameAfterResume = false;
                    mLastVideoTimestampWritten = info.presentationTimeUs;
                    if (info.size > largestEncodedVideoPacket) {
                        largestEncodedVideoPacket = info.size;
                    }
                }
            }
        }

        /**
         * Zero-timeout drain with no end-of-stream wait; it is also called between input buffers
         * in newAudioSamples and once at finish.
         */
        private void drainAudioEncoder() {

            if (!mHasAudioTrack || mIsAudioEncoderDraining || mAudioEncoder == null) {
                return;
            }

            mIsAudioEncoderDraining = true;
            try {
                ByteBuffer[] encoderOutputBuffers = mAudioEncoder.getOutputBuffers();
                while (true) {
                    int encoderStatus = mAudioEncoder.dequeueOutputBuffer(mAudioBufferInfo, 0);
                    if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // no output available yet
                        break;    // out of while

                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // not expected for an encoder
                        encoderOutputBuffers = mAudioEncoder.getOutputBuffers();

                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // should happen before receiving buffers, and should only happen once
                        mAudioEncodedFormat = mAudioEncoder.getOutputFormat();

                        // Same lazy track add as the video drain; the muxer starts only when the
                        // video track also exists.
                        if (mAudioTrackIndex < 0) {
                            // now that we have the Magic Goodies, start the mMuxer
                            if (mAudioEncodedFormat != null && mMuxer != null) {
                                mAudioTrackIndex = mMuxer.addTrack(mAudioEncodedFormat);
                            }

                            if (mVideoTrackIndex >= 0 && mAudioTrackIndex >= 0) {
                                mMuxer.start();
                            }

                        }
                    } else if (encoderStatus < 0) {
                        // let's ignore it
                        Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                    } else { // encoderStatus >= 0
                        ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                        if (encodedData == null) {
                            throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                        }

                        if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            // The codec config data was pulled out and fed to the mMuxer when we got
                            // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                            mAudioBufferInfo.size = 0;
                        }

                        // Audio also subtracts the total pause time, but is not rebased to the
                        // first video key frame.
                        mAudioBufferInfo.presentationTimeUs -= mTotalPauseDuration;

                        try {
                            // Audio is filtered by the current mIsPaused state rather than by
                            // timestamp windows; output drained while paused is released and lost.
                            if (mIsRecording && mAudioBufferInfo.size != 0 && mVideoTrackIndex >= 0 && mAudioTrackIndex >= 0 && !mIsPaused) {
                                // Flush out any samples we have queued before we added the audio
                                // encoded sample.  If the samples are not in the queue the
                                // following method call will do nothing.

                                if (mEncodedAudioSamplesWaitingForMuxer.size() > 0) {
                                    writeQueuedEncodedAudioPackets();
                                }

                                writeEncodedAudioPacket(encodedData, mAudioBufferInfo);
                            } else if (mIsRecording && mAudioBufferInfo.size != 0 && !mIsPaused) {
                                queueEncodedAudioPacketWaitingForMuxer(encodedData, mAudioBufferInfo);
                            }
                        } finally {
                            // Returned in finally so the codec can reuse the buffer even when the
                            // muxer throws.
                            mAudioEncoder.releaseOutputBuffer(encoderStatus, false);
                        }

                        // Ends the loop on the end-of-stream flag.
                        if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Log.d(TAG, "reached end of audio stream");
                            break;      // out of while
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mIsAudioEncoderDraining = false;
        }

        // Queue the packet for later use when the muxer is ready
        private void queueEncodedAudioPacketWaitingForMuxer(ByteBuffer encodedBuffer, MediaCodec.BufferInfo info) {
            // Copies the bytes from the codec buffer's current position to its limit, because the
            // buffer is released right after this call.
            if (mHasAudioTrack) {

                // Copy the data and its info, since the codec buffer is released
                // right after this call
                byte[] temp = new byte[encodedBuffer.remaining()];
                encodedBuffer.get(temp);
                encodedBuffer = ByteBuffer.wrap(temp);
                MediaCodec.BufferInfo newBuffer = new MediaCodec.BufferInfo();
                newBuffer.offset = 0;
                newBuffer.size = temp.length;
                newBuffer.presentationTimeUs = info.presentationTimeUs;
                newBuffer.flags = info.flags;

                // Reuses a pooled holder when one is left, else allocates a new one.
                QueuedCodecBuffer queuedCodecBuffer = mQueuedAudioCodecBufferPool.poll();
                if (queuedCodecBuffer != null) {
                    queuedCodecBuffer.data = encodedBuffer;
                    queuedCodecBuffer.info = newBuffer;
                } else {
                    queuedCodecBuffer = new QueuedCodecBuffer(encodedBuffer, newBuffer);
                }
                mEncodedAudioSamplesWaitingForMuxer.add(queuedCodecBuffer);
            }
        }

        /**
         * Empties the queue in arrival order through the normal write path, which keeps the
         * increasing-timestamp check.
         */
        private void writeQueuedEncodedAudioPackets() {
            if (mHasAudioTrack) {
                for (; ; ) {
                    QueuedCodecBuffer queuedCodecBuffer = mEncodedAudioSamplesWaitingForMuxer.poll();
                    if (queuedCodecBuffer == null) {
                        break;
                    }
                    Log.d(TAG, "recorder encoder writeQueuedEncodedAudioPackets()");
                    writeEncodedAudioPacket(queuedCodecBuffer.data, queuedCodecBuffer.info);
                }
            }
        }

        /**
         * Positions the buffer to the sample's range, then writes it only when its time is
         * strictly greater than the last audio time written.
         */
        private void writeEncodedAudioPacket(ByteBuffer encodedData, MediaCodec.BufferInfo info) {
            if (mHasAudioTrack) {
                ((Buffer) encodedData).position(info.offset);
                ((Buffer) encodedData).limit(info.offset + info.size);

                if (mMuxer != null && info.presentationTimeUs > mLastAudioTimestampWritten) {
                    mMuxer.writeSampleData(mAudioTrackIndex, encodedData, info);
                    mHasRecordedAudio = true;
                    mLastAudioTimestampWritten = info.presentationTimeUs;
                }
            }
        }

        /**
         * Handles notification of an available frame by draining the video encoder.
         */
        void frameAvailableSoon() {
            drainVideoEncoder();
        }

        /**
         * Feeds new audio sample data to the audio encoder.
         *
         * @param samples         is a byte[] containing the new audio data
         * @param numSamples      is the number of samples in bytes
         * @param presentationTimeUs  the timestamp for the sample
         */
        void newAudioSamples(byte[] samples, int numSamples, int presentationTimeUs) {

            // Raw audio is fed only while recording and not paused; samples that arrive outside
            // that state are ignored.
            if (mHasAudioTrack && mIsRecording && !mIsPaused) {
                try {
                    ByteBuffer[] inputBuffers = mAudioEncoder.getInputBuffers();

                    int samplesProcessed = 0;
                    while (samplesProcessed < numSamples && mIsRecording) {
                        // Draining before each dequeue frees codec output, so an input buffer can
                        // come back; without it the encoder could stall with full output.
                        drainAudioEncoder();
                        // Waits up to 100,000 µs (100 ms); a negative index just loops again,
                        // draining first.
                        int inputBufferIndex = mAudioEncoder.dequeueInputBuffer(100000);
                        if (inputBufferIndex >= 0) {
                            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];

                            ((Buffer) inputBuffer).clear();
                            // Splits the array across input buffers: 8192 bytes with a 4096-byte
                            // limit go as two 4096-byte chunks, both with the same
                            // presentationTimeUs.
                            int bytesToSend = (numSamples - samplesProcessed) > inputBuffer.limit()
                                    ? inputBuffer.limit() : (numSamples - samplesProcessed);
                            inputBuffer.put(samples, samplesProcessed, bytesToSend);
                            // Recording can stop during the loop; the chunk is then not queued.
                            if (mIsRecording) {
                                mAudioEncoder.queueInputBuffer(inputBufferIndex, 0, bytesToSend, presentationTimeUs, 0);
                            }
                            samplesProcessed += bytesToSend;
                        }
                    }

                } catch (Throwable t) {
                    Log.e(TAG, "_offerAudioEncoder exception");
                    t.printStackTrace();
                }
            }
        }

        /**
         * Adds the video track lazily from the given format if startRecording could not. Packets
         * are written straight away: no pause-window filter, no rebasing, no queueing, so packets
         * that arrive before the tracks are ready are dropped.
         */
        void newEncodedVideoPacket(BufferPool.Buffer buffer, int flags, int presentationTimeUs) {
            if (mVideoTrackIndex < 0) {
                // now that we have the Magic Goodies, start the mMuxer
                if (mVideoEncodedFormat != null && mMuxer != null) {
                    mVideoTrackIndex = mMuxer.addTrack(mVideoEncodedFormat);
                }
                if (mVideoTrackIndex >= 0 && (!mHasAudioTrack || mAudioTrackIndex >= 0)) {
                    mMuxer.start();
                }
            }

            // The sample is the bytes between the buffer's position and limit; its offset is that
            // position.
            int size = buffer.getData().limit() - buffer.getData().position();

            if (mIsRecording && size != 0 && mVideoTrackIndex >= 0 && (!mHasAudioTrack || mAudioTrackIndex >= 0) && !mIsPaused
                    ) {

                mVideoBufferInfo.offset = buffer.getData().position();
                mVideoBufferInfo.size = size;
                mVideoBufferInfo.flags = flags;
                mVideoBufferInfo.presentationTimeUs = presentationTimeUs;

                // Same strictly increasing timestamp rule as the drained video path.
                if (mMuxer != null && mVideoBufferInfo.presentationTimeUs > mLastVideoTimestampWritten) {
                    mMuxer.writeSampleData(mVideoTrackIndex, buffer.getData(), mVideoBufferInfo);
                    mHasRecordedVideo = true;
                    mLastVideoTimestampWritten = mVideoBufferInfo.presentationTimeUs;
                }
            }

            // Returned to its pool whether it was written or skipped.
            buffer.release();
        }

        /**
         * Same lazy track add as the video path. The caller supplies size, flags are zeroed, and
         * the sample starts at the buffer's position.
         */
        void newEncodedAudioPacket(BufferPool.Buffer buffer, final int size, final int presentationTimeUs) {
            if (mHasAudioTrack) {
                if (mAudioTrackIndex < 0) {
                    // now that we have the Magic Goodies, start the mMuxer
                    if (mAudioEncodedFormat != null && mMuxer != null) {
                        mAudioTrackIndex = mMuxer.addTrack(mAudioEncodedFormat);
                    }

                    if (mVideoTrackIndex >= 0 && mAudioTrackIndex >= 0) {
                        mMuxer.start();
                    }
                }

                // Written only with both tracks ready, while recording and not paused; otherwise
                // the packet is skipped.
                if (mIsRecording && size != 0 && mVideoTrackIndex >= 0 && mAudioTrackIndex >= 0 && !mIsPaused) {

                    mAudioBufferInfo.offset = buffer.getData().position();
                    mAudioBufferInfo.size = size;
                    mAudioBufferInfo.flags = 0;
                    mAudioBufferInfo.presentationTimeUs = presentationTimeUs;

                    if (mMuxer != null && mAudioBufferInfo.presentationTimeUs > mLastAudioTimestampWritten) {
                        mMuxer.writeSampleData(mAudioTrackIndex, buffer.getData(), mAudioBufferInfo);
                        mHasRecordedAudio = true;
                        mLastAudioTimestampWritten = mAudioBufferInfo.presentationTimeUs;
                    }
                }
                buffer.release();
            }
        }

        /**
         * Ignored while a recording is running or starting. All per-recording indices and
         * timestamps are reset before the muxer is built.
         */
        synchronized void startRecording(File outputFile) {
            if (!mIsRecording && !mStarting) {
                mStarting = true;
                mIsRecording = true;
                mHasRecordedVideo = false;
                mHasRecordedAudio = false;

                try {
                    mVideoTrackIndex = -1;
                    mAudioTrackIndex = -1;
                    mLastAudioTimestampWritten = -1;
                    mLastVideoTimestampWritten = -1;
                    mPausedVideoTimestamp = -1;
                    mResumedVideoTimestamp = -1;
                    mTotalPauseDuration = 0;
                    mSampleRate = 1;
                    mChannelCount = 1;

                    // Draining first can deliver the audio output format before the muxer exists;
                    // with track indices at -1, the samples drained here are queued rather than
                    // written.
                    drainAudioEncoder();

                    // Creating the muxer can throw IOException for an unusable path; the catch
                    // below then leaves mMuxer null.
                    mMuxer = new MediaMuxer(outputFile.getPath(),
                            MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

                    // Falls back to asking the encoder for its format when no format change has
                    // been seen; this can throw before the encoder has one, which is logged.
                    if (mHasAudioTrack && mAudioEncodedFormat == null) {
                        try {
                            mAudioEncodedFormat = mAudioEncoder.getOutputFormat();
                        } catch (Exception e) {
                            Log.e(TAG, "Can't get the audio encoder format!");
                        }
                    }

                    // A known video format is added now; otherwise drainVideoEncoder adds it when
                    // INFO_OUTPUT_FORMAT_CHANGED arrives.
                    if (mVideoEncodedFormat != null) {
                        mVideoTrackIndex = mMuxer.addTrack(mVideoEncodedFormat);
                    }

                    if (mHasAudioTrack && mAudioEncodedFormat != null) {
                        mAudioTrackIndex = mMuxer.addTrack(mAudioEncodedFormat);
                        mSampleRate = mAudioEncodedFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        mChannelCount = mAudioEncodedFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }

                    // Starts now only if every required track is added; otherwise the drain or
                    // packet paths start it later.
                    if (mVideoTrackIndex >= 0 && (!mHasAudioTrack || mAudioTrackIndex >= 0)) {
                        mMuxer.start();
                    }

                    // The first written key frame after this sets the new time base.
                    mVideoStartTime = -1;
                    mIsPaused = false;
                } catch (Exception e) {
                    Log.w(TAG, "muxer failed", e);
                    // A muxer whose track setup failed is dropped, so the finish reports a failed
                    // save.
                    if (mMuxer != null) {
                        try {
                            mMuxer.release();
                        } catch (Exception ignored) {
                        }
                        mMuxer = null;
                    }
                }
                // Called even when muxer setup failed; clearing mStarting afterwards lets a
                // waiting finish continue.
                mCallback.recordingStarted();
                notifyStartingComplete();
            }
        }

        /**
         * Example: a pause frame at 10,000,000,000 ns becomes 10,000,000 µs. A second pause while
         * paused is ignored.
         */
        synchronized void pauseRecording(long pausedFrameTimestampNano) {
            if (!mIsPaused) {
                mPausedVideoTimestamp = pausedFrameTimestampNano / 1000;
                mResumedVideoTimestamp = -1;
                mPausedAtTime = System.nanoTime();
                mIsPaused = true;
                mCallback.recordingPaused();
            }
        }

        /**
         * The pause length added here uses System.nanoTime(), not frame timestamps. Example:
         * pausing at 1,000,000,000 ns and resuming at 3,500,000,000 ns adds 2,500,000 µs.
         */
        synchronized void resumeRecording(long resumeFrameTimestampNano) {
            if (mIsPaused) {
                mResumedVideoTimestamp = resumeFrameTimestampNano / 1000;
                mTotalPauseDuration += (System.nanoTime() - mPausedAtTime) / 1000;
                mIsFirstFrameAfterResume = true;
                mIsPaused = false;
                mCallback.recordingResumed();
            }
        }

        /**
         * The message path always forces, so the stream is flushed and the callback reports the
         * result.
         */
        void finishRecording() {
            finishRecording(true);
        }

        /**
         * Waits out any in-progress start. A forced finish sends end of stream to the video
         * encoder and drains until that flag or the timeout, but only when every required stream
         * has written a sample.
         */
        synchronized void finishRecording(boolean isForced) {
            waitForStartingToComplete();
            if (mIsRecording) {
                Log.d(TAG, "recorder encoder finishRecording()");

                if (isForced && mHasRecordedVideo && (!mHasAudioTrack || mHasRecordedAudio)) {
                    if (mVideoEncoder != null) {
                        mVideoEncoder.signalEndOfInputStream();
                    }
                    drainVideoEncoder(true);
                    drainAudioEncoder();
                }

                // Cleared before the muxer is stopped, so later drains queue or write nothing.
                mIsRecording = false;

                if (mMuxer != null) {
                    try {
                        // The muxer is stopped only when the required streams have samples;
                        // otherwise it is just released.
                        if (mHasRecordedVideo && (!mHasAudioTrack || mHasRecordedAudio)) {

                            mHasRecordedVideo = false;
                            mHasRecordedAudio = false;

                            mMuxer.stop();
                        }

                        mMuxer.release();
                        mMuxer = null;
                        // The shutdown path passes false, so no callback fires; if stop or release
                        // throws, the exception is printed and no status is reported.
                        if (isForced) {
                            mCallback.fileSaveComplete(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        mMuxer = null;
                    }
                } else if (isForced) {
                    // The muxer could not be set up at start, so nothing was saved.
                    mCallback.fileSaveComplete(-1);
                }
                Log.d(TAG, "recorder encoder largestEncodedVideoPacket=" + largestEncodedVideoPacket);
            }
        }

        /**
         * Finishes without end-of-stream, drain or callback, then quits the looper so run()
         * returns and the join in the outer shutdown completes. Looper.quit discards messages
         * still in the queue.
         */
        synchronized void shutdown() {
            Log.d(TAG, "recorder encoder shutdown()");
            finishRecording(false);

            Looper.myLooper().quit();
        }

        /**
         * Handler for EncoderThread.  Used for messages sent from the UI thread (or whatever
         * is driving the encoder) to the encoder thread.
         */
        private static class EncoderHandler extends Handler {

            /**
             * Codes for Message.what; the send methods put lengths and flags in arg1, timestamps
             * in arg2, and arrays, buffers, files and boxed nanosecond times in obj.
             */
            public static final int MSG_NEW_AUDIO_SAMPLES = 0;
            public static final int MSG_FRAME_AVAILABLE_SOON = 1;
            public static final int MSG_NEW_ENCODED_AUDIO_PACKET = 2;
            public static final int MSG_NEW_ENCODED_VIDEO_PACKET = 3;
            public static final int MSG_START_RECORDING = 4;
            public static final int MSG_PAUSE_RECORDING = 5;
            public static final int MSG_RESUME_RECORDING = 6;
            public static final int MSG_FINISH_RECORDING = 7;
            public static final int MSG_SHUTDOWN = 8;
            /**
             * The weak reference keeps the handler from holding the thread alive; if it has been
             * collected, messages are ignored with a warning.
             */
            private WeakReference<EncoderThread> mWeakEncoderThread;

            public EncoderHandler(EncoderThread et) {
                mWeakEncoderThread = new WeakReference<EncoderThread>(et);
            }

            /**
             * Runs on the encoder thread's looper, so the EncoderThread methods it calls run one
             * at a time.
             */
            @Override  // runs on encoder thread
            public void handleMessage(Message inputMessage) {
                int type = inputMessage.what;

                EncoderThread encoderThread = mWeakEncoderThread.get();
                if (encoderThread == null) {
                    Log.w(TAG, "EncoderHandler.handleMessage: weak ref is null");
                    return;
                }

                switch (type) {
                    case MSG_NEW_AUDIO_SAMPLES:
                        // obj is the caller's byte array, arg1 its length in bytes and arg2 the
                        // timestamp in microseconds.
                        encoderThread.newAudioSamples(
                                (byte[]) inputMessage.obj,
                                inputMessage.arg1,
                                inputMessage.arg2
                        );
                        break;
                    case MSG_FRAME_AVAILABLE_SOON:
                        encoderThread.frameAvailableSoon();
                        break;
                    case MSG_NEW_ENCODED_AUDIO_PACKET:
                        encoderThread.newEncodedAudioPacket(
                                (BufferPool.Buffer) inputMessage.obj,
                                inputMessage.arg1,
                                inputMessage.arg2
                        );
                        break;
                    case MSG_NEW_ENCODED_VIDEO_PACKET:
                        encoderThread.newEncodedVideoPacket(
                                (BufferPool.Buffer) inputMessage.obj,
                                inputMessage.arg1,
                                inputMessage.arg2
                        );
                        break;
                    case MSG_START_RECORDING:
                        encoderThread.startRecording(
                                (File) inputMessage.obj
                        );
                        break;
                    case MSG_PAUSE_RECORDING:
                        // Unboxes the Long that the pause sender autoboxed from its nanosecond
                        // value.
                        encoderThread.pauseRecording(
                                (Long) inputMessage.obj
                        );
                        break;
                    case MSG_RESUME_RECORDING:
                        encoderThread.resumeRecording(
                                (Long) inputMessage.obj
                        );
                        break;
                    case MSG_FINISH_RECORDING:
                        // Calls the no-argument overload, which forces the flush and the save
                        // callback.
                        encoderThread.finishRecording();
                        break;
                    case MSG_SHUTDOWN:
                        // After this returns, the looper has been told to quit and run() ends.
                        encoderThread.shutdown();
                        break;
                    default:
                        // An unknown code throws on the encoder thread, out of Looper.loop().
                        throw new RuntimeException("unknown message " + type);
                }
            }
        }
    }
}
