package video;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;

import audio.resampler.DownSampler;
import audio.resampler.ResampleBuffer;

import com.android.grafika.gles.EglCore;
import com.android.grafika.gles.Sprite2d;
import com.android.grafika.gles.WindowSurface;

import graphics.SpriteTexture;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import lambda.Consumer;

import recording.RecorderHandler;
import recording.RecorderReceiver;
import recording.RecordingEncoder;

import threading.Async;
import threading.CancellationToken;
import threading.Task;
import threading.TaskCompletionSource;

import util.MathUtils;
import util.MediaUtil;
import util.ThreadUtil;

/**
 * RecorderHandler is built with this instance as its receiver. The encoder's progress therefore
 * arrives through recordingStarted and fileSaveComplete, and frame drawing arrives through
 * drawFrame.
 */
@SuppressWarnings({"unused", "WeakerAccess", "UnusedReturnValue"})
public class Stitcher implements RecorderReceiver {

    private static final String TAG = "Stitcher";
    private static final boolean VERBOSE = false;

    // Integer results of the initialization and stitching tasks. ERROR_UNSUPPORTED_VIDEO covers
    // any initialization failure, ERROR_INVALID_STATE covers calls made in the wrong state, and
    // ERROR_CANNOT_STITCH covers failed runs or failed sources.
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NONE_NO_CROP_REQUIRED = 1;
    public static final int ERROR_UNSUPPORTED_VIDEO = 2;
    public static final int ERROR_INVALID_STATE = 3;
    public static final int ERROR_INVALID_PARAMETER = 4;
    public static final int ERROR_CANNOT_STITCH = 5;
    public static final int ERROR_UNEXPECTED = 6;

    // These public static fields are not final. The Builder copies the defaults into its fields
    // when it is created, so changing one here affects only builders created afterwards.
    public static int SOURCE_TYPE_VIDEO = 0;
    public static int SOURCE_TYPE_IMAGE = 1;
    // Image sources with no duration set get 6000 ms. DURATION_USE_SOURCE (-1) is the sentinel
    // meaning "take the video's own length".
    public static int DURATION_DEFAULT = 6000;
    public static int DURATION_USE_SOURCE = -1;
    public static int ORIENTATION_VERTICAL  = 0;
    public static int ORIENTATION_HORIZONTAL = 1;
    // The bitrate is clamped to 400000..4000000 only when it reaches the encoder in initEncoder.
    // The field keeps whatever value was configured.
    public static int BITRATE_DEFAULT = 1500000;
    public static int FRAME_RATE_DEFAULT = 30;
    // Portrait defaults. Builder.setOrientation swaps them to 768x432 for horizontal output unless
    // width or height was set explicitly.
    public static int WIDTH_DEFAULT = 432;
    public static int HEIGHT_DEFAULT = 768;
    // Watermark size and margins are in output pixels. initWatermark turns them into fractions of
    // the output size.
    public static int WATERMARK_WIDTH_DEFAULT = 129;
    public static int WATERMARK_HEIGHT_DEFAULT = 23;
    public static int WATERMARK_MARGIN_HORIZONTAL_DEFAULT = 15;
    public static int WATERMARK_MARGIN_VERTICAL_DEFAULT = 15;
    // Selects the mixing rule used per sample in Source.mergeAudio.
    public static int AUDIO_LEVELING_DYNAMIC = 0;
    public static int AUDIO_LEVELING_LOGARITHMIC = 1;
    public static int AUDIO_LEVELING_NONE = 2;
    // Decides which decoder group getDecodersAvailable lists first.
    public static int CODEC_TYPE_GOOGLE = 0;
    public static int CODEC_TYPE_HARDWARE = 1;
    public static int CODEC_TYPE_SOFTWARE = 2;

    // Kept in build order. A source's index fixes its strip position in setupTexture, and a later
    // source is drawn over an earlier one.
    private final ArrayList<Source> sources = new ArrayList<>();
    // Its durationMs becomes the output duration. Among several configs marked primary the last
    // one wins, and with none marked the last source is used.
    private final Source primarySource;
    private final int orientation;
    private final int width;
    private final int height;
    private final int frameRate;
    public final int bitrate;
    private final int watermarkWidth;
    private final int watermarkHeight;
    private final int watermarkMarginHorizontal;
    private final int watermarkMarginVertical;
    private final int audioLevelingMode;
    // Decoded from the watermark path in the constructor when a path was given, replacing any
    // bitmap passed alongside it.
    private Bitmap watermarkImage;

    // The current session's threads and handlers. They are adopted in initializeOnRecorderThread
    // and dropped in shutdown and releaseStitcherResources.
    private HandlerThread recorderHandlerThread;
    private RecorderHandler recorderHandler;
    private HandlerThread audioMergeHandlerThread;
    private Handler audioMergeHandler;
    // The encoder, EGL core and output window surface are created on the recorder thread in
    // initEncoderAndSurfaces. All GL work here assumes that thread's context is current.
    private RecordingEncoder videoEncoder;
    private EglCore mEglCore;
    private WindowSurface outputSurface;
    private SpriteTexture watermarkSpriteTexture;

    // Never written after allocation, so it stays all zeros. It is copied over mergedAudioBuffer
    // to clear it before each merge.
    private byte[] zeroedAudioBuffer;
    private byte[] mergedAudioBuffer;
    // True when at least one source has an audio track. When false, no audio frames are merged and
    // the encoder gets 0 channels.
    private boolean hasAudioTrack;
    // Shared output clocks. drawFrame advances the video clock and mergeAndEncodeAudioFrame
    // advances the audio clock, and every Source compares decoder timestamps against them.
    // currentAudioFrame is also the monitor that serializes audio appends with merges.
    private VideoFrameInfo currentVideoFrame;
    private AudioFrameInfo currentAudioFrame;
    // outputDurationMs is taken from the primary source. The microsecond copy is what every
    // end-of-output test compares against.
    private long outputDurationMs;
    private long outputDurationUs;
    // Together these allow only one outstanding draw request. The first request goes out while
    // firstFrameDrawRequested is false, and each later one only after drawFrame has set
    // frameDrawn.
    private boolean frameDrawn;
    private boolean firstFrameDrawRequested;
    // Set while a merge runs, so requestAudioMergeIfAllSourcesReady cannot schedule a second merge
    // of the same frame.
    private boolean isMergingAudio;
    private int channelCount;
    private int sampleRate;
    // Per-source gain for logarithmic leveling, set from the audio source count. The dynamic
    // factor starts at 1 and only ever shrinks as clipping is detected.
    private float audioLevelLogFactor = 1.0f;
    private float audioLevelDynamicFactor = 1.0f;
    // Lifecycle flags. They are read and written mainly on the recorder thread, which is why
    // initialization and stitching requests are posted there.
    private boolean isInitializing;
    private boolean isInitialized;
    private boolean isStitching;
    private boolean isStitchingFinished;
    private boolean isStitchingCancelled;
    private Handler stitchingCallbackHandler;
    private Consumer<Integer> stitchingProgressCallback;
    private CancellationToken stitchingCancellationToken;
    private boolean outputSurfaceInitialized;
    private boolean recordingStarted;
    private boolean recordingFinished;
    private boolean sourceErrored;
    // Counted on the recorder thread and audio merge thread respectively. A draw or merge starts
    // only when a count equals the number of sources, and drawFrame and mergeAndEncodeAudioFrame
    // reset them.
    private int numSourcesReadyToDraw;
    private int numSourcesWithAudioReady;
    private long outputSurfaceTimestamp;

    // Each lock pairs with one boolean flag. Waiters loop on the flag inside synchronized(lock),
    // and setters change the flag and call notifyAll under the same lock, so a wake-up is not
    // lost.
    private final Object outputSurfaceInitLock = new Object();
    private final Object drawFrameLock = new Object();
    private final Object recordingStartedLock = new Object();
    private final Object recordingFinishedLock = new Object();
    private final Object stitchingFinishedLock = new Object();
    private final Object shutdownLock = new Object();
    private boolean isShuttingDown = false;

    // Decodes any image files for sources, annotations and the watermark on the calling thread, so
    // building can be slow for large images. Nothing is initialized until initializeAsync runs.
    private Stitcher(int orientation,
                    int width,
                    int height,
                    int frameRate,
                    int bitrate,
                    int watermarkWidth,
                    int watermarkHeight,
                    int watermarkMarginHorizontal,
                    int watermarkMarginVertical,
                    String watermarkPath,
                    Bitmap watermarkImage,
                    int audioLevelingMode,
                    SourceConfig... sourceConfigs) {
        // An empty array passes this check but then fails at sources.get(-1) below with an index
        // exception.
        if(sourceConfigs == null) throw new RuntimeException("No sourceConfigs passed. A Stitcher cannot be created without sources.");

        Source primarySource = null;
        for(SourceConfig config : sourceConfigs) {
            final Source source = new Source(config);
            sources.add(source);
            if(config.isPrimary) primarySource = source;
        }
        // No config was marked primary, so the last source added sets the output duration.
        if(primarySource == null) primarySource = sources.get(sources.size() - 1);
        this.primarySource = primarySource;

        this.orientation = orientation;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.watermarkWidth = watermarkWidth;
        this.watermarkHeight = watermarkHeight;
        this.watermarkMarginHorizontal = watermarkMarginHorizontal;
        this.watermarkMarginVertical = watermarkMarginVertical;
        this.audioLevelingMode = audioLevelingMode;

        // The watermark file is decoded with WATERMARK_IMAGE_PIXEL_LIMIT as the pixel cap and then
        // rotated by the rotation read from the image file.
        if(!TextUtils.isEmpty(watermarkPath)) {
            final int imageRotation = MediaUtil.getImageMediaRotationDegrees(watermarkPath);
            watermarkImage = MediaUtil.decodeBitmap(watermarkPath, WATERMARK_IMAGE_PIXEL_LIMIT);
            watermarkImage = MediaUtil.getRotatedBitmap(watermarkImage, imageRotation);
        }
        this.watermarkImage = watermarkImage;
    }

    // Creates a fresh recorder thread and audio merge thread on every call. They are handed to the
    // recorder thread's first runnable, which either adopts them or quits them if another
    // initialization is in progress. The returned task always resolves with an error code rather
    // than failing.
    public Task<Integer> initializeAsync() {
        final TaskCompletionSource<Integer> initCompletion = new TaskCompletionSource<>();

        final HandlerThread recorderHandlerThread = new HandlerThread("RecorderHandlerThread");
        recorderHandlerThread.start();
        // The handler runs on the new recorder thread and calls back into this instance as its
        // RecorderReceiver.
        final RecorderHandler _recorderHandler = new RecorderHandler(this, recorderHandlerThread.getLooper());

        final HandlerThread audioMergeHandlerThread = new HandlerThread("AudioMergeHandlerThread");
        audioMergeHandlerThread.start();
        final Handler _audioMergeHandler = new Handler(audioMergeHandlerThread.getLooper());

        // The runnable receives exactly the arguments initializeOnRecorderThread takes, so that
        // check runs on the new recorder thread, not on the caller's thread.
        _recorderHandler.post(InitializeOnRecorderThreadRunnable.of(this, initCompletion, recorderHandlerThread, _recorderHandler, audioMergeHandlerThread, _audioMergeHandler));

        return initCompletion.getTask();
    }

    // Posted to the recorder thread after the sources are ready, so isInitialized flips there. The
    // catch only runs if setResult itself throws.
    final void completeInitialization(TaskCompletionSource<Integer> initCompletion) {
        try {
            isInitialized = true;
            isInitializing = false;
            initCompletion.setResult(ERROR_NONE);
        } catch(Throwable t) {
            Log.e(TAG, t.getMessage(), t);
            isInitializing = false;
            initCompletion.setResult(ERROR_UNSUPPORTED_VIDEO);
        }
    }

