package view;

import android.content.Context;
import android.databinding.BindingAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import binding.PropertyToSource;

import com.android.grafika.gles.EglCore;
import com.android.grafika.gles.FullFrameRect;
import com.android.grafika.gles.Texture2dProgram;
import com.android.grafika.gles.WindowSurface;

import event.Event;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import recording.RecorderHandler;
import recording.RecorderReceiver;
import recording.RecordingEncoder;

import threading.Async;
import threading.Task;
import threading.TaskCompletionSource;

import util.AudioRecordUtil;
import util.CameraUtil;
import util.ThreadUtil;

/**
 * Camera preview that records video (with microphone audio) and takes pictures.
 * <p>
 * The camera, GL and encoder work runs on a camera thread: the camera draws into a GL texture,
 * which is drawn into the preview (a TextureView child) and, while recording, into the
 * {@link RecordingEncoder}'s input surface. When GL cannot be set up the camera draws straight into
 * the preview, and recording is not possible. Recorder requests (REQUEST_*) are queued and handled
 * one at a time on a request thread, which may wait for a recording start or a picture to finish.
 * <p>
 * Progress is published through the STATUS_* bit flags (delivered on the main thread), the
 * recorded time in ms, the picture taken, and the camera's functionality
 * ({@link CameraUtil#getFunctionality}). Failures do not throw: they show as
 * {@link #STATUS_CAMERA_ERRORED} (no camera could be opened or started) or
 * {@link #STATUS_RECORDING_FAILED} (a recording could not start), and a failed picture arrives as
 * null.
 */