    // Runs as a worker task body, which is why it returns null. It initializes all sources in
    // parallel, waits for them, and then derives the output audio format from the sources that
    // have audio. Any failing source aborts the whole initialization with ERROR_UNSUPPORTED_VIDEO.
    final Object initializeSourcesAndOutput(RecorderHandler _recorderHandler, TaskCompletionSource<Integer> initCompletion) {
        try {

            final ArrayList<Task<?>> sourceInitTasks = new ArrayList<>();
            for (Source source : sources) {
                sourceInitTasks.add(source.initializeAsync());
            }
            Async.await(Async.whenAll(sourceInitTasks));

            // The rate starts at 48000 and only goes down. The channel count starts at 1 and only
            // goes up to MAXIMUM_OUTPUT_AUDIO_CHANNELS. Example: a 44100 Hz stereo source plus a
            // 48000 Hz mono source give 44100 Hz stereo, while a 6-channel source is ignored for
            // the count.
            int resultSampleRate = 48000;
            int resultChannelCount = 1;
            int numSourcesWithAudio = 0;
            hasAudioTrack = false;
            for (Source source : sources) {
                // source.error is set by the source's own initialization, and any non-zero value
                // ends initialization here.
                if (source.error != 0) throw new RuntimeException("Failed to initialize source (code=" + source.error + ") : " + source);

                if (source.hasAudioTrack) {
                    numSourcesWithAudio++;
                    hasAudioTrack = true;
                    if (source.inputAudioSampleRate < resultSampleRate) resultSampleRate = source.inputAudioSampleRate;
                    if (source.inputAudioChannelCount <= MAXIMUM_OUTPUT_AUDIO_CHANNELS &&
                            source.inputAudioChannelCount > resultChannelCount)
                        resultChannelCount = source.inputAudioChannelCount;
                }
            }

            if (hasAudioTrack) {
                sampleRate = resultSampleRate;
                channelCount = resultChannelCount;
                // 1 - ln(n) with a floor of 0.1. One audio source gives 1.0, two give about 0.307,
                // and three or more give 0.1, because 1 - ln 3 is below zero.
                audioLevelLogFactor = Math.max(0.1f, 1.0f - (float) Math.log(numSourcesWithAudio));
                audioLevelDynamicFactor = 1.0f;
                // Audio is processed in fixed 1024-sample frames. At 44100 Hz stereo that is 4096
                // bytes, about 23.2 ms.
                currentAudioFrame = new AudioFrameInfo(sampleRate, channelCount, 1024);
            } else {
                channelCount = 0;
                sampleRate = 0;
                currentAudioFrame = null;
            }
            // The video clock starts at frame 0 at the configured rate.
            currentVideoFrame = new VideoFrameInfo(frameRate);
            // By now the primary source has replaced DURATION_USE_SOURCE with its real or default
            // length, so this is concrete. A video with no duration metadata gives 0 here.
            outputDurationMs = primarySource.durationMs;
            outputDurationUs = outputDurationMs * 1000L;

            // record the isInitialized field /on/ the recorder thread.
            _recorderHandler.post(CompleteInitializationRunnable.of(this, initCompletion));

        } catch(Throwable t) {
            // Any failure, including a source reporting an error, resolves the task with
            // ERROR_UNSUPPORTED_VIDEO.
            Log.e(TAG, t.getMessage(), t);
            isInitializing = false;
            initCompletion.setResult(ERROR_UNSUPPORTED_VIDEO);
        }

        return null;
    }

    // Runs on the newly created recorder thread. It tears down any previous session before
    // adopting the new threads and then starts the source initialization on a worker task.
    final void initializeOnRecorderThread(TaskCompletionSource<Integer> initCompletion, HandlerThread recorderHandlerThread, RecorderHandler _recorderHandler, HandlerThread audioMergeHandlerThread, Handler _audioMergeHandler) {
        /* Don't allow initialization to run if this stitcher is currently initializing. */
        if(isInitializing) {
            // A second initialize while one is running is rejected. The threads created for it are
            // quit, because nothing will use them.
            recorderHandlerThread.quitSafely();
            audioMergeHandlerThread.quitSafely();
            initCompletion.setResult(ERROR_INVALID_STATE);
            return;
        }
        isInitializing = true;

        try {
            // this.recorderHandler still refers to the previous session here, because the new
            // handler is only adopted below, so shutdown releases the old resources.
            if (isInitialized && !isShuttingDown) shutdown();
            waitForShutdownToFinish();
            isInitialized = false;
        } catch (Throwable t) {
            recorderHandlerThread.quitSafely();
            audioMergeHandlerThread.quitSafely();
            initCompletion.setResult(ERROR_UNEXPECTED);
            Log.e(TAG, "Unexpected error while initializing", t);
            return;
        }

        // From this point posts and callbacks go to the new threads.
        this.recorderHandlerThread = recorderHandlerThread;
        recorderHandler = _recorderHandler;
        this.audioMergeHandlerThread = audioMergeHandlerThread;
        audioMergeHandler = _audioMergeHandler;

        Task.run(InitializeSourcesAndOutputTask.of(this, _recorderHandler, initCompletion));
    }

    // Same as the three-argument form, with no cancellation token.
    public Task<Integer> stitchAsync(String destinationPath, Consumer<Integer> progressCallback) {
        return stitchAsync(destinationPath, progressCallback, null);
    }

    // The recorder handler is captured now, so the start check runs on the thread current at call
    // time. Progress callbacks are posted to the handler ThreadUtil.createHandler returns.
    public Task<Integer> stitchAsync(final String destinationPath, final Consumer<Integer> progressCallback, final CancellationToken cancellationToken) {
        final RecorderHandler recorderHandler = this.recorderHandler;
        final Handler callbackHandler = ThreadUtil.createHandler();
        final TaskCompletionSource<Integer> stitchCompletion = new TaskCompletionSource<>();
        ThreadUtil.postOnHandler(recorderHandler, StartStitchingRunnable.of(this, stitchCompletion, callbackHandler, progressCallback, cancellationToken, destinationPath, recorderHandler));
        return stitchCompletion.getTask();
    }