public class CameraRecorderView extends FrameLayout implements TextureView.SurfaceTextureListener,
        SurfaceTexture.OnFrameAvailableListener, Camera.PictureCallback, RecorderReceiver {

    public static final int STATUS_NONE = 0;
    /**
     * The camera is being opened or configured; requests should wait.
     */
    public static final int STATUS_INITIALIZING = 0x1;
    /**
     * A camera is open and configured.
     */
    public static final int STATUS_READY = 0x2;
    public static final int STATUS_PREVIEWING = 0x4;
    public static final int STATUS_CAMERA_ERRORED = 0x8;
    public static final int STATUS_RECORDING_STARTED = 0x10;
    public static final int STATUS_RECORDING_PAUSED = 0x20;
    public static final int STATUS_TAKING_PICTURE = 0x40;
    /**
     * The last recording was finished and its file saved.
     */
    public static final int STATUS_RECORDING_FINISHED = 0x80;
    /**
     * Recorder requests are queued or being handled.
     */
    public static final int STATUS_PROCESSING_REQUEST = 0x200;
    public static final int STATUS_RECORDING_FAILED = 0x800;

    public static final int REQUEST_NONE = 0;
    /**
     * Starts a recording that stays paused until resumed.
     */
    public static final int REQUEST_START_RECORDING = 1;
    public static final int REQUEST_STOP_RECORDING = 2;
    /**
     * Stops the recording and deletes its file.
     */
    public static final int REQUEST_CANCEL_RECORDING = 3;
    public static final int REQUEST_PAUSE_RECORDING = 4;
    /**
     * Resumes a paused recording, or starts one when none is running.
     */
    public static final int REQUEST_RESUME_RECORDING = 5;
    public static final int REQUEST_TAKE_PICTURE = 6;
    /**
     * Cancels any recording and releases the camera until {@link #REQUEST_START_UP}.
     */
    public static final int REQUEST_SHUT_DOWN = 7;
    public static final int REQUEST_START_UP = 8;
    /**
     * Applies the facing direction, mode, flash and torch settings.
     */
    public static final int REQUEST_APPLY_CAMERA_SETTINGS = 9;

    private static final String TAG = "CameraRecorderView";
    private static final int MSG_STATUS_CHANGED = 1;
    private static final int MAX_PREVIEW_WIDTH = 1280;
    private static final int MAX_PREVIEW_HEIGHT = 720;
    private static final int VIDEO_BIT_RATE = 2000000;
    private static final int VIDEO_FRAME_RATE = 30;
    private static final int AUDIO_BIT_RATE = 64000;
    private static final int AUDIO_BUFFER_SIZE = 4096;
    /**
     * Recorded time is published in steps of this many ms, and whenever recording pauses.
     */
    private static final int RECORDED_TIME_STEP_MS = 100;
    private static final long START_TIMEOUT_MS = 5000;
    private static final long PICTURE_TIMEOUT_MS = 5000;
    private static final long SYNC_TIMEOUT_MS = 2000;

    public StatusChangedEvent statusChangedEventHandler = new StatusChangedEvent();
    public RecordedTimeMsChangedEvent recordedTimeMsChangedEventHandler = new RecordedTimeMsChangedEvent();
    public PictureTakenEvent pictureTakenEventHandler = new PictureTakenEvent();
    public FunctionalityChangedEvent functionalityChangedEventHandler = new FunctionalityChangedEvent();

    /**
     * Delivers every status change, in order, on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            statusChangedEventHandler.trigger(CameraRecorderView.this, message.arg1);
            return true;
        }
    });
    private HandlerThread cameraThread;
    private RecorderHandler cameraHandler;
    private HandlerThread requestThread;
    private Handler requestHandler;

    private final Object statusLock = new Object();
    private volatile int status;
    private final ConcurrentLinkedQueue<Integer> pendingRequests = new ConcurrentLinkedQueue<>();
    private volatile boolean shutDown;
    private volatile boolean stopRequested;

    // Settings, set from bindings and applied on the camera thread.
    private volatile String outputFilename;
    private volatile int mode = CameraUtil.MODE_VIDEO;
    private volatile int facingDirection = CameraUtil.FACING_DIRECTION_BACK;
    private volatile boolean pictureFlashEnabled;
    private volatile boolean videoTorchEnabled;

    // Camera state, owned by the camera thread.
    private final Object cameraLock = new Object();
    private volatile Camera camera;
    private int cameraFacing = -1;
    private int pictureRotation;
    /**
     * The preview size as shown, after the display rotation: portrait on a portrait screen.
     */
    private volatile int previewWidth;
    private volatile int previewHeight;
    private boolean previewing;
    private SurfaceTexture previewTarget;
    private volatile boolean previewRequested = true;

    // GL state, owned by the camera thread.
    private EglCore eglCore;
    private WindowSurface displaySurface;
    private WindowSurface encoderSurface;
    private FullFrameRect fullFrame;
    private int textureId;
    private SurfaceTexture cameraTexture;
    private boolean glFailed;
    private final float[] textureTransform = new float[16];

    // The preview view, owned by the main thread.
    private TextureView previewView;
    private volatile SurfaceTexture displaySurfaceTexture;

    // Recording state.
    private final Object recordingLock = new Object();
    private volatile RecordingEncoder encoder;
    private AudioThread audioThread;
    private int videoWidth;
    private int videoHeight;
    private volatile boolean recordingRequested;
    private volatile boolean recording;
    private volatile boolean recordingPaused;
    private volatile boolean recordingCancelled;
    /**
     * A stop that came while the recording was still starting; it is carried out once started.
     */
    private volatile boolean stopPending;
    private volatile boolean startPaused;
    private volatile TaskCompletionSource<Boolean> recordingStartTcs;
    private long segmentStartNs;
    private int recordedTimeBaseMs;
    private volatile int recordedTimeMs;

    // Picture state.
    private volatile TaskCompletionSource<Bitmap> pictureTcs;

    public CameraRecorderView(Context context) {
        this(context, null);
    }

    public CameraRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            cameraThread = new HandlerThread("CameraRecorderThread");
            cameraThread.start();
            cameraHandler = new RecorderHandler(this, cameraThread.getLooper());
            requestThread = new HandlerThread("CameraRecorderRequestThread");
            requestThread.start();
            requestHandler = new Handler(requestThread.getLooper());
        }
        addPreview();
    }

    // <editor-fold desc="Binding adapters">
    @BindingAdapter("statusToSource")
    public static void setStatusToSource(CameraRecorderView view, PropertyToSource<Integer> property) {
        if (property != null) {
            view.statusChangedEventHandler.addInstance(view, CameraStatusToSourceTarget.of(property));
        }
    }

    static void passStatusToSource(PropertyToSource property, CameraRecorderView sender, Integer status) {
        property.fromTarget(status);
    }

    @BindingAdapter("recordedTimeMsToSource")
    public static void setRecordedTimeMsToSource(CameraRecorderView view, PropertyToSource<Integer> property) {
        if (property != null) {
            view.recordedTimeMsChangedEventHandler.addInstance(view, CameraRecordedTimeMsToSourceTarget.of(property));
        }
    }

    static void passRecordedTimeMsToSource(PropertyToSource property, CameraRecorderView sender, Integer recordedTimeMs) {
        property.fromTarget(recordedTimeMs);
    }

    @BindingAdapter("pictureTakenToSource")
    public static void setPictureTakenToSource(CameraRecorderView view, PropertyToSource<Bitmap> property) {
        if (property != null) {
            view.pictureTakenEventHandler.addInstance(view, CameraPictureTakenToSourceTarget.of(property));
        }
    }

    static void passPictureTakenToSource(PropertyToSource property, CameraRecorderView sender, Bitmap picture) {
        property.fromTarget(picture);
    }

    @BindingAdapter("functionalityToSource")
    public static void setFunctionalityToSource(CameraRecorderView view, PropertyToSource<Integer> property) {
        if (property != null) {
            view.functionalityChangedEventHandler.addInstance(view, CameraFunctionalityToSourceTarget.of(property));
        }
    }

    static void passFunctionalityToSource(PropertyToSource property, CameraRecorderView sender, Integer functionality) {
        property.fromTarget(functionality);
    }
    // </editor-fold>

    // <editor-fold desc="Settings">
    public void setOutputFilename(String outputFilename) {
        this.outputFilename = outputFilename;
    }

    /**
     * {@link CameraUtil#MODE_VIDEO} or {@link CameraUtil#MODE_PICTURE}; decides between torch and
     * flash when the camera settings are applied.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Applied with the other camera settings, at start-up or on REQUEST_APPLY_CAMERA_SETTINGS.
     */
    public void setFacingDirection(int facingDirection) {
        this.facingDirection = facingDirection;
    }

    public void setPictureFlashEnabled(boolean pictureFlashEnabled) {
        this.pictureFlashEnabled = pictureFlashEnabled;
    }

    public void setVideoTorchEnabled(boolean videoTorchEnabled) {
        this.videoTorchEnabled = videoTorchEnabled;
    }
    // </editor-fold>

    public int getStatus() {
        return status;
    }

    private void updateStatus(int set, int clear) {
        synchronized (statusLock) {
            int newStatus = (status | set) & ~clear;
            if (newStatus != status) {
                status = newStatus;
                mainHandler.sendMessage(mainHandler.obtainMessage(MSG_STATUS_CHANGED, newStatus, 0));
            }
        }
    }

    // <editor-fold desc="Requests">
    /**
     * Queues a REQUEST_* code; REQUEST_NONE (which bindings set to re-arm a request) is ignored.
     * {@link #STATUS_PROCESSING_REQUEST} is set until the queue has been worked off.
     */
    public void setRecorderRequest(int recorderRequest) {
        if (recorderRequest != REQUEST_NONE && !shutDown && requestHandler != null) {
            synchronized (pendingRequests) {
                pendingRequests.add(recorderRequest);
                updateStatus(STATUS_PROCESSING_REQUEST, 0);
            }
            handleEventRequest();
        }
    }

    private void handleEventRequest() {
        ThreadUtil.postOnHandler(requestHandler, HandleCameraRecorderRequestRunnable.of(this));
    }

    /**
     * Handles the oldest queued request on the request thread.
     */
    void handleNextRequest() {
        Integer request = pendingRequests.poll();
        if (request != null && !shutDown) {
            try {
                switch (request) {
                    case REQUEST_START_RECORDING:
                        if (!recordingRequested) {
                            startRecording(true);
                        }
                        break;
                    case REQUEST_STOP_RECORDING:
                    case REQUEST_CANCEL_RECORDING:
                        Async.await(waitForRecordingToFinishStarting());
                        stopRecording(request == REQUEST_CANCEL_RECORDING);
                        break;
                    case REQUEST_PAUSE_RECORDING:
                        Async.await(pauseRecording());
                        break;
                    case REQUEST_RESUME_RECORDING:
                        if (!recordingRequested) {
                            startRecording(false);
                        } else {
                            Async.await(waitForRecordingToFinishStarting());
                            resumeRecording();
                        }
                        break;
                    case REQUEST_TAKE_PICTURE:
                        takePicture();
                        Async.await(waitForPictureTakingToFinish());
                        break;
                    case REQUEST_SHUT_DOWN:
                        stopRequested = true;
                        Async.await(waitForRecordingToFinishStarting());
                        Async.await(waitForPictureTakingToFinish());
                        shutItDown();
                        break;
                    case REQUEST_START_UP:
                        stopRequested = false;
                        startItUp();
                        break;
                    case REQUEST_APPLY_CAMERA_SETTINGS:
                        Async.await(waitForPictureTakingToFinish());
                        updateStatus(STATUS_INITIALIZING, 0);
                        applyCameraSettings();
                        break;
                    default:
                        Log.w(TAG, "Unknown recorder request " + request);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "Recorder request " + request + " failed", e);
            }
        }
        synchronized (pendingRequests) {
            if (pendingRequests.isEmpty()) {
                updateStatus(0, STATUS_PROCESSING_REQUEST);
            }
        }
    }

    private Task<?> waitForRecordingToFinishStarting() {
        return Task.run(AwaitCameraRecordingStartTask.of(this));
    }

    /**
     * @return true once a recording has started, false when none is starting or it failed or
     * took too long.
     */
    Object awaitRecordingStartResult() {
        TaskCompletionSource<Boolean> tcs = recordingStartTcs;
        return tcs != null ? tcs.getResult(START_TIMEOUT_MS, false) : false;
    }

    private Task<?> waitForPictureTakingToFinish() {
        return Task.run(AwaitCameraPictureTask.of(this));
    }

    /**
     * @return the picture taken, or null when none is being taken, it failed or took too long.
     */
    Object awaitPictureResult() {
        TaskCompletionSource<Bitmap> tcs = pictureTcs;
        return tcs != null ? tcs.getResult(PICTURE_TIMEOUT_MS, null) : null;
    }
    // </editor-fold>

    // <editor-fold desc="Start up and shut down">
    /**
     * Opens and configures the camera, unless it is open already, and shows its preview.
     */
    private void startItUp() {
        updateStatus(STATUS_INITIALIZING, STATUS_CAMERA_ERRORED);
        ThreadUtil.postOnHandler(cameraHandler, CameraStartUpRunnable.of(this));
    }

    void startUpOnCameraThread() {
        if (!shutDown) {
            applyCameraSettingsOnCameraThread(facingDirection, mode);
            if (camera != null) {
                // Makes sure the preview view exists and is fitted to the preview size.
                mainHandler.post(EnsureCameraPreviewViewRunnable.of(this));
                initDisplay();
            }
        }
        updateStatus(0, STATUS_INITIALIZING);
    }

    /**
     * Cancels any recording and releases the GL resources and the camera. The preview view stays.
     */
    private void shutItDown() {
        ThreadUtil.postOnHandler(cameraHandler, CameraShutDownRunnable.of(this));
    }

    void shutDownOnCameraThread() {
        abortRecording();
        stopPreviewInternal();
        releaseGl();
        releaseCamera(null);
        updateStatus(0, STATUS_INITIALIZING | STATUS_TAKING_PICTURE);
    }

    /**
     * Releases everything for good, waiting (at most a moment) for the camera to be released.
     * The view does nothing afterwards; its threads end once their queued work is done.
     */
    public void shutdown() {
        if (!shutDown && cameraHandler != null) {
            shutDown = true;
            pendingRequests.clear();
            // The camera is released first, so it no longer draws into the GL texture that
            // shutItDown releases after it.
            releaseCameraSync();
            shutItDown();
            cameraThread.quitSafely();
            requestThread.quitSafely();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shutDown && !stopRequested && cameraHandler != null) {
            startItUp();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!shutDown && cameraHandler != null) {
            shutItDown();
        }
        super.onDetachedFromWindow();
    }
    // </editor-fold>

    // <editor-fold desc="Camera">
    /**
     * Reopens the camera when the facing direction changed (or none is open), applies flash or
     * torch for the mode, and publishes the camera's functionality.
     */
    private void applyCameraSettings() {
        final int facing = facingDirection;
        final int mode = this.mode;
        ThreadUtil.postOnHandler(cameraHandler, ApplyCameraSettingsRunnable.of(this, facing, mode));
    }

    void applyCameraSettingsOnCameraThread(int facing, int mode) {
        if (!shutDown) {
            if (camera == null || cameraFacing != facing) {
                stopPreviewInternal();
                releaseCamera(null);
                openCamera(facing);
                SurfaceTexture surfaceTexture = displaySurfaceTexture;
                if (camera != null && surfaceTexture != null) {
                    // Another camera may have another preview size.
                    surfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
                }
                if (camera != null && previewRequested) {
                    startPreviewInternal();
                }
            }

            int functionality = 0;
            if (camera != null) {
                if (mode == CameraUtil.MODE_PICTURE) {
                    if (pictureFlashEnabled) {
                        turnOnFlash();
                    } else {
                        turnOffFlash();
                    }
                } else if (videoTorchEnabled) {
                    turnOnFlashTorch();
                } else {
                    turnOffFlash();
                }
                try {
                    functionality = CameraUtil.getFunctionality(camera);
                } catch (RuntimeException e) {
                    Log.w(TAG, "Could not read the camera's functionality", e);
                }
            }
            mainHandler.post(PublishCameraFunctionalityRunnable.of(this, functionality));
        }
        updateStatus(0, STATUS_INITIALIZING);
    }

    void fitPreviewAndPublishFunctionality(int functionality) {
        updatePreviewTransform();
        functionalityChangedEventHandler.trigger(this, functionality);
    }

    /**
     * Opens the camera facing the given way, or else the other way, and configures it for a
     * preview of at most 1280x720 turned to the display.
     */
    private void openCamera(int facing) {
        int cameraId = CameraUtil.getCameraIdForFacingDirection(facing);
        if (cameraId < 0) {
            cameraId = CameraUtil.getCameraIdForFacingDirection(CameraUtil.getOppositeFacingDirection(facing));
        }
        if (cameraId < 0) {
            Log.w(TAG, "No camera available");
            updateStatus(STATUS_CAMERA_ERRORED, STATUS_READY);
            return;
        }

        Camera openedCamera;
        try {
            openedCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not open camera " + cameraId, e);
            updateStatus(STATUS_CAMERA_ERRORED, STATUS_READY);
            return;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        int displayDegrees = getDisplayRotationDegrees();
        int displayOrientation = front ? (360 - (info.orientation + displayDegrees) % 360) % 360
                : (info.orientation - displayDegrees + 360) % 360;
        pictureRotation = front ? (info.orientation + displayDegrees) % 360
                : (info.orientation - displayDegrees + 360) % 360;

        int width = MAX_PREVIEW_WIDTH;
        int height = MAX_PREVIEW_HEIGHT;
        try {
            Camera.Parameters parameters = openedCamera.getParameters();
            Camera.Size size = choosePreviewSize(parameters);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                width = size.width;
                height = size.height;
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            parameters.setRecordingHint(mode != CameraUtil.MODE_PICTURE);
            openedCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            // The camera still works with its default parameters.
            Log.w(TAG, "Could not configure camera " + cameraId, e);
        }
        try {
            openedCamera.setDisplayOrientation(displayOrientation);
        } catch (RuntimeException e) {
            Log.w(TAG, "Could not set the display orientation", e);
        }

        // Encoders want even sizes.
        boolean turned = displayOrientation % 180 != 0;
        previewWidth = (turned ? height : width) & ~1;
        previewHeight = (turned ? width : height) & ~1;
        cameraFacing = front ? CameraUtil.FACING_DIRECTION_FRONT : CameraUtil.FACING_DIRECTION_BACK;
        camera = openedCamera;
        updateStatus(STATUS_READY, STATUS_CAMERA_ERRORED);
    }

    /**
     * The largest supported preview size within 1280x720 (the camera's landscape terms), or the
     * smallest one when none fits.
     */
    private static Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return parameters.getPreviewSize();
        }
        Camera.Size best = null;
        Camera.Size smallest = null;
        for (Camera.Size size : sizes) {
            if (size.width <= MAX_PREVIEW_WIDTH && size.height <= MAX_PREVIEW_HEIGHT
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
            if (smallest == null || size.width * size.height < smallest.width * smallest.height) {
                smallest = size;
            }
        }
        return best != null ? best : smallest;
    }

    private int getDisplayRotationDegrees() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager != null ? windowManager.getDefaultDisplay().getRotation() : Surface.ROTATION_0;
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Hands the camera over to the caller; only one caller gets it.
     */
    private Camera takeCamera() {
        synchronized (cameraLock) {
            Camera taken = camera;
            camera = null;
            return taken;
        }
    }

    /**
     * Releases the camera on the camera thread and then runs the callback, if any.
     */
    private void releaseCamera(Runnable callback) {
        final Camera camera = takeCamera();
        ThreadUtil.postOnHandler(cameraHandler, ReleaseCameraRunnable.of(this, camera, callback));
    }

    void releaseCameraOnCameraThread(Camera camera, Runnable callback) {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException e) {
                Log.w(TAG, "Could not release the camera", e);
            }
            previewing = false;
            previewTarget = null;
            cameraFacing = -1;
            updateStatus(0, STATUS_READY | STATUS_PREVIEWING);
        }
        if (callback != null) {
            callback.run();
        }
    }

    private void releaseCameraSync() {
        TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();
        releaseCamera(SignalCameraReleasedRunnable.of(tcs));
        tcs.getResult(SYNC_TIMEOUT_MS, null);
    }

    static void signalCameraReleased(TaskCompletionSource tcs) {
        tcs.setResult(null);
    }

    private void turnOnFlash() {
        ThreadUtil.postOnHandler(cameraHandler, CameraFlashOnRunnable.of(this));
    }

    void setFlashModeOn() {
        setFlashMode(Camera.Parameters.FLASH_MODE_ON);
    }

    private void turnOnFlashTorch() {
        ThreadUtil.postOnHandler(cameraHandler, CameraTorchOnRunnable.of(this));
    }

    void setFlashModeTorch() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    private void turnOffFlash() {
        ThreadUtil.postOnHandler(cameraHandler, CameraFlashOffRunnable.of(this));
    }

    void setFlashModeOff() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Sets the flash mode when the camera supports it; otherwise leaves the camera as it is.
     */
    private void setFlashMode(String flashMode) {
        Camera camera = this.camera;
        if (camera != null) {
            try {
                if (CameraUtil.isFlashModeSupported(camera, flashMode)) {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(flashMode);
                    camera.setParameters(parameters);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "Could not set flash mode " + flashMode, e);
            }
        }
    }
    // </editor-fold>

    // <editor-fold desc="Preview">
    /**
     * Adds the preview view when it is missing; sets the display up when its surface is there.
     * Fits the preview to the view once laid out.
     */
    void addPreview() {
        if (previewView == null) {
            previewView = new TextureView(getContext());
            previewView.setSurfaceTextureListener(this);
            addView(previewView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else if (previewView.isAvailable() && displaySurfaceTexture == null) {
            displaySurfaceTexture = previewView.getSurfaceTexture();
            initDisplay();
        }
        previewView.post(FitCameraPreviewRunnable.of(this));
    }

    void fitPreviewOnceLaidOut() {
        updatePreviewTransform();
    }

    /**
     * Scales the preview about the view's centre so the camera image fills the view without
     * distortion, cropping what overflows (as {@link ScaleMode#CENTER_CROP}).
     */
    private void updatePreviewTransform() {
        TextureView view = previewView;
        int width = previewWidth;
        int height = previewHeight;
        if (view != null && width > 0 && height > 0 && view.getWidth() > 0 && view.getHeight() > 0) {
            float viewWidth = view.getWidth();
            float viewHeight = view.getHeight();
            float scale = Math.max(viewWidth / width, viewHeight / height);
            Matrix transform = new Matrix();
            transform.setScale(width * scale / viewWidth, height * scale / viewHeight, viewWidth / 2f, viewHeight / 2f);
            view.setTransform(transform);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        displaySurfaceTexture = surface;
        updatePreviewTransform();
        ThreadUtil.postOnHandler(cameraHandler, CameraSurfaceAvailableRunnable.of(this));
    }

    void initDisplayIfCameraOpen() {
        if (camera != null) {
            initDisplay();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        updatePreviewTransform();
    }

    /**
     * The display surface is released before the view's surface goes away.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        displaySurfaceTexture = null;
        if (!shutDown && cameraHandler != null) {
            stopPreviewSync();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Sets GL up on the preview's surface (the first time, with the camera texture), and starts
     * the camera preview into it. When GL fails, the camera draws straight into the preview.
     */
    private void initDisplay() {
        ThreadUtil.postOnHandler(cameraHandler, InitCameraDisplayRunnable.of(this));
    }

    void initDisplayOnCameraThread() {
        SurfaceTexture surfaceTexture = displaySurfaceTexture;
        if (shutDown || camera == null || surfaceTexture == null || displaySurface != null) {
            return;
        }
        surfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
        if (!glFailed) {
            try {
                if (eglCore == null) {
                    eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
                    displaySurface = new WindowSurface(eglCore, new Surface(surfaceTexture), true);
                    displaySurface.makeCurrent();
                    fullFrame = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
                    textureId = fullFrame.createTextureObject();
                    cameraTexture = new SurfaceTexture(textureId);
                    cameraTexture.setOnFrameAvailableListener(this);
                } else {
                    displaySurface = new WindowSurface(eglCore, new Surface(surfaceTexture), true);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "GL set-up failed; the preview is shown without recording", e);
                glFailed = true;
                releaseGl();
            }
        }
        // A preview that was drawn straight into the view moves over to the camera texture.
        if (previewing && previewTarget != (cameraTexture != null ? cameraTexture : surfaceTexture)) {
            stopPreviewInternal();
        }
        if (previewRequested) {
            startPreviewInternal();
        }
    }

    /**
     * Starts the camera preview (after {@link #stopPreview()}), adding the preview view again
     * when its display is missing.
     */
    public void startPreview() {
        ThreadUtil.postOnHandler(cameraHandler, StartCameraPreviewRunnable.of(this));
    }

    void startPreviewOnCameraThread() {
        previewRequested = true;
        if (displaySurface == null && cameraTexture == null && !shutDown) {
            mainHandler.post(RestoreCameraPreviewViewRunnable.of(this));
        }
        startPreviewInternal();
    }

    /**
     * Stops the camera preview; the camera stays open.
     */
    public void stopPreview() {
        ThreadUtil.postOnHandler(cameraHandler, StopCameraPreviewRunnable.of(this));
    }

    void stopPreviewOnCameraThread() {
        previewRequested = false;
        stopPreviewInternal();
    }

    /**
     * Stops drawing into the preview's surface before returning (or after a short wait at most).
     */
    private void stopPreviewSync() {
        TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();
        ThreadUtil.postOnHandler(cameraHandler, StopCameraPreviewSyncRunnable.of(this, tcs));
        tcs.getResult(SYNC_TIMEOUT_MS, null);
    }

    void stopPreviewSyncOnCameraThread(TaskCompletionSource tcs) {
        // Only a camera drawing straight into the view must stop; through GL it goes on (and may
        // go on recording) without the display.
        if (previewing && previewTarget != cameraTexture) {
            stopPreviewInternal();
        }
        if (displaySurface != null) {
            displaySurface.release();
            displaySurface = null;
        }
        tcs.setResult(null);
    }

    private void startPreviewInternal() {
        Camera camera = this.camera;
        SurfaceTexture target = cameraTexture != null ? cameraTexture : displaySurfaceTexture;
        if (camera == null || previewing || target == null) {
            return;
        }
        try {
            camera.setPreviewTexture(target);
            camera.startPreview();
            previewing = true;
            previewTarget = target;
            updateStatus(STATUS_PREVIEWING, 0);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Could not start the preview", e);
            updateStatus(STATUS_CAMERA_ERRORED, 0);
        }
    }

    private void stopPreviewInternal() {
        Camera camera = this.camera;
        if (camera != null && previewing) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.w(TAG, "Could not stop the preview", e);
            }
        }
        previewing = false;
        previewTarget = null;
        updateStatus(0, STATUS_PREVIEWING);
    }

    private void releaseGl() {
        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }
        if (displaySurface != null) {
            displaySurface.release();
            displaySurface = null;
        }
        if (cameraTexture != null) {
            cameraTexture.setOnFrameAvailableListener(null);
            cameraTexture.release();
            cameraTexture = null;
        }
        fullFrame = null;
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        RecorderHandler handler = cameraHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(RecorderHandler.MSG_DRAW_FRAME, System.nanoTime()));
        }
    }

    /**
     * Draws the latest camera frame into the display and, while an encoder runs, into the
     * encoder with the frame's timestamp.
     */
    @Override
    public void drawFrame(Long timestampNs) {
        if (cameraTexture == null || fullFrame == null || (displaySurface == null && encoderSurface == null)) {
            return;
        }
        try {
            (displaySurface != null ? displaySurface : encoderSurface).makeCurrent();
            cameraTexture.updateTexImage();
            cameraTexture.getTransformMatrix(textureTransform);
            long frameTimestampNs = cameraTexture.getTimestamp();
            if (frameTimestampNs == 0) {
                frameTimestampNs = timestampNs;
            }

            if (displaySurface != null) {
                GLES20.glViewport(0, 0, previewWidth, previewHeight);
                fullFrame.drawFrame(textureId, textureTransform);
                displaySurface.swapBuffers();
            }

            RecordingEncoder encoder = this.encoder;
            if (encoderSurface != null && encoder != null) {
                encoderSurface.makeCurrent();
                GLES20.glViewport(0, 0, videoWidth, videoHeight);
                fullFrame.drawFrame(textureId, textureTransform);
                encoderSurface.setPresentationTime(frameTimestampNs);
                encoderSurface.swapBuffers();
                encoder.frameAvailableSoon();
                updateRecordedTime();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Could not draw a camera frame", e);
        }
    }
    // </editor-fold>

    // <editor-fold desc="Recording">
    /**
     * Starts recording into the output file; {@link #STATUS_RECORDING_STARTED} follows, or
     * {@link #STATUS_RECORDING_FAILED}.
     */
    public void startRecording() {
        startRecording(false);
    }

    private void startRecording(boolean paused) {
        recordingStartTcs = new TaskCompletionSource<>();
        recordingRequested = true;
        recordingCancelled = false;
        stopPending = false;
        startPaused = paused;
        updateStatus(0, STATUS_RECORDING_FINISHED | STATUS_RECORDING_FAILED);
        ThreadUtil.postOnHandler(cameraHandler, StartCameraRecordingRunnable.of(this));
    }

    void startRecordingOnCameraThread() {
        String filename = outputFilename;
        if (encoder != null) {
            return;
        }
        if (camera == null || eglCore == null || filename == null) {
            Log.w(TAG, "Cannot record: " + (camera == null ? "no camera" : eglCore == null ? "no GL" : "no output file"));
            failRecordingStart();
            return;
        }

        AudioRecord audioRecord = null;
        try {
            audioRecord = AudioRecordUtil.findAudioRecord();
            if (audioRecord != null && audioRecord.getAudioFormat() != AudioFormat.ENCODING_PCM_16BIT) {
                // The AAC encoder takes 16 bit samples only; the video is recorded without sound.
                audioRecord.release();
                audioRecord = null;
            }
            int channelCount = audioRecord != null ? audioRecord.getChannelCount() : 0;
            int sampleRate = audioRecord != null ? audioRecord.getSampleRate() : 0;

            videoWidth = previewWidth;
            videoHeight = previewHeight;
            RecordingEncoder newEncoder = new RecordingEncoder(videoWidth, videoHeight, VIDEO_BIT_RATE, VIDEO_FRAME_RATE,
                    sampleRate, AUDIO_BIT_RATE, channelCount, cameraHandler);
            encoder = newEncoder;
            encoderSurface = new WindowSurface(eglCore, newEncoder.getInputSurface(), true);
            newEncoder.startRecording(new File(filename));
            if (audioRecord != null) {
                audioThread = new AudioThread(audioRecord, newEncoder);
                audioRecord = null;
                audioThread.start();
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Could not start recording", e);
            if (audioRecord != null) {
                audioRecord.release();
            }
            releaseEncoder();
            failRecordingStart();
        }
    }

    private void failRecordingStart() {
        recordingRequested = false;
        updateStatus(STATUS_RECORDING_FAILED, STATUS_RECORDING_STARTED | STATUS_RECORDING_PAUSED);
        setStartResult(false);
    }

    private void setStartResult(boolean started) {
        TaskCompletionSource<Boolean> tcs = recordingStartTcs;
        if (tcs != null && !tcs.hasResult()) {
            tcs.setResult(started);
        }
    }

    @Override
    public void recordingStarted() {
        RecordingEncoder encoder = this.encoder;
        if (encoder == null) {
            return;
        }
        synchronized (recordingLock) {
            recording = true;
            recordedTimeBaseMs = 0;
            segmentStartNs = System.nanoTime();
            recordingPaused = startPaused;
            if (startPaused) {
                encoder.pauseRecording(segmentStartNs);
            }
        }
        setRecordedTime(0);
        updateStatus(STATUS_RECORDING_STARTED, 0);
        setStartResult(true);
        if (stopPending) {
            stopPending = false;
            stopRecording(recordingCancelled);
        }
    }

    @Override
    public void recordingPaused() {
        updateStatus(STATUS_RECORDING_PAUSED, 0);
    }

    @Override
    public void recordingResumed() {
        updateStatus(0, STATUS_RECORDING_PAUSED);
    }

    @Override
    public void fileSaveComplete(int saveStatus) {
        // A failed save ends like a cancelled recording, with nothing kept.
        boolean cancelled = recordingCancelled || saveStatus != 0;
        recording = false;
        recordingRequested = false;
        releaseEncoder();
        if (cancelled) {
            deleteOutputFile();
            updateStatus(0, STATUS_RECORDING_STARTED | STATUS_RECORDING_PAUSED);
        } else {
            updateStatus(STATUS_RECORDING_FINISHED, STATUS_RECORDING_STARTED | STATUS_RECORDING_PAUSED);
        }
    }

    /**
     * Pauses the recording once it has started. The returned task finishes when it is paused.
     */
    private Task<Void> pauseRecording() {
        Runnable pause = FreezeCameraRecordingRunnable.of(this);
        return Task.run(PauseCameraRecordingTask.of(this, pause));
    }

    void awaitStartThenPause(Runnable pause) {
        // A recording still starting is paused once it has started.
        Async.await(waitForRecordingToFinishStarting());
        pause.run();
    }

    void freezeRecordingForPause() {
        freezeRecording();
    }

    /**
     * Pauses the encoder and the recorded time.
     */
    private void freezeRecording() {
        RecordingEncoder encoder = this.encoder;
        int time = -1;
        synchronized (recordingLock) {
            if (encoder != null && recording && !recordingPaused) {
                long now = System.nanoTime();
                recordedTimeBaseMs += (int) ((now - segmentStartNs) / 1000000L);
                recordingPaused = true;
                encoder.pauseRecording(now);
                time = recordedTimeBaseMs;
            }
        }
        if (time >= 0) {
            setRecordedTime(time);
        }
    }

    private void resumeRecording() {
        RecordingEncoder encoder = this.encoder;
        synchronized (recordingLock) {
            if (encoder != null && recording && recordingPaused) {
                segmentStartNs = System.nanoTime();
                recordingPaused = false;
                encoder.resumeRecording(segmentStartNs);
            }
        }
    }

    /**
     * Finishes the recording; {@link #STATUS_RECORDING_FINISHED} follows once the file is saved.
     */
    public void stopRecording() {
        stopRecording(false);
    }

    private void stopRecording(boolean cancel) {
        RecordingEncoder encoder = this.encoder;
        if (encoder == null || !recording) {
            if (recordingRequested) {
                recordingCancelled = cancel;
                stopPending = true;
            }
        } else {
            recordingCancelled = cancel;
            stopAudio();
            // The recorded time stops with the recording.
            freezeRecording();
            encoder.finishRecording();
        }
    }

    /**
     * Ends a recording without saving it, on the camera thread; it counts as failed.
     */
    private void abortRecording() {
        if (encoder != null || recordingRequested) {
            recordingCancelled = true;
            releaseEncoder();
            deleteOutputFile();
            updateStatus(STATUS_RECORDING_FAILED, STATUS_RECORDING_STARTED | STATUS_RECORDING_PAUSED);
        }
        recording = false;
        recordingRequested = false;
        setStartResult(false);
    }

    /**
     * Stops the audio and shuts the encoder down; call on the camera thread.
     */
    private void releaseEncoder() {
        stopAudio();
        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }
        RecordingEncoder encoder = this.encoder;
        this.encoder = null;
        if (encoder != null) {
            try {
                encoder.shutdown();
            } catch (RuntimeException e) {
                Log.w(TAG, "Could not shut the encoder down", e);
            }
        }
    }

    private void stopAudio() {
        AudioThread thread = audioThread;
        audioThread = null;
        if (thread != null) {
            thread.finish();
        }
    }

    private void deleteOutputFile() {
        String filename = outputFilename;
        if (filename != null && new File(filename).exists() && !new File(filename).delete()) {
            Log.w(TAG, "Could not delete " + filename);
        }
    }

    private void updateRecordedTime() {
        int time = -1;
        synchronized (recordingLock) {
            if (recording && !recordingPaused) {
                int now = recordedTimeBaseMs + (int) ((System.nanoTime() - segmentStartNs) / 1000000L);
                if (now - recordedTimeMs >= RECORDED_TIME_STEP_MS) {
                    time = now;
                }
            }
        }
        if (time >= 0) {
            setRecordedTime(time);
        }
    }

    /**
     * Publishes the recorded time from a background task, off the camera thread.
     */
    private void setRecordedTime(int recordedTimeMs) {
        this.recordedTimeMs = recordedTimeMs;
        Task.run(PublishCameraRecordedTimeTask.of(this, recordedTimeMs));
    }

    void publishRecordedTimeIfLatest(int recordedTimeMs) {
        // A task that lost the race against a later one does not publish its older time.
        if (this.recordedTimeMs == recordedTimeMs) {
            recordedTimeMsChangedEventHandler.trigger(this, recordedTimeMs);
        }
    }
    // </editor-fold>

    // <editor-fold desc="Pictures">
    /**
     * Takes a picture; the picture taken event follows, with null when it failed.
     */
    private void takePicture() {
        pictureTcs = new TaskCompletionSource<>();
        updateStatus(STATUS_TAKING_PICTURE, 0);
        ThreadUtil.postOnHandler(cameraHandler, TakeCameraPictureRunnable.of(this));
    }

    void takePictureOnCameraThread() {
        Camera camera = this.camera;
        if (camera == null) {
            onPictureTaken(null, null);
            return;
        }
        try {
            camera.takePicture(null, null, this);
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not take a picture", e);
            onPictureTaken(null, camera);
        }
    }

    /**
     * Decodes the JPEG turned upright, restarts the preview (which taking a picture stops) and
     * publishes the picture on the main thread.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Bitmap bitmap = null;
        if (data != null && data.length > 0) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null && pictureRotation != 0) {
                Matrix rotation = new Matrix();
                rotation.postRotate(pictureRotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
            }
        }
        previewing = false;
        if (previewRequested) {
            startPreviewInternal();
        }
        updateStatus(0, STATUS_TAKING_PICTURE);

        final Bitmap picture = bitmap;
        mainHandler.post(PublishCameraPictureRunnable.of(this, picture));
        TaskCompletionSource<Bitmap> tcs = pictureTcs;
        if (tcs != null && !tcs.hasResult()) {
            tcs.setResult(picture);
        }
    }

    void publishPictureTaken(Bitmap picture) {
        pictureTakenEventHandler.trigger(this, picture);
    }
    // </editor-fold>

    /**
     * Reads the microphone and feeds the encoder, with timestamps in µs from the start.
     */
    private static class AudioThread extends Thread {
        private final AudioRecord audioRecord;
        private final RecordingEncoder encoder;
        private volatile boolean running = true;

        AudioThread(AudioRecord audioRecord, RecordingEncoder encoder) {
            super("CameraRecorderAudioThread");
            this.audioRecord = audioRecord;
            this.encoder = encoder;
        }

        void finish() {
            running = false;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[AUDIO_BUFFER_SIZE];
            try {
                audioRecord.startRecording();
                long startNs = System.nanoTime();
                while (running) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        break;
                    }
                    if (read > 0 && running) {
                        // Each chunk is copied, because the encoder thread reads it later.
                        encoder.newAudioSamples(Arrays.copyOf(buffer, read), read, (int) ((System.nanoTime() - startNs) / 1000L));
                    }
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "Audio recording ended", e);
            } finally {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "Audio record was not recording", e);
                }
                audioRecord.release();
            }
        }
    }

    public static class StatusChangedEvent extends Event<CameraRecorderView, Integer> {
        @Override
        protected void trigger(CameraRecorderView sender, Integer status) {
            super.trigger(sender, status);
        }
    }

    public static class RecordedTimeMsChangedEvent extends Event<CameraRecorderView, Integer> {
        @Override
        protected void trigger(CameraRecorderView sender, Integer recordedTimeMs) {
            super.trigger(sender, recordedTimeMs);
        }
    }

    public static class PictureTakenEvent extends Event<CameraRecorderView, Bitmap> {
        @Override
        protected void trigger(CameraRecorderView sender, Bitmap picture) {
            super.trigger(sender, picture);
        }
    }

    public static class FunctionalityChangedEvent extends Event<CameraRecorderView, Integer> {
        @Override
        protected void trigger(CameraRecorderView sender, Integer functionality) {
            super.trigger(sender, functionality);
        }
    }
}