    // Posted to the recorder thread by runStitching, so the EGL context and all textures are
    // created and made current there. Failures are only logged, and the flag is still raised so
    // runStitching stops waiting. A missing encoder then makes startRecording throw, which ends
    // the run with ERROR_CANNOT_STITCH.
    final void initEncoderAndSurfaces() {
        try {
            if (videoEncoder == null) initEncoder();
            if (outputSurface == null) initSurfaces();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        synchronized (outputSurfaceInitLock) {
            outputSurfaceInitialized = true;
            outputSurfaceInitLock.notifyAll();
        }
    }

    // Sends 100 after the file has been saved, because deliverStitchingProgress reports only every
    // tenth frame and never reaches 100.
    static void reportProgressComplete(Consumer<Integer> progressCallback) {
        progressCallback.accept(100);
    }

    // Runs on a worker task and blocks through each stage in order. It waits for the surfaces,
    // then for recordingStarted, then starts every source, waits for the finish condition, and
    // finally waits for the encoder to call fileSaveComplete. shutdown always runs in finally,
    // even after the early return in catch.
    final void runStitching(RecorderHandler recorderHandler, File destinationFile, Handler callbackHandler, Consumer<Integer> progressCallback, TaskCompletionSource<Integer> stitchCompletion) {
        int result = ERROR_NONE;
        recordingStarted = false;
        recordingFinished = false;

        try {

            recorderHandler.post(InitEncoderAndSurfacesRunnable.of(this));
            waitForOutputSurfaceToInit();

            // Blocks without a timeout until the recordingStarted callback fires.
            videoEncoder.startRecording(destinationFile);
            waitForRecordingToStart();

            // Both counters are zeroed before any source starts, so ready signals from this run
            // start counting from nothing.
            numSourcesReadyToDraw = 0;
            numSourcesWithAudioReady = 0;
            for (Source source : sources) {
                source.stitchingStarted();
            }
            // Posts an immediate finish check, so an output whose clocks are already past the end,
            // or a run already cancelled, finishes without waiting for a source signal.
            checkStitchingFinished();
            waitForStitchingToFinish();

            // Cancelled or failed runs skip finalizing the file. A cancelled run without a source
            // error still resolves ERROR_NONE, because result is never changed.
            if (!sourceErrored && !isStitchingCancelled) {
                videoEncoder.finishRecording();
                waitForRecordingToFinish();

                if (callbackHandler != null && progressCallback != null) {
                    callbackHandler.post(ReportProgressCompleteRunnable.of(progressCallback));
                }
            }

        } catch(Throwable t) {
            Log.e(TAG, t.getMessage(), t);
            isStitching = false;
            stitchCompletion.setResult(ERROR_CANNOT_STITCH);
            return;
        } finally {
            try {
                // Releases the sources, encoder and GL objects, quits both threads and leaves
                // recorderHandler null. A later stitchAsync therefore has no recorder thread until
                // initializeAsync runs again.
                shutdown();
            } catch(Exception ignore) { }
        }

        isStitching = false;
        stitchCompletion.setResult(sourceErrored ? ERROR_CANNOT_STITCH : result);
    }

    // Runs on the recorder thread, so the check-and-set of isStitching cannot race another start.
    // It fails fast if initialization has not completed or a stitch is already active.
    final void startStitching(TaskCompletionSource<Integer> stitchCompletion, Handler callbackHandler, Consumer<Integer> progressCallback, CancellationToken cancellationToken, String destinationPath, RecorderHandler recorderHandler) {
        if (!isInitialized || isStitching) {
            stitchCompletion.setResult(ERROR_INVALID_STATE);
            return;
        }

        isStitching = true;
        isStitchingFinished = false;
        stitchingCallbackHandler = callbackHandler;
        stitchingProgressCallback = progressCallback;
        isStitchingCancelled = false;
        stitchingCancellationToken = cancellationToken;

        final File destinationFile = new File(destinationPath);

        // The blocking part moves to a worker task so the recorder thread stays free for drawing
        // and callbacks.
        Task.run(RunStitchingTask.of(this, recorderHandler, destinationFile, callbackHandler, progressCallback, stitchCompletion));
    }

    // True when no stitch is running or the finish condition has fired. The decode and output
    // loops use it as their stop signal.
    private boolean isStitchingFinished() {
        return !isStitching || isStitchingFinished;
    }

    // Progress goes out only on every tenth video frame: at 30 fps that is frames 0, 10, 20…,
    // three times a second.
    private boolean canReportStitchingProgress() {
        return !isStitchingFinished()
                && stitchingCallbackHandler != null
                && stitchingProgressCallback != null
                && currentVideoFrame.frameNum % 10 == 0;
    }

    private void reportStitchingProgress() {
        if(canReportStitchingProgress()) {
            ThreadUtil.postOnHandler(stitchingCallbackHandler, DeliverStitchingProgressRunnable.of(this));
        }
    }

    final void deliverStitchingProgress() {
        // Percent of the output duration covered by the video clock. Example: frame 90 at 30 fps
        // starts at 3,000,000 µs, which over a 6,000,000 µs output reports 50.
        stitchingProgressCallback.accept((int) (currentVideoFrame.startUs * 100L / outputDurationUs));
    }

    // Marks the whole run as errored and posts a finish check, so runStitching stops waiting and
    // returns ERROR_CANNOT_STITCH.
    private void onSourceStitchingError(Source source) {
        Log.e(TAG, "Source errored while stitching (code=" + source.error + ") :" + source);
        sourceErrored = true;
        checkStitchingFinished();
    }

    // Counting is posted to the recorder thread so increments are serialized with drawFrame, which
    // resets the counter.
    private void onNewSourceReadyToDraw() {
        ThreadUtil.postOnHandler(recorderHandler, CountSourceReadyToDrawRunnable.of(this));
    }

    // Each call counts one source as ready for the current frame, then re-evaluates whether a draw
    // can be requested.
    final void countSourceReadyToDraw() {
        numSourcesReadyToDraw++;
        checkCanDraw();
    }

    private void checkCanDraw() {
        final RecorderHandler recorderHandler = this.recorderHandler;
        ThreadUtil.postOnHandler(recorderHandler, RequestDrawIfAllSourcesReadyRunnable.of(this, recorderHandler));
    }

    // Runs on the recorder thread. It sends one draw request carrying the frame start in
    // nanoseconds once every source has reported ready. Example: frame 3 at 30 fps starts at
    // 100,000 µs, which is sent as 100,000,000. frameDrawn is cleared first, so extra ready
    // signals for the same frame send nothing.
    final void requestDrawIfAllSourcesReady(RecorderHandler recorderHandler) {
        if (isStitching
                && !isStitchingFinished
                && numSourcesReadyToDraw == sources.size()
                && (frameDrawn || !firstFrameDrawRequested)) {

            frameDrawn = false;
            firstFrameDrawRequested = true;
            if(!isShuttingDown) recorderHandler.sendMessage(recorderHandler.obtainMessage(1, new Long(currentVideoFrame.getStartUs() * 1000L)));
        }
    }

    // Audio readiness is counted on the audio merge thread, which also runs the merges, so the
    // count and its reset do not race.
    private void onNewSourceAudioReady() {
        ThreadUtil.postOnHandler(audioMergeHandler, CountSourceAudioReadyRunnable.of(this));
    }

    final void countSourceAudioReady() {
        numSourcesWithAudioReady++;
        checkCanMergeAudio();
    }

    private void checkCanMergeAudio() {
        ThreadUtil.postOnHandler(audioMergeHandler, RequestAudioMergeIfAllSourcesReadyRunnable.of(this));
    }

    final void requestAudioMergeIfAllSourcesReady() {
        // Without an audio track there is no audio frame to merge into.
        if(!isMergingAudio
                && hasAudioTrack
                && isStitching
                && !isStitchingFinished
                && numSourcesWithAudioReady == sources.size()) {
            // Posted rather than run inline, so the merge follows any counts already queued on the
            // audio merge thread.
            audioMergeHandler.post(ScheduleAudioMergeRunnable.of(this));
        }
    }

    private void checkStitchingFinished() {
        ThreadUtil.postOnHandler(recorderHandler, FinishStitchingIfDoneRunnable.of(this));
    }

    // Runs on the recorder thread after every frame, every merge and any cancellation or error. It
    // polls the cancellation token, then finishes once both clocks have started past the output
    // end. Example: for 6000 ms at 30 fps, frame 180 starts at exactly 6,000,000 µs, so the video
    // clock passes only when frame 181 begins at 6,033,333 µs.
    final void finishStitchingIfDone() {
        checkStitchingCancelled(stitchingCancellationToken);
        final boolean finished =
                (currentVideoFrame.startUs > outputDurationUs && (!hasAudioTrack || currentAudioFrame.startUs > outputDurationUs))
                || isStitchingCancelled
                || sourceErrored;
        if(finished) {
            notifyStitchingFinished();
        }
    }

    // A token only counts while a stitch is active. Once set, the flag stays true until the next
    // startStitching clears it.
    protected boolean checkStitchingCancelled(CancellationToken cancellationToken) {
        if (isStitching && (cancellationToken != null) && cancellationToken.isCancellationRequested()) {
            isStitchingCancelled = true;
        }
        return isStitchingCancelled;
    }

    public boolean isStitchingCancelled() {
        return isStitching && isStitchingCancelled;
    }

    // Sets the cancel flag only during an active, unfinished stitch, but always posts a finish
    // check so any waiters re-evaluate.
    public void cancelStitching() {
        if (isStitching && !isStitchingFinished) {
            isStitchingCancelled = true;
        }
        checkStitchingFinished();
    }

    // Takes the handler and clears the field before anything else. isShuttingDown is raised only
    // if there was a handler to post the release to. It cancels, waits for the stitch to end, then
    // waits for releaseStitcherResources to lower the flag, with each wait bounded by that
    // method's one-second timeout.
    private void shutdown() {
        final RecorderHandler recorderHandler = this.recorderHandler;
        this.recorderHandler = null;
        isShuttingDown = recorderHandler != null;
        
        cancelStitching();
        waitForStitchingToFinish();
        ThreadUtil.postOnHandler(recorderHandler, ReleaseStitcherResourcesRunnable.of(this, recorderHandler));
        waitForShutdownToFinish();
    }

    // Releases every source first, since each source waits for its decode loop to end. It then
    // releases the encoder, the sprite textures, the window surface and finally the EGL core that
    // owns them. quitSafely lets messages already queued on the threads run before they stop.
    final void releaseStitcherResources(Handler recorderHandler) {
        for(Source source : sources) source.shutdownSource(recorderHandler);

        if(videoEncoder != null) {
            videoEncoder.shutdown();
            videoEncoder = null;
        }
        if(watermarkSpriteTexture != null) {
            watermarkSpriteTexture.release();
        }
        if(outputSurface != null) {
            outputSurface.release();
            outputSurface = null;
        }
        outputSurfaceInitialized = false;

        if(mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
        if(recorderHandlerThread != null) {
            recorderHandlerThread.quitSafely();
            recorderHandlerThread = null;
        }
        if(audioMergeHandlerThread != null) {
            audioMergeHandlerThread.quitSafely();
            audioMergeHandlerThread = null;
        }
        audioMergeHandler = null;
        watermarkSpriteTexture = null;

        synchronized(shutdownLock) {
            isShuttingDown = false;
            shutdownLock.notifyAll();
        }
    }

    // isInitialized is cleared first, so a later initializeAsync does not try to shut down again.
    public void reset() {
        isInitialized = false;
        shutdown();
    }

    // Uses the audio format picked during initialization. Example: a configured 100,000 bit/s is
    // raised to 400,000. The argument after the frame rate is sampleRate * 4, so 44100 Hz gives
    // 176400, and the channel count is 0 when no source has audio.
    private void initEncoder() throws IOException {
        videoEncoder = new RecordingEncoder(width,
                height,
                MathUtils.constrain(bitrate, 400000, 4000000),
                frameRate,
                sampleRate,
                sampleRate * 4,
                hasAudioTrack ? channelCount : 0,
                recorderHandler);
    }

    // The EGL surface wraps the encoder's input surface, so everything drawn and swapped becomes
    // an encoded frame. makeCurrent binds the context to the calling thread.
    private void initOutputSurface() {
        mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        outputSurface = new WindowSurface(mEglCore, videoEncoder.getInputSurface(), true);
        outputSurface.makeCurrent();
    }

    // Maps pixel sizes to fractions of the output and positions the sprite from the right (+1) and
    // bottom (-1) edges, inset by twice the half-size plus margin. With the defaults (432x768
    // output, 129x23 mark, 15 px margins): scaleX is 0.2986, scaleY is 0.0299, x = 1 - 2(0.1493 +
    // 0.0347) = 0.632 and y = -1 + 2(0.0150 + 0.0195) = -0.931.
    private void initWatermark() {
        if(watermarkImage != null) {
            outputSurface.makeCurrent();
            watermarkSpriteTexture = SpriteTexture.create(watermarkImage);
            float scaleX = (float) watermarkWidth / width;
            float scaleY = (float) watermarkHeight / height;
            float scaleXHalf = scaleX / 2f;
            float scaleYHalf = scaleY / 2f;
            float centerX = ((float) watermarkMarginHorizontal / width);
            float centerY = ((float) watermarkMarginVertical / height);
            watermarkSpriteTexture.getSprite().setScale(scaleX, scaleY);
            watermarkSpriteTexture.getSprite().setPosition(1f - ((scaleXHalf + centerX) * 2f), -1f + ((scaleYHalf + centerY) * 2f));
        }
    }

    // The output surface must exist first, because the watermark and every source texture are
    // created in its context.
    private void initSurfaces() {
        initOutputSurface();
        initWatermark();
        for(Source source : sources) source.initInputSurface();
    }

    // Blocks without a timeout. initEncoderAndSurfaces raises the flag even after a failure, so
    // this wait always ends once that runnable has run.
    private void waitForOutputSurfaceToInit() {
        synchronized (outputSurfaceInitLock) {
            while(!outputSurfaceInitialized) {
                try {
                    outputSurfaceInitLock.wait();
                } catch(Exception ignore) { }
            }
        }
    }

    private void waitForDrawFrame() {
        synchronized (drawFrameLock) {
            while(!frameDrawn) {
                try {
                    drawFrameLock.wait();
                } catch(Exception ignore) { }
            }
        }
    }

    private void waitForRecordingToStart() {
        synchronized (recordingStartedLock) {
            while(!recordingStarted) {
                try {
                    recordingStartedLock.wait();
                } catch(Exception ignore) { }
            }
        }
    }

    private void waitForRecordingToFinish() {
        synchronized (recordingFinishedLock) {
            while(!recordingFinished) {
                try {
                    recordingFinishedLock.wait();
                } catch(Exception ignore) { }
            }
        }
    }

    // Wakes every 30 s. If the stitch is still running it logs a timeout and cancels, and the loop
    // then continues until the posted finish check sets isStitchingFinished.
    private void waitForStitchingToFinish() {
        synchronized (stitchingFinishedLock) {
            while(isStitching && !isStitchingFinished) {
                try {
                    stitchingFinishedLock.wait(30000);
                    if(isStitching && !isStitchingFinished) {
                        Log.e(TAG, "Stitching timed out!");
                        cancelStitching();
                    }
                } catch(Exception ignore) { }
            }
        }
    }

    private void notifyStitchingFinished() {
        synchronized (stitchingFinishedLock) {
            isStitchingFinished = true;
            stitchingFinishedLock.notifyAll();
        }
    }

    // Each wait lasts at most one second, and the flag is then cleared whether or not the release
    // finished, so this never blocks for much longer than a second.
    private void waitForShutdownToFinish() {
        synchronized (shutdownLock) {
            while(isShuttingDown) {
                try {
                    shutdownLock.wait(1000);
                } catch(Exception ignore) { }
                isShuttingDown = false;
            }
        }
    }

    @Override
    public void recordingStarted() {
        synchronized (recordingStartedLock) {
            recordingStarted = true;
            recordingStartedLock.notifyAll();
        }
    }

    @Override
    public void recordingPaused() { }

    @Override
    public void recordingResumed() { }

    // Any status, success or not, unblocks runStitching's final wait.
    @Override
    public void fileSaveComplete(int status) {
        synchronized(recordingFinishedLock) {
            recordingFinished = true;
            recordingFinishedLock.notifyAll();
        }
    }

    // Runs on the recorder thread once per output frame. Every exit, including the early returns
    // inside try, runs the finally block, so the clock always advances one frame and a new draw
    // check is always posted.
    @Override
    public void drawFrame(Long startTimestamp) {
        try {
            outputSurface.makeCurrent();
            // Before recording starts, or for a negative timestamp, the frame is counted as drawn
            // without rendering anything.
            if(!recordingStarted || startTimestamp < 0) {
                synchronized(drawFrameLock) {
                    frameDrawn = true;
                    drawFrameLock.notifyAll();
                }
                return;
            }

            if(mEglCore == null) return;

            // The counter is reset before the sources draw, because each drawTexture may
            // immediately report itself ready for the next frame.
            numSourcesReadyToDraw = 0;
            // Fills the whole frame with the clear colour (R 0.1, G 0, B 0.3), which shows
            // wherever a source's cropped image does not reach.
            GLES20.glClearColor(0.1f, 0f, 0.3f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glViewport(0, 0, width, height);

            // Sources are drawn in list order, each into its own strip, and the watermark is drawn
            // last so it stays on top.
            for(Source source : sources) source.drawTexture();
            if(watermarkSpriteTexture != null) watermarkSpriteTexture.draw();
            videoEncoder.frameAvailableSoon();
            // The timestamp is the frame start in nanoseconds sent by
            // requestDrawIfAllSourcesReady.
            outputSurface.setPresentationTime(startTimestamp);
            outputSurface.swapBuffers();

        } catch(Throwable t) {
            Log.e(TAG, "Could not draw frame.", t);
        } finally {
            // Advancing here, before the ready and finish checks, means sources compare against
            // the next frame's window from now on.
            currentVideoFrame.advance();
            synchronized(drawFrameLock) {
                frameDrawn = true;
                drawFrameLock.notifyAll();
            }
            checkStitchingFinished();
            reportStitchingProgress();
            checkCanDraw();
        }
    }

    final void mergeAudio() {
        ThreadUtil.postOnHandler(audioMergeHandler, MergeAndEncodeAudioFrameRunnable.of(this));
    }

    // Holds the currentAudioFrame monitor, the same one the audio output loops hold while
    // appending decoded chunks, so the frame number and buffers cannot change mid-merge. It clears
    // the mix buffer, lets each source add its chunk, passes the result to the encoder, advances
    // the audio clock and re-checks finish and readiness.
    final void mergeAndEncodeAudioFrame() {
        synchronized (currentAudioFrame) {
            isMergingAudio = true;
            boolean buffersPrepared = false;
            try {
                numSourcesWithAudioReady = 0;
                // Both buffers grow only when a frame is larger than before. Only the first
                // frameSizeBytes of each are used.
                if(zeroedAudioBuffer == null || zeroedAudioBuffer.length < currentAudioFrame.frameSizeBytes) zeroedAudioBuffer = new byte[currentAudioFrame.frameSizeBytes];
                if (mergedAudioBuffer == null || mergedAudioBuffer.length < currentAudioFrame.frameSizeBytes) mergedAudioBuffer = new byte[currentAudioFrame.frameSizeBytes];
                System.arraycopy(zeroedAudioBuffer, 0, mergedAudioBuffer, 0, currentAudioFrame.frameSizeBytes);
                buffersPrepared = true;
                int index = 0;
                for (Source source : sources) source.mergeAudio(mergedAudioBuffer, index++);
            } catch(Throwable t) {
                Log.e(TAG, "Could not merge audio.", t);
            } finally {
                // The encoder receives audio only when the buffers were prepared. A failure inside
                // a source's merge still sends whatever was summed so far.
                if (buffersPrepared) {
                    try {
                        // A new array per frame, so later merges into mergedAudioBuffer do not
                        // write into an array already handed to the encoder.
                        final byte[] buffer = new byte[currentAudioFrame.frameSizeBytes];
                        System.arraycopy(mergedAudioBuffer, 0, buffer, 0, currentAudioFrame.frameSizeBytes);
                        // The timestamp is the frame's end in microseconds cast to int. It wraps
                        // once endUs passes 2,147,483,647 µs, about 35.8 minutes.
                        videoEncoder.newAudioSamples(buffer, currentAudioFrame.frameSizeBytes, (int) currentAudioFrame.endUs);
                    } catch(Throwable ignore) { }
                }
                currentAudioFrame.advance();
                isMergingAudio = false;
                checkStitchingFinished();
                checkCanMergeAudio();
            }
        }
    }

    // Fluent per-source settings. The last of setVideoPath, setImagePath or setBitmap decides the
    // type, which defaults to SOURCE_TYPE_VIDEO (0). add or addPrimary attaches the config to its
    // Builder and returns the Builder.
    public static class SourceConfig {
        private final Builder builder;
        private int type;
        private long durationMs = DURATION_USE_SOURCE;
        private String videoPath;
        private String imagePath;
        private Bitmap bitmap;
        private final ArrayList<SourceAnnotationConfig> annotationConfigs = new ArrayList<>();
        private boolean isPrimary;

        private SourceConfig(Builder builder) {
            this.builder = builder;
        }

        public SourceConfig setVideoPath(String videoPath) {
            this.videoPath = videoPath;
            type = SOURCE_TYPE_VIDEO;
            return this;
        }

        public SourceConfig setImagePath(String imagePath) {
            this.imagePath = imagePath;
            this.bitmap = null;
            type = SOURCE_TYPE_IMAGE;
            return this;
        }

        public SourceConfig setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            imagePath = null;
            type = SOURCE_TYPE_IMAGE;
            return this;
        }

        public SourceConfig setDurationMs(long durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        /**
         * The returned annotation config is attached only when its own add() is called.
         */
        public SourceAnnotationConfig annotation() {
            return new SourceAnnotationConfig(this);
        }

        public Builder add() {
            builder.configs.add(this);
            return builder;
        }

        public Builder addPrimary() {
            isPrimary = true;
            builder.configs.add(this);
            return builder;
        }
    }

    // An overlay image drawn over its source's strip with the same crop and placement. A path
    // takes precedence over a bitmap when both are set.
    public static class SourceAnnotationConfig {
        private final SourceConfig sourceConfig;
        private String imagePath;
        private Bitmap bitmap;

        private SourceAnnotationConfig(SourceConfig sourceConfig) {
            this.sourceConfig = sourceConfig;
        }

        public SourceAnnotationConfig setImagePath(String imagePath) {
            this.imagePath = imagePath;
            bitmap = null;
            return this;
        }

        public SourceAnnotationConfig setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            imagePath = null;
            return this;
        }

        public SourceConfig add() {
            sourceConfig.annotationConfigs.add(this);
            return sourceConfig;
        }
    }

    // Holds the output settings with their defaults. The *Set flags remember explicit sizes so
    // setOrientation does not overwrite them.
    public static class Builder {
        private final ArrayList<SourceConfig> configs = new ArrayList<>();
        private int orientation = ORIENTATION_VERTICAL;
        private int width = WIDTH_DEFAULT;
        private int height = HEIGHT_DEFAULT;
        private int frameRate = FRAME_RATE_DEFAULT;
        private int bitrate = BITRATE_DEFAULT;
        private String watermarkPath;
        private Bitmap watermarkImage;
        private int watermarkWidth = WATERMARK_WIDTH_DEFAULT;
        private int watermarkHeight = WATERMARK_HEIGHT_DEFAULT;
        private int watermarkMarginHorizontal = WATERMARK_MARGIN_HORIZONTAL_DEFAULT;
        private int watermarkMarginVertical = WATERMARK_MARGIN_VERTICAL_DEFAULT;
        private int audioLevelingMode = AUDIO_LEVELING_DYNAMIC;
        private boolean widthSet;
        private boolean heightSet;
        private boolean watermarkWidthSet;
        private boolean watermarkHeightSet;

        private Builder() { }

        public static Builder get() {
            return new Builder();
        }

        /**
         * Horizontal output swaps the unset defaults: the output becomes 768x432 and the watermark
         * 23x129. Sizes set explicitly before or after this call are kept.
         */
        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            if(!widthSet) width = orientation == ORIENTATION_HORIZONTAL ? HEIGHT_DEFAULT : WIDTH_DEFAULT;
            if(!heightSet) height = orientation == ORIENTATION_HORIZONTAL ? WIDTH_DEFAULT : HEIGHT_DEFAULT;
            if(!watermarkWidthSet) watermarkWidth = orientation == ORIENTATION_HORIZONTAL ? WATERMARK_HEIGHT_DEFAULT : WATERMARK_WIDTH_DEFAULT;
            if(!watermarkHeightSet) watermarkHeight = orientation == ORIENTATION_HORIZONTAL ? WATERMARK_WIDTH_DEFAULT : WATERMARK_HEIGHT_DEFAULT;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            widthSet = true;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            heightSet = true;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Builder setWatermarkPath(String watermarkPath) {
            this.watermarkPath = watermarkPath;
            watermarkImage = null;
            return this;
        }

        public Builder setWatermarkImage(Bitmap watermarkImage) {
            this.watermarkImage = watermarkImage;
            watermarkPath = null;
            return this;
        }

        public Builder setWatermarkWidth(int watermarkWidth) {
            this.watermarkWidth = watermarkWidth;
            watermarkWidthSet = true;
            return this;
        }

        public Builder setWatermarkHeight(int watermarkHeight) {
            this.watermarkHeight = watermarkHeight;
            watermarkHeightSet = true;
            return this;
        }

        public Builder setWatermarkMarginHorizontal(int watermarkMarginHorizontal) {
            this.watermarkMarginHorizontal = watermarkMarginHorizontal;
            return this;
        }

        public Builder setWatermarkMarginVertical(int watermarkMarginVertical) {
            this.watermarkMarginVertical = watermarkMarginVertical;
            return this;
        }

        public Builder setAudioLevelingMode(int audioLevelingMode) {
            this.audioLevelingMode = audioLevelingMode;
            return this;
        }

        public SourceConfig source() {
            return new SourceConfig(this);
        }

        /**
         * Configs are passed in the order they were added. Building with no configs fails in the
         * constructor's primary-source lookup.
         */
        public Stitcher build() {
            return new Stitcher(orientation, width, height, frameRate, bitrate, watermarkWidth, watermarkHeight, watermarkMarginHorizontal, watermarkMarginVertical, watermarkPath, watermarkImage, audioLevelingMode, configs.toArray(new SourceConfig[configs.size()]));
        }
    }

    // Output audio never exceeds two channels. The two pixel limits are the caps passed to
    // MediaUtil.decodeBitmap for source and watermark images.
    private static final int MAXIMUM_OUTPUT_AUDIO_CHANNELS = 2;
    private static final int SOURCE_IMAGE_PIXEL_LIMIT = 921600;
    private static final int WATERMARK_IMAGE_PIXEL_LIMIT = 409600;
    // The pixel-count threshold above which hardware decoders are preferred. At 0, every video
    // source prefers hardware.
    private static final int CODEC_PIXEL_COUNT_HARDWARE = 0;

    // One input. A video source runs a feeder loop that moves extractor samples into its decoders,
    // plus separate output loops that render video to its SurfaceTexture and slice audio into
    // frames. It implements OnFrameAvailableListener to learn when a rendered frame reached its
    // texture.
    class Source implements SurfaceTexture.OnFrameAvailableListener {

        private final int type;
        private long durationMs;
        private long durationUs;
        private String videoPath;
        private int videoRotation;
        private int videoWidth;
        private int videoHeight;
        private int videoBitRate;
        private int inputFrameRate;
        private int inputAudioChannelCount;
        private int inputAudioSampleRate;
        /**
         * -100 is the "no track selected" sentinel. It never equals -1, which getSampleTrackIndex
         * returns when no samples remain.
         */
        private int inputAudioTrackIndex = -100;
        private int inputVideoTrackIndex = -100;
        private MediaFormat inputVideoFormat;
        private MediaFormat inputAudioFormat;
        private Surface inputSurface;
        private SurfaceTexture inputSurfaceTexture;
        private SpriteTexture spriteTexture;
        private int inputTextureId;
        private Bitmap imageBitmap;
        private MediaMetadataRetriever metadataRetriever;
        private MediaExtractor extractor;
        private MediaCodec videoDecoder;
        private MediaCodec audioDecoder;
        private boolean isInitialized;
        private boolean isDecoding;
        private long inputSurfaceTimestamp;
        /**
         * The output frame number this source last drew, set in drawTexture. The video loop uses
         * it to tell whether the current frame still needs a decoded picture.
         */
        private int highestFrameNumRendered;
        private final ArrayList<Bitmap> annotationBitmaps = new ArrayList<>();
        private final ArrayList<SpriteTexture> annotationSprites = new ArrayList<>();

        private boolean isVideoAvc;
        private boolean isAudioAac;
        private boolean hasAudioTrack;
        private int error = ERROR_NONE;

        private int preferredCodecType;
        private List<String> videoDecodersAvailable;
        private List<String> audioDecodersAvailable;

        private boolean inputSurfaceInitialized;
        private boolean hasTexture;
        private boolean textureUpdated;
        private boolean textureDrawn;
        private boolean isReadyToDraw;
        private boolean isAudioFrameReady;

        private final Object decodingLock = new Object();
        private final Object inputSurfaceInitLock = new Object();
        private final Object textureUpdateLock = new Object();
        private final Object drawTextureLock = new Object();
        private final Object videoReEncodeLock = new Object();
        private boolean videoReEncodeRunning = false;
        private final Object audioReEncodeLock = new Object();
        private boolean audioReEncodeRunning = false;
        private final Object sourceShutdownLock = new Object();
        private boolean isSourceShuttingDown = false;

        /**
         * Completed audio chunks keyed by output audio frame number. The audio loop adds them
         * under ++highestCompleteAudioFrame, and mergeAudio removes each one once mixed. Removed
         * arrays go back to a pool of at most 10.
         */
        private final SparseArray<byte[]> audioFrames = new SparseArray<>();
        private final ArrayList<byte[]> audioFramePool = new ArrayList<>();
        int highestCompleteAudioFrame = -1;

        /**
         * Image files are decoded, capped and rotated here on the calling thread. Video files are
         * only recorded as a path until initialization.
         */
        private Source(SourceConfig config) {
            type = config.type;
            durationMs = config.durationMs;
            durationUs = durationMs * 1000;
            if (type == SOURCE_TYPE_VIDEO) {
                videoPath = config.videoPath;
            } else if (type == SOURCE_TYPE_IMAGE) {
                if (!TextUtils.isEmpty(config.imagePath)) {
                    final int imageRotation = MediaUtil.getImageMediaRotationDegrees(config.imagePath);
                    imageBitmap = MediaUtil.decodeBitmap(config.imagePath, SOURCE_IMAGE_PIXEL_LIMIT);
                    imageBitmap = MediaUtil.getRotatedBitmap(imageBitmap, imageRotation);
                } else {
                    imageBitmap = config.bitmap;
                }
            }

            for (SourceAnnotationConfig annotationConfig : config.annotationConfigs) {
                if (!TextUtils.isEmpty(annotationConfig.imagePath)) {
                    final int imageRotation = MediaUtil.getImageMediaRotationDegrees(annotationConfig.imagePath);
                    final Bitmap bitmap = MediaUtil.decodeBitmap(annotationConfig.imagePath, SOURCE_IMAGE_PIXEL_LIMIT);
                    annotationBitmaps.add(MediaUtil.getRotatedBitmap(bitmap, imageRotation));
                } else if (annotationConfig.bitmap != null) {
                    annotationBitmaps.add(annotationConfig.bitmap);
                }
            }
        }

        @Override
        public String toString() {
            return "type=" + type + "   videoPath=" + videoPath;
        }

        /**
         * The work runs on a worker task, and completion is reported through a runnable posted to
         * the recorder thread.
         */
        public Task<Integer> initializeAsync() {
            final TaskCompletionSource<Integer> initCompletion = new TaskCompletionSource<>();
            Task.run(SourceInitializeMediaTask.of(this, initCompletion));

            return initCompletion.getTask();
        }

        /**
         * Posted to the recorder thread, so the isInitialized flag is written there. The result is
         * the error code, which is 0 on success.
         */
        final void completeSourceInitialization(TaskCompletionSource<Integer> initCompletion) {
            try {
                isInitialized = true;
                error = ERROR_NONE;
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage(), t);
                error = ERROR_UNSUPPORTED_VIDEO;
            }
            initCompletion.setResult(error);
        }

        /**
         * Re-initialization shuts down the previous decode state first. For a video it reads
         * metadata, picks the decoder preference, opens the extractor and requires at least one
         * decoder per present track before fixing the duration. For an image source only the
         * duration is set.
         */
        final Object initializeSourceMedia(TaskCompletionSource<Integer> initCompletion) {
            try {
                if (isInitialized) {
                    shutdownSource();
                    waitForShutdownToFinish();
                }

                if (type == SOURCE_TYPE_VIDEO) {
                    getMetadata();
                    // Must run before initExtractor, because getDecodersAvailable orders its list
                    // by preferredCodecType.
                    preferredCodecType = videoWidth * videoHeight >= CODEC_PIXEL_COUNT_HARDWARE ? CODEC_TYPE_HARDWARE : CODEC_TYPE_GOOGLE;
                    initExtractor();

                    /* If no videoDecoders or audioDecoders available then this source cannot be properly used by this Stitcher. */
                    if (videoDecodersAvailable == null
                            || videoDecodersAvailable.size() == 0
                            || (hasAudioTrack && (audioDecodersAvailable == null || audioDecodersAvailable.size() == 0))) {
                        // Without a decoder for each selected track the source cannot be decoded,
                        // so initialization fails with ERROR_UNSUPPORTED_VIDEO.
                        throw new Exception("No decoders available for video or audio");
                    }

                    if(durationMs == DURATION_USE_SOURCE) {
                        // use the video's duration if not specified.
                        durationMs = videoDurationMs;
                        // videoDurationMs stays 0 if the metadata had no parsable duration.
                        durationUs = durationMs * 1000;
                    }
                } else {
                    if(durationMs == DURATION_USE_SOURCE) {
                        // use the default duration for images if not specified.
                        durationMs = DURATION_DEFAULT;
                        durationUs = durationMs * 1000;
                    }
                }

                ThreadUtil.postOnHandler(recorderHandler, SourceCompleteInitializationRunnable.of(this, initCompletion));

            } catch (Throwable t) {
                Log.e(TAG, t.getMessage(), t);
                error = ERROR_UNSUPPORTED_VIDEO;
                initCompletion.setResult(error);
            }

            return null;
        }

        private long videoDurationMs;

        /**
         * Each value is parsed separately, and any missing or unparsable field keeps its previous
         * value. For 90 or 270 degree rotation, width and height are swapped so later math uses
         * the displayed shape: 1920x1080 rotated 90 becomes 1080x1920.
         */
        private void getMetadata() throws IOException {
            try {
                metadataRetriever = new MediaMetadataRetriever();
                metadataRetriever.setDataSource(videoPath);
                final String videoRotation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                final String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                final String widthString = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                final String heightString = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                try {
                    videoDurationMs = Long.parseLong(duration);
                } catch (Exception ignore) { }
                try {
                    this.videoRotation = Integer.parseInt(videoRotation);
                } catch (Exception ignore) { }
                try {
                    videoWidth = Integer.parseInt(widthString);
                } catch (Exception ignore) { }
                try {
                    videoHeight = Integer.parseInt(heightString);
                } catch (Exception ignore) { }
                if (this.videoRotation == 90 || this.videoRotation == 270) {
                    final int temp = videoHeight;
                    videoHeight = videoWidth;
                    videoWidth = temp;
                }
                videoBitRate = 0;
            } catch (Exception e) {
                throw e;
            } finally {
                // The retriever is released on every path, including when setDataSource throws.
                if (metadataRetriever != null) {
                    metadataRetriever.release();
                    metadataRetriever = null;
                }
            }
        }

        /**
         * Computes a centred crop that fills this source's strip while keeping the image aspect,
         * then places the sprite in strip number sourceIdx. Example: vertical 432x768 output with
         * two sources gives 432x384 strips (aspect 1.125). A 1080x1920 video (0.5625) is scaled by
         * 2.5 to 432x768, so xCrop is 1 and yCrop is 0.5, giving texture rect (0, 0.25, 1, 0.75),
         * the middle half of its height.
         */
        private void setupTexture() {
            final int numSources = sources.size();
            final int sourceIdx = sources.indexOf(this);
            final float sourceWeightedWidth = (float) 1f / numSources;
            final float sourceWeightedHalf = sourceWeightedWidth / 2f;
            final float baseSourceWidth = orientation == ORIENTATION_HORIZONTAL ? width * sourceWeightedWidth : width;
            final float baseSourceHeight = orientation == ORIENTATION_HORIZONTAL ? height : height * sourceWeightedWidth;
            final float baseVideoWidth = imageBitmap != null ? imageBitmap.getWidth() : videoWidth;
            final float baseVideoHeight = imageBitmap != null ? imageBitmap.getHeight() : videoHeight;
            final float videoAspect = baseVideoWidth / baseVideoHeight;
            final float sourceAspect = baseSourceWidth / baseSourceHeight;
            final int rotation = type == SOURCE_TYPE_VIDEO ? videoRotation : 0;
            final float xCrop;
            final float yCrop;
            final float scaleX;
            final float scaleY;
            final float translateX;
            final float translateY;
            float left;
            final float right;
            float top;
            final float bottom;

            // A narrower image is fitted to the strip width and cropped vertically. Otherwise it
            // is fitted to the height and cropped horizontally, so the crop fraction on the fitted
            // axis is 1.
            if (videoAspect < sourceAspect) {
                final float scaleFactor = baseVideoWidth / baseSourceWidth;
                final float videoWidthFactorCrop = baseVideoWidth / scaleFactor;
                final float videoHeightFactorCrop = baseVideoHeight / scaleFactor;
                xCrop = baseSourceWidth / videoWidthFactorCrop;
                yCrop = baseSourceHeight / videoHeightFactorCrop;
            } else {
                final float scaleFactor = baseVideoHeight / baseSourceHeight;
                final float videoWidthFactorCrop = baseVideoWidth / scaleFactor;
                final float videoHeightFactorCrop = baseVideoHeight / scaleFactor;
                xCrop = baseSourceWidth / videoWidthFactorCrop;
                yCrop = baseSourceHeight / videoHeightFactorCrop;
            }
            // The inset on each side is half of what is cropped away, and never negative.
            left = Math.max(0f, (1f - xCrop) / 2f);
            top = Math.max(0f, (1f - yCrop) / 2f);

            // The crop was computed on the displayed (already swapped) dimensions, while texture
            // coordinates follow the unrotated frame, so the two insets trade axes.
            if (rotation == 90 || rotation == 270) {
                final float temp = left;
                //noinspection SuspiciousNameCombination
                left = top;
                top = temp;
            }
            right = 1f - left;
            bottom = 1f - top;
            final RectF textureRect = new RectF(left, top, right, bottom);

            if (imageBitmap != null) {
                spriteTexture = SpriteTexture.create(imageBitmap, textureRect);
            } else {
                spriteTexture = SpriteTexture.createExt(textureRect);
            }

            inputTextureId = spriteTexture.getTextureId();
            final Sprite2d sprite2d = spriteTexture.getSprite();
            // For 90 or 270 degree rotation the two scale factors below trade places, matching
            // this sprite rotation.
            sprite2d.setRotation(-rotation);
            if (orientation == ORIENTATION_HORIZONTAL) {
                if (rotation == 0 || rotation == 180) {
                    scaleX = sourceWeightedWidth;
                    scaleY = 1f;
                } else {
                    scaleX = 1f;
                    scaleY = sourceWeightedWidth;
                }

                // Centres strip i at -1 + 2(i/n + 1/(2n)) across the output. With two sources,
                // strip 0 centres at -0.5 and strip 1 at 0.5.
                translateX = -1f + (((sourceWeightedWidth * sourceIdx) + sourceWeightedHalf) * 2f);
                translateY = 0f;
            } else {
                if (rotation == 0 || rotation == 180) {
                    scaleX = 1f;
                    scaleY = sourceWeightedWidth;
                } else {
                    scaleX = sourceWeightedWidth;
                    scaleY = 1f;
                }

                translateX = 0f;
                // Vertical stacking starts at the top. With two sources, strip 0 centres at y =
                // 0.5 and strip 1 at -0.5.
                translateY = 1f - (((sourceWeightedWidth * sourceIdx) + sourceWeightedHalf) * 2f);
            }
            sprite2d.setScale(scaleX, scaleY);
            sprite2d.setPosition(translateX, translateY);

            // Annotations reuse the source's crop rect, scale and position, so they cover exactly
            // the same strip.
            annotationSprites.clear();
            for(Bitmap bitmap : annotationBitmaps) {
                final SpriteTexture annotationTexture = SpriteTexture.create(bitmap, textureRect);
                final Sprite2d annotationSprite = annotationTexture.getSprite();
                annotationSprite.setScale(scaleX, scaleY);
                annotationSprite.setPosition(translateX, translateY);
                annotationSprites.add(annotationTexture);
            }
        }

        /**
         * Video sources start decoding. Image sources are marked ready on the recorder thread,
         * because they may first need a texture created in the EGL context.
         */
        private void stitchingStarted() {
            if (type == SOURCE_TYPE_VIDEO) {
                startDecoding();
            } else {
                ThreadUtil.postOnHandler(recorderHandler, SourceMarkImageReadyRunnable.of(this));
            }
        }

        /**
         * An image source has a valid picture for every frame and no audio, so it reports ready
         * for both drawing and mixing at once. drawTexture and mergeAudio keep it ready
         * afterwards.
         */
        final void markImageSourceReady() {
            if (imageBitmap != null && spriteTexture == null) {
                initInputSurface();
            }
            hasTexture = (imageBitmap != null) && (spriteTexture != null);
            isReadyToDraw = true;
            onNewSourceReadyToDraw();
            isAudioFrameReady = true;
            onNewSourceAudioReady();
        }

        private void startDecoding() {
            final RecorderHandler recorderHandler = Stitcher.this.recorderHandler;
            ThreadUtil.postOnHandler(recorderHandler, SourceBeginDecodingRunnable.of(this, recorderHandler));
        }

        /**
         * Runs on the recorder thread, because initInputSurface needs the EGL context. The video
         * decoder renders straight into inputSurface. The flag is raised even after a failure so
         * runDecodeLoop can check the decoders itself.
         */
        final void initInputSurfaceAndDecoders() {
            try {
                if (extractor == null) initExtractor();
                if (inputSurface == null) initInputSurface();
                configureVideoDecoder();
                if (hasAudioTrack) configureAudioDecoder();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
            synchronized (inputSurfaceInitLock) {
                inputSurfaceInitialized = true;
                inputSurfaceInitLock.notifyAll();
            }
        }

        /**
         * Worker-task body that feeds extractor samples into both decoders in file order until
         * both inputs are ended or stitching finishes. Samples past the output end (not this
         * source's own length) are never fed. It always ends by stopping the decoders, releasing
         * the extractor and notifying decoding finished.
         */
        final void runDecodeLoop(RecorderHandler recorderHandler) {
            try {
                recorderHandler.post(SourceInitInputSurfaceAndDecodersRunnable.of(this));
                waitForInputSurfaceToInit();

                // A missing decoder for a present track fails the whole stitch instead of
                // producing a partial source.
                if (videoDecoder == null || (hasAudioTrack && audioDecoder == null)) {
                    error = ERROR_CANNOT_STITCH;
                    onSourceStitchingError(this);
                    notifyDecodingFinished();
                    return;
                }

                final long endMicros = outputDurationUs;

                // Used as TIMEOUT_USEC * 20, so each input-buffer dequeue waits up to 200 ms.
                final int TIMEOUT_USEC = 10000;

                ByteBuffer[] inputBuffers = null;
                ByteBuffer[] audioInputBuffers = null;

                boolean isExtractorEOS = false;
                boolean isVideoDecoderOutputEOS = false;
                boolean isVideoDecoderInputEOS = false;
                boolean isAudioDecoderOutputEOS = !hasAudioTrack;
                boolean isAudioDecoderInputEOS = !hasAudioTrack;
                boolean firstFrameDrawn = true;
                // The first video sample is always queued with presentation time 0 and the sync
                // flag, whatever its real time.
                boolean isFirstEncodeFrame = true;


                ByteBuffer videoInputBuffer = null;
                int videoInputBufferIndex = -1;
                ByteBuffer audioInputBuffer = null;
                int audioInputBufferIndex = -1;

                inputSurfaceTimestamp = -1L;
                int sampleTrackIndex = -1;
                long sampleTime;

                highestFrameNumRendered = -1;
                hasTexture = false;

                inputBuffers = videoDecoder.getInputBuffers();
                // The video output loop must be running before input is queued. The audio loop
                // below sets its running flag before its task starts, so the feeder's running
                // checks see true at once.
                startVideoReEncodeLoop();
                waitForVideoReEncodeToStart();

                if (hasAudioTrack) {
                    audioInputBuffers = audioDecoder.getInputBuffers();
                    startAudioReEncodeLoop();
                } else {
                    // With no audio track this source reports audio ready once. mergeAudio then
                    // keeps it ready each frame until the output end.
                    isAudioFrameReady = true;
                    onNewSourceAudioReady();
                }

                sampleTrackIndex = extractor.getSampleTrackIndex();
                sampleTime = extractor.getSampleTime();
                // A single extractor has both tracks selected, so samples come interleaved. The
                // inner loop feeds consecutive audio samples, or queues the audio end-of-stream
                // once the output end is reached, and each outer pass then handles at most one
                // video sample step.
                while ((!(isVideoDecoderInputEOS && isAudioDecoderInputEOS)) &&
                        !isStitchingFinished()) {

                    /* PASS AUDIO DATA INTO DECODER */
                    while (((!isExtractorEOS && sampleTrackIndex == inputAudioTrackIndex) || (isAudioDecoderOutputEOS && !isAudioDecoderInputEOS)) &&
                            !isStitchingFinished()) {
                        boolean audioSampleQueued = false;
                        // The audio output loop stopping early becomes a source error through the
                        // catch below.
                        if(!audioReEncodeRunning && !isAudioDecoderInputEOS && !isStitchingFinished()) throw new Exception("Audio re-encode loop has stopped running unexpectedly");

                        if (audioInputBuffer == null && !isAudioDecoderInputEOS) {
                            audioInputBufferIndex = audioDecoder.dequeueInputBuffer(TIMEOUT_USEC * 20);
                            if (audioInputBufferIndex >= 0) {
                                audioInputBuffer = audioInputBuffers[audioInputBufferIndex];
                            }
                        }

                        if (audioInputBuffer != null) {
                            if (!isAudioDecoderOutputEOS) {
                                // Audio samples past the output end are not read. The end flags
                                // set on advance then lead to queuing end-of-stream instead.
                                if ((firstFrameDrawn && sampleTime <= endMicros)) {
                                    final int sampleSize = extractor.readSampleData(audioInputBuffer, 0);
                                    if (sampleSize >= 0) {
                                        audioDecoder.queueInputBuffer(audioInputBufferIndex, 0, sampleSize, sampleTime, 0);
                                        audioInputBuffer = null;
                                        audioSampleQueued = true;
                                    }
                                }
                            } else {
                                if (!isAudioDecoderInputEOS) {
                                    audioDecoder.queueInputBuffer(audioInputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    audioInputBuffer = null;
                                    isAudioDecoderInputEOS = true;
                                }
                            }
                        }

                        // The extractor advances when the sample was queued, a buffer is held, or
                        // the input is already ended. A held buffer with nothing queued (sample
                        // past the end) therefore skips the sample, while a timed-out dequeue
                        // leaves the sample in place to retry on the next pass.
                        if (!isExtractorEOS && hasAudioTrack && sampleTrackIndex == inputAudioTrackIndex
                                && (audioSampleQueued || audioInputBuffer != null || isAudioDecoderInputEOS)) {
                            isExtractorEOS = !extractor.advance();
                            sampleTrackIndex = extractor.getSampleTrackIndex();
                            sampleTime = extractor.getSampleTime();
                            // The end flags are recomputed from the sample now under the
                            // extractor. A track is at its end when the file is exhausted or its
                            // next sample starts after endMicros.
                            isVideoDecoderOutputEOS = isExtractorEOS || (sampleTrackIndex == inputVideoTrackIndex && sampleTime > endMicros);
                            isAudioDecoderOutputEOS = isExtractorEOS || (sampleTrackIndex == inputAudioTrackIndex && sampleTime > endMicros);
                        }
                    }

                    /* PASS VIDEO DATA INTO CODEC */
                    if(!videoReEncodeRunning && !isVideoDecoderInputEOS && !isStitchingFinished()) throw new Exception("Video re-encode loop has stopped running unexpectedly");
                    // Video input uses the same buffer-holding and advance rules as audio, but
                    // only one step per outer pass.
                    boolean videoSampleQueued = false;

                    if (videoInputBuffer == null && !isVideoDecoderInputEOS) {
                        videoInputBufferIndex = videoDecoder.dequeueInputBuffer(TIMEOUT_USEC * 20);
                        if (videoInputBufferIndex >= 0) {
                            videoInputBuffer = inputBuffers[videoInputBufferIndex];
                        }
                    }

                    if (videoInputBuffer != null) {
                        if (!isVideoDecoderOutputEOS) {
                            if (sampleTrackIndex == inputVideoTrackIndex && sampleTime <= endMicros) {
                                final int sampleSize = extractor.readSampleData(videoInputBuffer, 0);
                                if (sampleSize >= 0) {
                                    // The decoder gets the sync flag for extractor key frames and
                                    // for the first sample.
                                    final boolean isSyncFrame = (extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 || isFirstEncodeFrame;
                                    videoDecoder.queueInputBuffer(videoInputBufferIndex, 0, sampleSize, isFirstEncodeFrame ? 0 : sampleTime, isSyncFrame ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0);
                                    if (isFirstEncodeFrame) isFirstEncodeFrame = false;
                                    videoInputBuffer = null;
                                    videoSampleQueued = true;
                                }
                            }
                        } else {
                            if (!isVideoDecoderInputEOS) {
                                videoDecoder.queueInputBuffer(videoInputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                videoInputBuffer = null;
                                isVideoDecoderInputEOS = true;
                            }
                        }
                    }

                    if (!isExtractorEOS && (videoSampleQueued || videoInputBuffer != null || isVideoDecoderInputEOS)) {
                        isExtractorEOS = !extractor.advance();
                        sampleTrackIndex = extractor.getSampleTrackIndex();
                        sampleTime = extractor.getSampleTime();
                        isVideoDecoderOutputEOS = isExtractorEOS || (sampleTrackIndex == inputVideoTrackIndex && sampleTime > endMicros);
                        // !hasAudioTrack keeps the audio end flag true for silent sources, so the
                        // outer loop's exit condition is still reached.
                        isAudioDecoderOutputEOS = !hasAudioTrack || isExtractorEOS || (sampleTrackIndex == inputAudioTrackIndex && sampleTime > endMicros);
                    }

                }

                // Decoding is not reported finished until both output loops have stopped using the
                // decoders released below.
                waitForVideoReEncodeToFinish();
                waitForAudioReEncodeToFinish();

            } catch (Throwable t) {
                Log.e(TAG, t.getMessage(), t);
                error = ERROR_CANNOT_STITCH;
                onSourceStitchingError(this);
            } finally {
                if (videoDecoder != null) {
                    try {
                        videoDecoder.stop();
                        videoDecoder.release();
                    } catch(Exception ignore) {}
                }
                if (audioDecoder != null) {
                    try {
                        audioDecoder.stop();
                        audioDecoder.release();
                    } catch(Exception ignore) {}
                }
                if (extractor != null) {
                    extractor.release();
                    extractor = null;
                    inputAudioFormat = null;
                    inputVideoFormat = null;
                }
            }

            // error is cleared even after a failure, because the failure has already reached the
            // stitcher through onSourceStitchingError.
            notifyDecodingFinished();
            error = ERROR_NONE;
        }

        /**
         * Runs on the recorder thread. A second start while decoding, or a start before
         * initialization, becomes a stitch error.
         */
        final void beginDecoding(RecorderHandler recorderHandler) {
            if (!isInitialized || isDecoding) {
                error = ERROR_INVALID_STATE;
                onSourceStitchingError(this);
                return;
            }

            isDecoding = true;
            Task.run(SourceDecodeLoopTask.of(this, recorderHandler));
        }

        private void startVideoReEncodeLoop() {
            Task.run(SourceVideoReEncodeLoopTask.of(this));
        }

        /**
         * Pairs decoded pictures with output frames. A picture renders only when its timestamp is
         * at or after the current frame start, the frame ends within the output, and either this
         * frame has not been drawn yet or the picture already belongs to a later frame. Example:
         * 60 fps input at 30 fps output draws the 0 µs picture for frame 0, then drops 16,667 µs
         * because it is earlier than frame 1's start of 33,333 µs.
         */
        final void runVideoReEncodeLoop() {
            synchronized(videoReEncodeLock) {
                // Only one loop per source. The running flag is raised under the lock so
                // waitForVideoReEncodeToStart wakes up.
                if(videoReEncodeRunning) return;
                videoReEncodeRunning = true;
                videoReEncodeLock.notifyAll();
            }

            try {
                final MediaCodec.BufferInfo videoDecoderOutputBufferInfo = new MediaCodec.BufferInfo();
                int videoDecoderOutputBufferIndex = -1;
                final int TIMEOUT_USEC = 10000;
                int numSamplesTimeout = 0;
                int numTimeoutTest = 200;
                boolean shouldRender;
                boolean isVideoDecoderOutputEOS = false;

                do {
                    if (!isDecoding || isStitchingFinished() || isVideoDecoderOutputEOS) break;

                    videoDecoderOutputBufferIndex = videoDecoder.dequeueOutputBuffer(videoDecoderOutputBufferInfo, TIMEOUT_USEC);
                    // Any result other than "try again later" resets the timeout count. After more
                    // than 200 consecutive 10 ms timeouts, about 2 s with no output, the loop
                    // ends.
                    if (videoDecoderOutputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER)
                        numSamplesTimeout = 0;
                    switch (videoDecoderOutputBufferIndex) {
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            break;
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            numSamplesTimeout++;
                            break;
                        default:
                            final long videoDecoderTimestamp = videoDecoderOutputBufferInfo.presentationTimeUs;
                            shouldRender = !isStitchingFinished() &&
                                    isDecoding &&
                                    videoDecoderOutputBufferInfo.size != 0 &&
                                    videoDecoderTimestamp >= currentVideoFrame.startUs &&
                                    currentVideoFrame.endUs <= outputDurationUs &&
                                    (currentVideoFrame.frameNum > highestFrameNumRendered || videoDecoderTimestamp >= currentVideoFrame.endUs);
                            if (shouldRender) {
                                // The picture belongs to a later frame. Example: 15 fps input at
                                // 30 fps output delivers 66,667 µs while frame 1 runs
                                // 33,333..66,666, so frame 1 is first drawn again with the
                                // previous picture and the new one is rendered for frame 2.
                                if (videoDecoderTimestamp >= currentVideoFrame.endUs) {
                                    // One microsecond before the frame start makes drawTexture's
                                    // timestamp test fail for this frame, so after the repeat it
                                    // clears readiness and wakes this loop instead of staying
                                    // ready.
                                    inputSurfaceTimestamp = currentVideoFrame.startUs - 1L;
                                    textureDrawn = false;
                                    if (!isReadyToDraw) {
                                        isReadyToDraw = true;
                                        onNewSourceReadyToDraw();
                                    }

                                    waitForDrawTexture();

                                    // Re-evaluated after waiting, because the clock may have moved
                                    // past the output end or stitching may have stopped meanwhile.
                                    shouldRender = !isStitchingFinished() && isDecoding && currentVideoFrame.endUs <= outputDurationUs;
                                }

                                if (shouldRender) {
                                    textureUpdated = false;
                                    inputSurfaceTimestamp = videoDecoderTimestamp;
                                }
                            }

                            // Rendering sends the picture through inputSurface to the
                            // SurfaceTexture, which triggers onFrameAvailable. Otherwise the
                            // buffer is just dropped.
                            videoDecoder.releaseOutputBuffer(videoDecoderOutputBufferIndex, shouldRender);
                            if (shouldRender) {

                                // Waits up to 500 ms for latchInputFrame. If no picture arrived
                                // while decoding continues, the decoder is treated as not
                                // rendering, and the loop stops through the catch below.
                                waitForTextureUpdate();

                                if (!textureUpdated && isDecoding && !isStitchingFinished()) {
                                    throw new RuntimeException("Selected video decoder is not rendering frames!   codec=" + videoDecoder.getName());
                                }

                                textureDrawn = false;
                                if (!isReadyToDraw) {
                                    isReadyToDraw = true;
                                    onNewSourceReadyToDraw();
                                }

                                waitForDrawTexture();
                            }
                            break;

                    }
                } while (((videoDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) && numSamplesTimeout <= numTimeoutTest);

            } catch(Throwable t) {
                Log.e(TAG, "Error in decode video loop.", t);
            }

            synchronized (videoReEncodeLock) {
                videoReEncodeRunning = false;
                videoReEncodeLock.notifyAll();
            }

            // If the loop stops before the output end, the source is marked ready so drawing
            // continues. drawTexture then treats the stopped loop as permission to keep showing
            // the last picture.
            if(inputSurfaceTimestamp < outputDurationUs) {
                if (!isReadyToDraw) {
                    isReadyToDraw = true;
                    onNewSourceReadyToDraw();
                }
            }
        }

        /**
         * The running flag is set here, before the task starts, so the feeder's check never sees
         * the audio loop as stopped in between. Earlier chunks are cleared and numbering restarts
         * at 0.
         */
        private void startAudioReEncodeLoop() {
            if(audioReEncodeRunning) return;
            audioReEncodeRunning = true;
            highestCompleteAudioFrame = -1;
            audioFrames.clear();

            Task.run(SourceAudioReEncodeLoopTask.of(this));
        }

        /**
         * Takes decoded PCM, passes it through DownSampler (input rate to output rate and channel
         * count), and accumulates it in two alternating partial buffers. The data is cut into
         * frameSizeBytes chunks numbered from 0, which line up with the output audio frames.
         */
        final void runAudioReEncodeLoop() {
            try {
                final DownSampler downSampler = new DownSampler(inputAudioSampleRate, sampleRate, channelCount);
                final ResampleBuffer resampleBuffer = ResampleBuffer.create(2, inputAudioChannelCount);
                // Each partial buffer holds 16384 bytes per input channel, 32768 for stereo. Limit
                // 0 marks them empty.
                final ByteBuffer partialBufferA = ByteBuffer.allocate(16384 * inputAudioChannelCount);
                final ByteBuffer partialBufferB = ByteBuffer.allocate(16384 * inputAudioChannelCount);
                ByteBuffer partialBuffer = partialBufferA;
                partialBufferA.limit(0);
                partialBufferB.limit(0);
                final MediaCodec.BufferInfo decoderOutputBufferInfo = new MediaCodec.BufferInfo();
                int audioDecoderOutputBufferIndex;
                ByteBuffer[] outputBuffers;
                final int TIMEOUT_USEC = 10000;
                int numSamplesTimeout = 0;
                int numTimeoutTest = 200;
                boolean isAudioDecoderOutputEOS = false;

                outputBuffers = audioDecoder.getOutputBuffers();
                do {
                    if (!isDecoding || isStitchingFinished() || isAudioDecoderOutputEOS) break;

                    audioDecoderOutputBufferIndex = audioDecoder.dequeueOutputBuffer(decoderOutputBufferInfo, TIMEOUT_USEC);
                    if (audioDecoderOutputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER)
                        numSamplesTimeout = 0;
                    switch (audioDecoderOutputBufferIndex) {
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            outputBuffers = audioDecoder.getOutputBuffers();
                            break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            break;
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            numSamplesTimeout++;
                            break;
                        default:
                            // Same monitor as mergeAndEncodeAudioFrame, so a merge cannot read or
                            // advance the frame while a chunk is being appended.
                            synchronized (currentAudioFrame) {
                                if (decoderOutputBufferInfo.size > 0) {
                                    // Decoded audio past the output end is discarded. This break
                                    // leaves the switch, not the loop.
                                    if (currentAudioFrame.startUs > outputDurationUs) {
                                        audioDecoder.releaseOutputBuffer(audioDecoderOutputBufferIndex, false);
                                        break;
                                    }

                                    final ByteBuffer decoderOutputBuffer = outputBuffers[audioDecoderOutputBufferIndex];
                                    decoderOutputBuffer.position(decoderOutputBufferInfo.offset);
                                    decoderOutputBuffer.limit(decoderOutputBufferInfo.offset + decoderOutputBufferInfo.size);
                                    resampleBuffer.setInputBuffer(decoderOutputBuffer);
                                    downSampler.resample(resampleBuffer);
                                    // Restores the limit so the codec-owned buffer is whole again
                                    // when reused.
                                    decoderOutputBuffer.limit(decoderOutputBuffer.capacity());
                                    final ByteBuffer downSampledAudio = resampleBuffer.getOutputBuffer();
                                    audioDecoder.releaseOutputBuffer(audioDecoderOutputBufferIndex, false);

                                    // Drains any whole chunks left in the current buffer before
                                    // combining. Example: with 4096-byte frames, 1000 leftover
                                    // bytes plus 8192 new bytes give 9192, which yields two chunks
                                    // below and leaves 1000.
                                    while (partialBuffer.remaining() >= currentAudioFrame.frameSizeBytes) {
                                        final byte[] buffer = getAudioFrameBuffer();
                                        partialBuffer.get(buffer, 0, currentAudioFrame.frameSizeBytes);
                                        audioFrames.put(++highestCompleteAudioFrame, buffer);
                                    }

                                    // Copies the leftover bytes and then the new audio into the
                                    // other buffer, so data stays contiguous without compacting in
                                    // place. The rewind sets the read position back to the start.
                                    final ByteBuffer nextPartialBuffer = (partialBuffer == partialBufferA) ? partialBufferB : partialBufferA;
                                    nextPartialBuffer.rewind();
                                    nextPartialBuffer.limit(partialBuffer.remaining() + downSampledAudio.remaining());
                                    nextPartialBuffer.put(partialBuffer.array(), partialBuffer.position(), partialBuffer.remaining());
                                    nextPartialBuffer.put(downSampledAudio.array(), downSampledAudio.position(), downSampledAudio.remaining());
                                    nextPartialBuffer.rewind();
                                    partialBuffer = nextPartialBuffer;

                                    while (partialBuffer.remaining() >= currentAudioFrame.frameSizeBytes) {
                                        final byte[] buffer = getAudioFrameBuffer();
                                        partialBuffer.get(buffer, 0, currentAudioFrame.frameSizeBytes);
                                        audioFrames.put(++highestCompleteAudioFrame, buffer);
                                    }

                                    // The source is ready once a chunk exists for the frame being
                                    // merged next.
                                    if (highestCompleteAudioFrame >= currentAudioFrame.frameNum && !isAudioFrameReady) {
                                        isAudioFrameReady = true;
                                        onNewSourceAudioReady();
                                    }

                                }
                                break;
                            } // ENDSYNCHRONIZED
                    }

                } while (((decoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) && numSamplesTimeout <= numTimeoutTest);

            } catch(Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }

            synchronized (audioReEncodeLock) {
                audioReEncodeRunning = false;
                audioReEncodeLock.notifyAll();
            }
            // When the loop ends early, the source still reports ready so the other sources'
            // merges are not blocked. mergeAudio then contributes nothing for the missing frames.
            synchronized (currentAudioFrame) {
                if (!isAudioFrameReady && currentAudioFrame.startUs <= outputDurationUs) {

                    isAudioFrameReady = true;
                    onNewSourceAudioReady();

                }
            }
        }

        private byte[] zeroFilledBuffer;

        private byte[] getAudioFrameBuffer() {
            return getAudioFrameBuffer(false);
        }

        /**
         * Reuses the first pooled array at least one frame long, otherwise allocates one. With
         * zeroFilled, the first frameSizeBytes are copied from an all-zero array.
         */
        private byte[] getAudioFrameBuffer(boolean zeroFilled) {
            synchronized(audioFramePool) {
                byte[] buffer = null;

                if(zeroFilled && (zeroFilledBuffer == null || zeroFilledBuffer.length < currentAudioFrame.frameSizeBytes)) {
                    zeroFilledBuffer = new byte[currentAudioFrame.frameSizeBytes];
                }

                int bufferIdx = -1;
                for(int idx = 0; idx < audioFramePool.size(); idx++) {
                    buffer = audioFramePool.get(idx);
                    if(buffer.length >= currentAudioFrame.frameSizeBytes) {
                        bufferIdx = idx;
                        break;
                    }
                }
                if(bufferIdx >= 0) {
                    audioFramePool.remove(bufferIdx);
                } else {
                    buffer = new byte[currentAudioFrame.frameSizeBytes];
                }

                if(zeroFilled) {
                    System.arraycopy(zeroFilledBuffer, 0, buffer, 0, currentAudioFrame.frameSizeBytes);
                }
                return buffer;
            }
        }

        /**
         * The pool keeps at most 10 arrays, and the oldest are dropped first.
         */
        private void releaseAudioFrameBuffer(byte[] buffer) {
            if(buffer == null) return;
            synchronized(audioFramePool) {
                audioFramePool.add(buffer);
                while (audioFramePool.size() > 10) audioFramePool.remove(0);
            }
        }

        private void shutdownSource() {
            shutdownSource(recorderHandler);
        }

        /**
         * Cancels the whole stitch, not just this source, then waits for the decode loop to end
         * before releasing. The final wait is bounded by the one-second timeout in
         * waitForShutdownToFinish.
         */
        private void shutdownSource(Handler handler) {
            isSourceShuttingDown = true;
            cancelStitching();
            waitForDecodingToFinish();
            ThreadUtil.postOnHandler(handler, SourceReleaseResourcesRunnable.of(this));
            waitForShutdownToFinish();
        }

        /**
         * The shutdown flag is lowered part way through, so the waiting thread can continue while
         * the sprite textures are still being released.
         */
        final void releaseSourceResources() {
            if(extractor != null) {
                extractor.release();
                extractor = null;
                inputAudioFormat = null;
                inputVideoFormat = null;
            }
            if(inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }
            if(inputSurfaceTexture != null) {
                inputSurfaceTexture.release();
                inputSurfaceTexture = null;
            }
            inputSurfaceInitialized = false;

            synchronized(sourceShutdownLock) {
                isSourceShuttingDown = false;
                sourceShutdownLock.notifyAll();
            }

            hasTexture = false;
            if(spriteTexture != null) spriteTexture.release();
            spriteTexture = null;
            for(SpriteTexture annotationSprite : annotationSprites) annotationSprite.release();
            annotationSprites.clear();
            inputTextureId = -1;
        }

        /**
         * Selects the first audio and the first video track. Known AAC- and AVC-like MIME strings
         * are rewritten to the standard MIME types in the format passed to configure, but decoders
         * are still looked up by the original string. The input frame rate is fixed at 30.
         */
        private void initExtractor() throws IOException {
            extractor = new MediaExtractor();
            extractor.setDataSource(videoPath);
            final int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                final MediaFormat format = extractor.getTrackFormat(i);
                final String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.contains("audio") && inputAudioFormat == null) {
                    hasAudioTrack = true;
                    inputAudioFormat = format;
                    inputAudioChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    inputAudioSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    if (mime.contains("mpeg")) inputAudioFormat.setString(MediaFormat.KEY_MIME, "audio/mpeg");
                    isAudioAac = mime.contains("mp4a") || mime.contains("aac") || mime.contains("mp4");
                    if(isAudioAac) inputAudioFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
                    audioDecodersAvailable = getDecodersAvailable(mime, false);
                    inputAudioTrackIndex = i;
                    extractor.selectTrack(i);
                } else if(mime.contains("video") && inputVideoFormat == null) {
                    inputVideoFormat = format;
                    inputFrameRate = 30;
                    isVideoAvc = mime.contains("avc") || mime.contains("h264") || mime.contains("x264");
                    if(isVideoAvc) inputVideoFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
                    videoDecodersAvailable = getDecodersAvailable(mime, false);
                    inputVideoTrackIndex = i;
                    extractor.selectTrack(i);
                }
            }
        }

        /**
         * Lists decoders, never encoders, that support the MIME type (compared ignoring case).
         * Names starting "OMX.google" form the google group, names starting "OMX.SEC." form the
         * software group, and all others count as hardware. The preferred group comes first and
         * the rest follow in the fixed orders below.
         */
        private List<String> getDecodersAvailable(String mime, boolean hardwareDecodersOnly) {
            final int numCodecs = MediaCodecList.getCodecCount();
            final List<String> googleDecoders = new ArrayList<>();
            final List<String> hwDecoders = new ArrayList<>();
            final List<String> swDecoders = new ArrayList<>();
            for(int i = 0; i < numCodecs; i++) {
                final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (codecInfo.isEncoder()) continue;
                final boolean isGoogleCodec = codecInfo.getName().startsWith("OMX.google");
                final boolean isHwCodec = !isGoogleCodec && !codecInfo.getName().startsWith("OMX.SEC.");
                if (!isHwCodec && hardwareDecodersOnly) continue;
                for (String type : codecInfo.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mime)) {
                        if(isHwCodec) {
                            hwDecoders.add(codecInfo.getName());
                        } else if (isGoogleCodec) {
                            googleDecoders.add(codecInfo.getName());
                        } else {
                            swDecoders.add(codecInfo.getName());
                        }
                    }
                }
            }
            List<String> availableDecoders;
            // Each branch reuses the preferred list and appends the other groups in place, so the
            // returned list holds all matches.
            if(preferredCodecType == CODEC_TYPE_HARDWARE) {
                availableDecoders = hwDecoders;
                availableDecoders.addAll(googleDecoders);
                availableDecoders.addAll(swDecoders);
            } else if(preferredCodecType == CODEC_TYPE_SOFTWARE) {
                availableDecoders = swDecoders;
                availableDecoders.addAll(googleDecoders);
                availableDecoders.addAll(hwDecoders);
            } else {
                availableDecoders = googleDecoders;
                availableDecoders.addAll(hwDecoders);
                availableDecoders.addAll(swDecoders);
            }
            return availableDecoders;
        }

        /**
         * Requires the EGL context on this thread. For a video source the GL texture is wrapped in
         * a SurfaceTexture and Surface that the video decoder renders into, with this source as
         * the frame listener.
         */
        private void initInputSurface() {
            outputSurface.makeCurrent();
            setupTexture();
            if(type == SOURCE_TYPE_VIDEO) {
                inputSurfaceTexture = new SurfaceTexture(inputTextureId);
                inputSurfaceTexture.setOnFrameAvailableListener(this);
                inputSurface = new Surface(inputSurfaceTexture);
            }
        }

        /**
         * Tries decoders in list order and keeps the first that configures and starts. If all
         * fail, videoDecoder stays null and runDecodeLoop reports a stitch error.
         */
        private void configureVideoDecoder() {
            for(String decoderName : videoDecodersAvailable) {
                try {
                    videoDecoder = MediaCodec.createByCodecName(decoderName);
                    videoDecoder.configure(inputVideoFormat, inputSurface, null, 0);
                    videoDecoder.start();
                    break;
                } catch(Exception t) {
                    if (videoDecoder != null) videoDecoder.release();
                    videoDecoder = null;
                    Log.e(TAG, t.getMessage(), t);
                }
            }
        }

        /**
         * No output surface, so decoded audio arrives as PCM in output buffers for
         * runAudioReEncodeLoop.
         */
        private void configureAudioDecoder() {
            for(String decoderName : audioDecodersAvailable) {
                try {
                    audioDecoder = MediaCodec.createByCodecName(decoderName);
                    audioDecoder.configure(inputAudioFormat, null, null, 0);
                    audioDecoder.start();
                    break;
                } catch(Exception e) {
                    if (audioDecoder != null) audioDecoder.release();
                    audioDecoder = null;
                    Log.e(TAG, "Audio decoder error: " + decoderName, e);
                }
            }
        }

        private void waitForDecodingToFinish() {
            synchronized (decodingLock) {
                while(isDecoding) {
                    try {
                        decodingLock.wait();
                    } catch(Exception ignore) { }
                }
            }
        }

        private void notifyDecodingFinished() {
            synchronized (decodingLock) {
                isDecoding = false;
                decodingLock.notifyAll();
            }
        }

        private void waitForInputSurfaceToInit() {
            synchronized (inputSurfaceInitLock) {
                while(!inputSurfaceInitialized) {
                    try {
                        inputSurfaceInitLock.wait();
                    } catch(Exception ignore) { }
                }
            }
        }

        /**
         * Returns after one wait of up to 500 ms or on notification. An interrupt goes back to the
         * flag check instead of returning.
         */
        private void waitForTextureUpdate() {
            synchronized(textureUpdateLock) {
                // waits a single time slice unless interrupted
                while(!textureUpdated) {
                    try {
                        textureUpdateLock.wait(500);
                    } catch(Exception ignore) {
                        continue;
                    }
                    break;
                }
            }
        }

        private void waitForDrawTexture() {
            synchronized(drawTextureLock) {
                // waits a single time slice unless interrupted
                while(!textureDrawn) {
                    try {
                        drawTextureLock.wait(500);
                    } catch(Exception ignore) {
                        continue;
                    }
                    break;
                }
            }
        }

        private void notifyTextureDrawn() {
            synchronized(drawTextureLock) {
                textureDrawn = true;
                drawTextureLock.notifyAll();
            }
        }

        private void waitForVideoReEncodeToStart() {
            synchronized (videoReEncodeLock) {
                while(!videoReEncodeRunning) {
                    try {
                        videoReEncodeLock.wait();
                    } catch (Exception ignore) { }
                }
            }
        }

        private void waitForVideoReEncodeToFinish() {
            synchronized (videoReEncodeLock) {
                while(videoReEncodeRunning) {
                    try {
                        videoReEncodeLock.wait();
                    } catch(Exception ignore) { }
                }
            }
        }

        private void waitForAudioReEncodeToFinish() {
            synchronized (audioReEncodeLock) {
                while(audioReEncodeRunning) {
                    try {
                        audioReEncodeLock.wait();
                    } catch(Exception ignore) { }
                }
            }
        }

        /**
         * As with the stitcher's version, the flag is cleared after at most one one-second wait,
         * whether or not the release ran.
         */
        private void waitForShutdownToFinish() {
            synchronized (sourceShutdownLock) {
                while(isSourceShuttingDown) {
                    try {
                        sourceShutdownLock.wait(1000);
                    } catch(Exception ignore) { }
                    isSourceShuttingDown = false;
                }
            }
        }

        /**
         * The callback may arrive on any thread, so the latch is posted to the recorder thread,
         * where the texture's GL context is current.
         */
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            inputFrameAvailable(surfaceTexture);
        }

        private void inputFrameAvailable(SurfaceTexture texture) {
            ThreadUtil.postOnHandler(recorderHandler, SourceLatchInputFrameRunnable.of(this));
        }

        /**
         * updateTexImage must run with the output context current, because the external texture
         * belongs to it.
         */
        final void latchInputFrame() {
            outputSurface.makeCurrent();
            inputSurfaceTexture.updateTexImage();
            hasTexture = true;
            synchronized (textureUpdateLock) {
                textureUpdated = true;
                textureUpdateLock.notifyAll();
            }
        }

        /**
         * Called for every source from drawFrame on the recorder thread. It draws the current
         * picture and annotations, then decides readiness for the next frame. A draw failure
         * becomes a stitch error, but readiness is still updated.
         */
        public void drawTexture() {
            try {
                if (hasTexture) spriteTexture.draw();
                for (SpriteTexture annotationSprite : annotationSprites) annotationSprite.draw();
            } catch(Throwable t) {
                Log.e(TAG, "Could not draw texture.", t);
                error = ERROR_UNEXPECTED;
                onSourceStitchingError(this);
            }

            highestFrameNumRendered = currentVideoFrame.frameNum;

            // The source stays ready without a new picture while the frame ends within the output
            // and either the frame runs past this source's own length, its video loop has stopped,
            // or its picture starts no earlier than this frame. Example: a 3000 ms source in a
            // 6000 ms output at 30 fps keeps showing its last picture from frame 90 on, since that
            // frame ends at 3,033,333 µs.
            if ((currentVideoFrame.endUs <= outputDurationUs) &&
                    (currentVideoFrame.endUs > durationUs ||
                    !videoReEncodeRunning ||
                    inputSurfaceTimestamp >= currentVideoFrame.startUs)) {
                isReadyToDraw = true;
                onNewSourceReadyToDraw();
            } else {
                // Otherwise the source needs a new decoded picture, so the video loop waiting in
                // waitForDrawTexture is woken.
                isReadyToDraw = false;
                notifyTextureDrawn();
            }
        }

        /**
         * Adds this source's chunk for the current audio frame into the shared mix, sample by
         * sample as native-order 16-bit values, then removes the chunk and returns it to the pool.
         * A missing or short chunk adds nothing and is only logged.
         */
        private void mergeAudio(byte[] buffer, int sourceIndex) {
            if(hasAudioTrack && highestCompleteAudioFrame >= currentAudioFrame.frameNum) {
                final byte[] audioFrameBuffer = audioFrames.get(currentAudioFrame.frameNum);
                if(!(audioFrameBuffer == null ||
                        audioFrameBuffer.length < currentAudioFrame.frameSizeBytes ||
                        buffer.length < currentAudioFrame.frameSizeBytes)) {
                    final ShortBuffer bufferShorts = ByteBuffer.wrap(buffer, 0, currentAudioFrame.frameSizeBytes).order(ByteOrder.nativeOrder()).asShortBuffer();
                    final ShortBuffer frameShorts = ByteBuffer.wrap(audioFrameBuffer, 0, currentAudioFrame.frameSizeBytes).order(ByteOrder.nativeOrder()).asShortBuffer();
                    int bufferShortPos;
                    int framePos;
                    for(int i = 0; i < currentAudioFrame.frameSizeShorts; i++) {
                        // Logarithmic mode scales every source by the same fixed factor set at
                        // initialization.
                        if (audioLevelingMode == AUDIO_LEVELING_LOGARITHMIC) {
                            framePos = Math.round(frameShorts.get(i) * audioLevelLogFactor);
                            bufferShortPos = bufferShorts.get(i);
                        } else if(audioLevelingMode == AUDIO_LEVELING_DYNAMIC) {
                            // Dynamic mode shrinks the shared factor whenever a sum reaches the
                            // positive limit, and the factor never grows back. Example: 20000 +
                            // 20000 = 40000 gives 0.9 × 32767/40000 ≈ 0.737, so both become about
                            // 14746 and later frames of every source are scaled by 0.737.
                            framePos = Math.round(frameShorts.get(i) * audioLevelDynamicFactor);
                            bufferShortPos = bufferShorts.get(i);
                            final int sum = (framePos + bufferShortPos);
                            if(sum >= Short.MAX_VALUE) {
                                final float adjustmentFactor = (((float)Short.MAX_VALUE / (float)sum) * 0.9f);
                                framePos = Math.round(framePos * adjustmentFactor);
                                bufferShortPos = Math.round(bufferShortPos * adjustmentFactor);
                                audioLevelDynamicFactor = audioLevelDynamicFactor * adjustmentFactor;
                                Log.d(TAG, "Dynamic audio leveling adjusted: " + audioLevelDynamicFactor);
                            }
                        } else {
                            framePos = frameShorts.get(i);
                            bufferShortPos = bufferShorts.get(i);
                        }
                        // The running sum is kept within Short.MIN_VALUE..Short.MAX_VALUE.
                        bufferShorts.put(i, (short) Math.max(Math.min((framePos + bufferShortPos), Short.MAX_VALUE), Short.MIN_VALUE));
                    }
                    // The chunk is consumed only after mixing, so it is counted once.
                    audioFrames.remove(currentAudioFrame.frameNum);
                    releaseAudioFrameBuffer(audioFrameBuffer);
                } else {
                    Log.e(TAG, "Audio buffer is missing!");
                }
            }

            // The source is ready for the next merge if the output has not ended and either it has
            // no audio, its audio loop has stopped, or the next chunk is already decoded. The
            // comparison is strictly greater because the clock is about to advance past the
            // current frame.
            if(currentAudioFrame.startUs <= outputDurationUs && (!hasAudioTrack || !audioReEncodeRunning || highestCompleteAudioFrame > currentAudioFrame.frameNum)) {
                isAudioFrameReady = true;
                onNewSourceAudioReady();
            } else {
                isAudioFrameReady = false;
            }
        }
    }

    // Output video frame n covers [n·1e6/fps, (n+1)·1e6/fps) in whole microseconds. Example: at 30
    // fps, frame 1 runs from 33,333 to 66,666.
    private static class VideoFrameInfo {
        private final int frameRateFps;
        private int frameNum;
        private long startUs;
        private long endUs;

        VideoFrameInfo(int frameRateFps) {
            this.frameRateFps = frameRateFps;
            calculateStartEnd();
        }

        /**
         * The start and end are recomputed from the frame number each time, so rounding never
         * accumulates.
         */
        void calculateStartEnd() {
            startUs = (1000000L * frameNum) / frameRateFps;
            endUs = (1000000L * ((long) (frameNum + 1))) / frameRateFps;
        }

        public void advance() {
            frameNum++;
            calculateStartEnd();
        }

        public int getFrameRateFps() {
            return frameRateFps;
        }

        public int getFrameNum() {
            return frameNum;
        }

        /**
         * Jumps the clock to any frame and keeps the start and end consistent with it.
         */
        public void setFrameNum(int frameNum) {
            this.frameNum = frameNum;
            calculateStartEnd();
        }

        public long getStartUs() {
            return startUs;
        }

        public long getEndUs() {
            return endUs;
        }
    }

    // Output audio frame n covers samples [n·size, (n+1)·size) of 16-bit interleaved PCM. Example:
    // 48000 Hz stereo with 1024 samples gives 4096 bytes and 2048 shorts per frame, and frame 1
    // runs from 21,333 to 42,666 µs.
    private static class AudioFrameInfo {
        private final int sampleRate;
        private int frameNum;
        private final int channelCount;
        private final int frameSizeSamples;
        private final int sampleSizeBytes;
        private final int frameSizeBytes;
        private final int frameSizeShorts;
        private int startSampleNo;
        private int endSampleNo;
        private int startBytePos;
        private int endBytePos;
        private long startUs;
        private long endUs;

        AudioFrameInfo(int sampleRate, int channelCount, int frameSizeSamples) {
            this.sampleRate = sampleRate;
            this.channelCount = channelCount;
            this.frameSizeSamples = frameSizeSamples;
            // Two bytes per sample per channel, so one mono sample is 2 bytes and one stereo
            // sample is 4.
            sampleSizeBytes = channelCount * 2;
            frameSizeBytes = sampleSizeBytes * frameSizeSamples;
            frameSizeShorts = frameSizeBytes / 2;
            calculateStartEnd();
        }

        /**
         * Sample and byte positions are ints, while the times are computed in long arithmetic and
         * truncated to whole microseconds.
         */
        void calculateStartEnd() {
            startSampleNo = frameNum * frameSizeSamples;
            endSampleNo = (frameNum + 1) * frameSizeSamples;
            startBytePos = startSampleNo * sampleSizeBytes;
            endBytePos = endSampleNo * sampleSizeBytes;
            startUs = (1000000L * ((long) startSampleNo)) / (long) sampleRate;
            endUs = (1000000L * ((long) endSampleNo)) / (long) sampleRate;
        }

        public void advance() {
            frameNum++;
            calculateStartEnd();
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public int getFrameNum() {
            return frameNum;
        }

        /**
         * Moves the audio clock directly to a frame and recomputes every derived position and
         * time.
         */
        public void setFrameNum(int frameNum) {
            this.frameNum = frameNum;
            calculateStartEnd();
        }

        public long getStartUs() {
            return startUs;
        }

        public long getEndUs() {
            return endUs;
        }

        public int getChannelCount() {
            return channelCount;
        }

        public int getFrameSizeSamples() {
            return frameSizeSamples;
        }

        public int getSampleSizeBytes() {
            return sampleSizeBytes;
        }

        public int getFrameSizeBytes() {
            return frameSizeBytes;
        }

        public int getFrameSizeShorts() {
            return frameSizeShorts;
        }

        public int getStartSampleNo() {
            return startSampleNo;
        }

        public int getEndSampleNo() {
            return endSampleNo;
        }

        public int getStartBytePos() {
            return startBytePos;
        }

        public int getEndBytePos() {
            return endBytePos;
        }
    }
}
