package video;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.android.grafika.gles.EglCore;
import com.android.grafika.gles.FullFrameRect;
import com.android.grafika.gles.Texture2dProgram;
import com.android.grafika.gles.WindowSurface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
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

import util.BufferPool;
import util.FileUtil;
import util.MatrixUtil;

/** Trims, crops, and re-encodes videos. */
public class Trimmer implements RecorderReceiver {
    private static final String TAG = "Trimmer";
    private static final boolean VERBOSE = false;   // lots of logging

    public static final int ERROR_NONE = 0;
    public static final int ERROR_NONE_NO_CROP_REQUIRED = 1;
    public static final int ERROR_UNSUPPORTED_VIDEO = 2;
    public static final int ERROR_INVALID_STATE = 3;
    public static final int ERROR_INVALID_PARAMETER = 4;
    public static final int ERROR_CANNOT_CROP = 5;
    public static final int ERROR_UNEXPECTED = 6;


    // ---------------------------------------------------------------------------------------------
    // Static checkSupported() method: Returns false if phone doesn't support required decoders

    public static Task<Boolean> checkSupported(String videoPath) {
        // This runs on a fresh Trimmer that only opens the extractor, so no encoder or surface is
        // created. shutdown in finally releases the extractor even when opening fails.
        return Async.wrap(() -> {
            boolean supported = false;
            Trimmer trimmer = new Trimmer();
            try {
                trimmer.videoPath = videoPath;
                trimmer.initExtractor();
                if (trimmer.videoDecodersAvailable != null && trimmer.videoDecodersAvailable.size() != 0  &&
                        (!trimmer.hasAudioTrack || (trimmer.audioDecodersAvailable != null && trimmer.audioDecodersAvailable.size() != 0))) {
                    supported = true;
                }
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            } finally {
                trimmer.shutdown();
            }
            return supported;
        });
    }


    // =============================================================================================
    // INITIALIZATION
    // =============================================================================================


    // ---------------------------------------------------------------------------------------------
    // initializeAsync()  - initialize video trimmer
    //
    // desired aspect ratio - combined with maximum pixels to determine crop boundaries

    public int desiredBitrate;        // -b:v

    public int maxBitrate;            // if video file's bitrate is less than maxBitrate, the video stream may be copied without re-encoding
                                      // else, will re-encode using the specified desired video bitrate
    private int videoBitRate;         // -b:v of video file

    public float outputAspectRatio;   // crop aspect ratio (e.g. 16.0f/9.0f)

    public int maxPixels;             // maximum pixels of output file (if video file pixels exceed maxPixels, file will be scaled down)

    public String videoPath;

    public boolean isInitialized;
    private boolean isInitializing;

    // some initialization is done inside a handler, some is done outside
    private final RecorderHandler recorderHandler = new RecorderHandler(this, Looper.getMainLooper());


    public Task<Integer> initializeAsync(String videoPath, float outputAspectRatio, int desiredBitrate, int maxBitrate, int maxPixels) {
        // A maxPixels of 0 means there is no pixel limit.
        final int outputMaxPixels = maxPixels == 0 ? Integer.MAX_VALUE : maxPixels;

        final TaskCompletionSource<Integer> initCompletion = new TaskCompletionSource<>();

        recorderHandler.post(() -> {
            // This check and the flag set run on the handler thread, so two initialize calls
            // cannot both pass.
            if (isInitializing) {
                initCompletion.setResult(ERROR_INVALID_STATE);  // only allowed to run one initialize process at a time
                return;
            }

            isInitializing = true;

            try {
                if (isInitialized && !isShuttingDown) {
                    shutdown();         // reset trimmer
                }
                waitForShutdownToFinish();  // Wait for current shutdown (if there is one) to finish

                isInitialized = false;

                this.videoPath = videoPath;
                this.outputAspectRatio = outputAspectRatio;
                this.desiredBitrate = desiredBitrate;
                this.maxBitrate = maxBitrate;
                this.maxPixels = outputMaxPixels;

            } catch (Throwable t) {
                initCompletion.setResult(ERROR_UNEXPECTED);
                Log.e(TAG, "Unexpected error while initializing", t);
                return;
            }

            // Metadata and extractor work runs off the handler thread, while encoder and surface
            // creation is posted back to it.
            Task.run(() -> {
                try {
                    getMetadata();              // video dimensions, rotation
                    calculateFrameCrop();       // calculate crop frame
                    initExtractor();            // initialize extractor and find available decoders

                    // A video decoder is always required; an audio decoder is required only when
                    // the file has audio.
                    if (videoDecodersAvailable == null || videoDecodersAvailable.size() == 0 ||
                            (hasAudioTrack && (audioDecodersAvailable == null || audioDecodersAvailable.size() == 0))) {
                        throw new Exception("No decoders available for video or audio");
                    }

                    recorderHandler.post(() -> {
                        try {
                            initEncoder();      // initialize encoder (video encoder and audio encoder)

                            // initialize surfaces last...
                            if (!isUsingRawVideo) {     // if re-encoding video, then setup surfaces
                                initSurfaces();         // initialize surfaces - decoder/encoder require egl context and surfaces to operate
                            }

                            isInitialized = true;
                            isInitializing = false;
                            initCompletion.setResult(ERROR_NONE);
                        } catch (Throwable t) {
                            Log.e(TAG, t.getMessage(), t);
                            isInitializing = false;
                            initCompletion.setResult(ERROR_UNSUPPORTED_VIDEO);
                        }
                    });
                } catch (Throwable t) {
                    Log.e(TAG, t.getMessage(), t);
                    isInitializing = false;
                    initCompletion.setResult(ERROR_UNSUPPORTED_VIDEO);
                }
                return null;
            });
        });

        return initCompletion.getTask();
    }


    // ---------------------------------------------------------------------------------------------
    // getMetadata() - gets video duration, dimensions, rotation

    private MediaMetadataRetriever metadataRetriever = null;
    private long videoDurationMs;
    private int videoWidth, videoHeight, videoRotation;

    private void getMetadata() throws IOException {
        String videoRotationString, durationString, widthString, heightString;
        try {
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(videoPath);

            videoRotationString = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            durationString = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            widthString = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            heightString = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } catch (Exception e) {
            throw e;
        } finally {
            if (metadataRetriever != null) {
                metadataRetriever.release();
                metadataRetriever = null;
            }
        }

        // A value that is missing or not a number leaves the field as it was, which is 0 on a
        // fresh Trimmer.
        try {
            videoDurationMs = Long.parseLong(durationString);
        } catch (Exception ignored) {
        }

        try {
            videoRotation = Integer.parseInt(videoRotationString);
        } catch (Exception ignored) {
        }

        try {
            videoWidth = Integer.parseInt(widthString);
        } catch (Exception ignored) {
        }

        try {
            videoHeight = Integer.parseInt(heightString);
        } catch (Exception ignored) {
        }

        // swap width and height for videos rotated by 90 or 270 degrees
        if (videoRotation == 90 || videoRotation == 270) {
            // After the swap, width and height describe the frame as displayed, e.g. 1920x1080 at
            // 90 degrees becomes 1080x1920.
            int tempHeight = videoHeight;
            videoHeight = videoWidth;
            videoWidth = tempHeight;
        }

        videoBitRate = 0;  // calculate this later
        inputMatrix = null;
    }


    // ---------------------------------------------------------------------------------------------
    // calculateFrameCrop()

    private int cropRectX, cropRectY, cropRectWidth, cropRectHeight;
    private Rect mVideoCaptureRect;
    private float outputScaleDown;

    private void calculateFrameCrop() {
        // reduce maxPixels output size if necessary
        float videoPixels = videoWidth * videoHeight;
        outputScaleDown = 1.0f;
        if (videoPixels > maxPixels) {
            outputScaleDown = (float) Math.sqrt(videoPixels / maxPixels);
        }

        // calculate the cropRectX, cropRectY, cropRectWidth, cropRectHeight
        // height is rounded to a multiple of 4, width to a multiple of 16
        float videoProportion = (float) videoWidth / (float) videoHeight;
        cropRectX = 0;
        cropRectY = 0;
        cropRectWidth = (int) ((float) videoWidth / outputScaleDown);
        cropRectHeight = (int) ((float) videoHeight / outputScaleDown);
        if (videoProportion < outputAspectRatio) {       // crop off the top & bottom
            int scaledDownVideoHeight = cropRectHeight;

            cropRectHeight = (int) (((float) (cropRectWidth)) / outputAspectRatio);
            cropRectHeight = cropRectHeight / 4 * 4;
            // Width rounds to the nearest multiple of 16 (8 is added before dividing), and height
            // rounds down to a multiple of 4. The crop may therefore differ slightly from
            // outputAspectRatio.
            cropRectWidth = (cropRectWidth + 8) / 16 * 16;
            cropRectY = (scaledDownVideoHeight - cropRectHeight) / 2;
        } else {                                         // crop off the left & right
            int scaledDownVideoWidth = cropRectWidth;

            // Example: a 1280x720 scaled frame with ratio 1.0 gives width (720+8)/16*16 = 720,
            // height 720, and cropRectX = (1280 - 720) / 2 = 280, centring the crop.
            cropRectWidth = (int) (((float) (cropRectHeight)) * outputAspectRatio);
            cropRectWidth = (cropRectWidth + 8) / 16 * 16;
            cropRectHeight = cropRectHeight / 4 * 4;
            cropRectX = (scaledDownVideoWidth - cropRectWidth) / 2;
        }

        getOutputCaptureRect();
    }


    // ---------------------------------------------------------------------------------------------
    // getOutputCaptureRect() - given a video's aspect ratio, and the output aspect ratio, return the mVideoCaptureRect to crop by

    private void getOutputCaptureRect() {
        // aspect ratio of input video
        float vidRatio = (float) videoWidth / (float) videoHeight;

        // adjusted to aspect ratio of window
        float windowRatio = (float) cropRectWidth / (float) cropRectHeight;
        float factor;
        if (vidRatio < windowRatio) {    // reduce height
            factor = (float) videoWidth / cropRectWidth;
        } else {     // reduce width
            factor = (float) videoHeight / cropRectHeight;
        }

        // The video is scaled so it covers the crop window in both directions. The offset is
        // negated so drawing starts left of or above the surface, and the part outside is clipped.
        // Example: 1920x1080 into a 720x720 crop with cropRectX 280 gives factor 1080/720 = 1.5
        // and a rect of (-280, 0, 1000, 720).
        int width = (int) ((float) videoWidth / factor);
        int height = (int) ((float) videoHeight / factor);

        int left = -cropRectX;
        int right = left + width;
        int top = -cropRectY;
        int bottom = top + height;

        mVideoCaptureRect = new Rect(left, top, right, bottom);
    }


    // ---------------------------------------------------------------------------------------------
    // initExtractor() - initialize extractor

    private MediaExtractor extractor;
    private MediaFormat inputVideoFormat, inputAudioFormat;

    private boolean hasAudioTrack;      // video may or may not contain audio track
    private List<String> videoDecodersAvailable;
    private List<String> audioDecodersAvailable;

    /**
     * -100 never equals getSampleTrackIndex(), which returns -1 once samples run out, so a missing
     * track never matches.
     */
    private int inputAudioTrackIndex = -100, inputVideoTrackIndex = -100;

    private int inputFrameRate, inputAudioSampleRate, inputAudioChannelCount;
    private boolean isVideoAvc,   // input video's mime type is video/avc
            isAudioAac,           // input audio's mime type is AAC (audio/mp4a-latm)
            isUsingRawVideo,      // no video re-encode needed, video H.264 stream is simply copied
            isUsingRawAudio;      // no audio re-encode needed, audio AAC stream is simply copied

    private void initExtractor() throws IOException {
        hasAudioTrack = false;
        isAudioAac = false;
        inputAudioTrackIndex = -100;
        extractor = new MediaExtractor();
        extractor.setDataSource(videoPath);

        // iterate over tracks and select the first video and audio track
        int numTracks = extractor.getTrackCount();
        MediaFormat format;
        String mime;
        for (int i = 0; i < numTracks; ++i) {
            format = extractor.getTrackFormat(i);
            mime = format.getString(MediaFormat.KEY_MIME);

            // Only the first audio track and the first video track are used and selected; the
            // extractor skips all other tracks.
            if (mime.contains("audio") && inputAudioFormat == null) {  // input video contains audio track
                hasAudioTrack = true;
                inputAudioFormat = format;
                inputAudioChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                inputAudioSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

                if (mime.contains("mpeg")) {
                    // mp3 decoder uses mime string audio/mpeg
                    inputAudioFormat.setString(MediaFormat.KEY_MIME, "audio/mpeg");
                }

                isAudioAac = mime.contains("mp4a") ||
                        mime.contains("aac") ||
                        mime.contains("mp4");

                if (isAudioAac) {
                    inputAudioFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
                }

                // Decoders are looked up with the track's original mime string, not the rewritten
                // one.
                this.audioDecodersAvailable = getDecodersAvailable(mime, false);
                inputAudioTrackIndex = i;
                extractor.selectTrack(i);

            } else if (mime.contains("video") && inputVideoFormat == null) {
                inputVideoFormat = format;
                // The frame rate given to the encoder is fixed at 30 whatever the track's rate.
                inputFrameRate = 30;

                // If this is true, the video stream may be copied directly instead of being decoded and re-encoded.
                isVideoAvc = mime.contains("avc") ||
                        mime.contains("h264") ||
                        mime.contains("x264");

                if (isVideoAvc) {
                    inputVideoFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
                }

                this.videoDecodersAvailable = getDecodersAvailable(mime, true);
                inputVideoTrackIndex = i;
                extractor.selectTrack(i);
            }
        }
    }


    // ---------------------------------------------------------------------------------------------
    // getDecodersAvailable() - gets a list of decoders that support specific mime type of current phone

    private List<String> getDecodersAvailable(String mimeType, boolean onlyHardwareSupported) {
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo;
        List<String> decodersAvailable = new ArrayList<>();

        for (int i = 0; i < numCodecs; ++i) {
            codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (codecInfo.isEncoder()) {
                continue;       // we only want to iterate over our decoders
            }

            boolean onlyHW = true;
            // With onlyHardwareSupported set, decoders whose names start with "OMX.SEC." are left
            // out. Otherwise every decoder supporting the mime type is listed, in MediaCodecList
            // order.
            if (codecInfo.getName().startsWith("OMX.SEC.") && onlyHardwareSupported) {    // skip OMX.SEC. decoders
                onlyHW = false;
            }
            if (onlyHW) {
                for (String mime : codecInfo.getSupportedTypes()) {
                    if (mime.equalsIgnoreCase(mimeType)) {
                        decodersAvailable.add(codecInfo.getName());     // matching decoder, add to array of available decoders
                    }
                }
            }
        }
        return decodersAvailable;
    }


    // ---------------------------------------------------------------------------------------------
    // initEncoder() - initialize video and audio encoder

    private void initEncoder() throws IOException {
        float outputRatio = (float) cropRectWidth / (float) cropRectHeight;
        float inputRatio = (float) videoWidth / (float) videoHeight;
        float ratiotolerance = 0.05f;                            // tolerate 5% variation
        float variation = Math.abs(inputRatio - outputRatio);    // variation in aspect ratio

        // calculate bitrate
        if (videoBitRate == 0 || videoBitRate == Integer.MAX_VALUE) {
            try {
                // estimate the bitrate from file size and duration
                File videoFile = new File(videoPath);
                long videoFileSize = videoFile.length();
                // Bits divided by seconds. Example: 30,000,000 bytes over 60,000 ms gives
                // 240,000,000 / 60 = 4,000,000 bps. A zero duration with a non-empty file divides
                // to Infinity, which casts to Integer.MAX_VALUE, so the stream is then never
                // copied raw.
                videoBitRate = (int) ((float) videoFileSize * 8.0f / ((float) videoDurationMs / 1000.0f));
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        // determine final output file dimensions
        isUsingRawAudio = isAudioAac;
        // Example: a 16:9 input (ratio 1.778) allows a difference below 0.089, but a square crop
        // (1.0) differs by 0.778, so the video is re-encoded. When the video is copied raw, the
        // full frame is kept and no crop is applied.
        isUsingRawVideo = isVideoAvc && videoRotation == 0 && variation < (ratiotolerance * inputRatio) && videoBitRate < maxBitrate;

        int videoRecordingWidth = isUsingRawVideo ? videoWidth : cropRectWidth;
        int videoRecordingHeight = isUsingRawVideo ? videoHeight : cropRectHeight;

        // Create buffer pools
        if (isUsingRawAudio) {
            audioBufferPool = new BufferPool();
        }
        if (isUsingRawVideo) {
            videoBufferPool = new BufferPool(30, 65535);
        }

        // Create Encoder
        if (isUsingRawVideo && (!hasAudioTrack || isUsingRawAudio)) {       // video and audio direct copy (no re-encoding)
            videoEncoder = new RecordingEncoder(inputVideoFormat,
                    hasAudioTrack ? inputAudioFormat : null,
                    recorderHandler);

        } else if (isUsingRawAudio) {      // raw (direct copy) audio stream, h.264 video stream re-encoded
            videoEncoder = new RecordingEncoder(videoRecordingWidth, videoRecordingHeight,      // use hardware video encoder
                    desiredBitrate, inputFrameRate, inputAudioFormat, recorderHandler);         // still use direct copy raw AAC audio

        } else if (isUsingRawVideo) {   // raw (direct copy) video stream, aac audio stream re-encoded
            videoEncoder = new RecordingEncoder(inputVideoFormat, inputAudioSampleRate,         // use direct copy raw h.264 video
                    64000, hasAudioTrack ? inputAudioChannelCount : 0,                          // aac_lc
                    recorderHandler);

        } else {    // re-encode both streams
            videoEncoder = new RecordingEncoder(
                    videoRecordingWidth, videoRecordingHeight,
                    desiredBitrate, inputFrameRate,
                    inputAudioSampleRate,   // same sample rate as input file
                    64000,                  // aac_lc
                    hasAudioTrack ? inputAudioChannelCount : 0,     // same channel count
                    recorderHandler);
        }
    }


    // ---------------------------------------------------------------------------------------------
    // initSurfaces() - initialize surfaces (only used if re-encoding video stream)

    private Surface inputSurface;
    private SurfaceTexture inputSurfaceTexture;
    private int inputTextureId;
    private EglCore mEglCore;
    private WindowSurface outputSurface;
    private FullFrameRect mFullFrameBlit;
    private boolean surfacesInitialized;

    // ---------------------------------------------------------------------------------------------
    private void initSurfaces() {
        // The EGL context must exist and the encoder surface must be current before the texture is
        // created, since texture creation needs a current GL context.
        mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);

        // Surface used by encoder
        outputSurface = new WindowSurface(mEglCore, videoEncoder.getInputSurface(), true);
        outputSurface.makeCurrent();

        mFullFrameBlit = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
        inputTextureId = mFullFrameBlit.createTextureObject();

        // Create a SurfaceTexture, with an external texture, in this EGL context.
        // calls inputFrameAvailable(SurfaceTexture)
        inputSurfaceTexture = new SurfaceTexture(inputTextureId);
        inputSurfaceTexture.setOnFrameAvailableListener(t -> inputFrameAvailable(t));

        // Used by video decoder
        inputSurface = new Surface(inputSurfaceTexture);
    }


    // ---------------------------------------------------------------------------------------------
    // configureVideoDecoder() / configureAudioDecoder() - use the first available decoder that can be started

    private void configureVideoDecoder() {
        // Decoders are tried in list order. A failure to create, configure or start leaves
        // videoDecoder null and moves on to the next. If all fail, it stays null, and cropAsync
        // reports ERROR_CANNOT_CROP.
        for (String decoderName : videoDecodersAvailable) {
            try {
                videoDecoder = MediaCodec.createByCodecName(decoderName);
                videoDecoder.configure(inputVideoFormat, inputSurface, null, 0);
                videoDecoder.start();
            } catch (Exception e) {
                if (videoDecoder != null) videoDecoder.release();
                videoDecoder = null;
                Log.e(TAG, e.getMessage(), e);
                continue;
            }
            break;
        }
    }

    private void configureAudioDecoder() {
        for (String decoderName : audioDecodersAvailable) {
            try {
                audioDecoder = MediaCodec.createByCodecName(decoderName);
                audioDecoder.configure(inputAudioFormat, null, null, 0);
                audioDecoder.start();
            } catch (Exception e) {
                if (audioDecoder != null) audioDecoder.release();
                audioDecoder = null;
                Log.e(TAG, e.getMessage(), e);
                continue;
            }
            break;
        }
    }


    // =============================================================================================
    // CROP / RE-ENCODE VIDEO FILE
    // =============================================================================================

    // ---------------------------------------------------------------------------------------------
    // cropAsync()

    public Task<Integer> cropAsync(String destinationPath, float startTime, float endTime, Consumer<Integer> progressCallback) {
        return cropAsync(destinationPath, startTime, endTime, progressCallback, null);
    }

    public Task<Integer> cropAsync(String destinationPath, float startTime, float endTime, Consumer<Integer> progressCallback, CancellationToken cancellationToken) {
        final TaskCompletionSource<Integer> cropCompletion = new TaskCompletionSource<>();

        recorderHandler.post(() -> {
            // State is checked and isCropping is set on the handler thread, so only one crop runs
            // at a time. Invalid parameters clear the flag again.
            if (!isInitialized || isCropping) {
                cropCompletion.setResult(ERROR_INVALID_STATE);
                return;
            }

            isCropping = true;

            if (startTime < 0 || endTime <= startTime || TextUtils.isEmpty(destinationPath)) {
                Log.e(TAG, "Invalid parameter:   startTime=" + startTime + "   endTime=" + endTime + "   destinationPath=" + destinationPath);
                isCropping = false;
                cropCompletion.setResult(ERROR_INVALID_PARAMETER);
                return;
            }
            final File outputFile = new File(destinationPath);
            isCroppingCancelled = false;

            Task.run(() -> {
                // The file is copied unchanged only when neither stream needs re-encoding and the
                // range covers the whole file, with endTime compared in milliseconds. This path
                // returns ERROR_NONE_NO_CROP_REQUIRED.
                if (isUsingRawVideo && (!hasAudioTrack || isUsingRawAudio) && startTime == 0 && endTime >= videoDurationMs) {     // no crop or re-encode needed, do a straight file copy
                    try {
                        FileUtil.copyFile(new File(videoPath), outputFile);
                        if (progressCallback != null) {
                            progressCallback.accept(100);
                        }
                        isCropping = false;
                        cropCompletion.setResult(ERROR_NONE_NO_CROP_REQUIRED);
                    } catch (Throwable t) {
                        Log.e(TAG, t.getMessage(), t);
                        isCropping = false;
                        cropCompletion.setResult(ERROR_CANNOT_CROP);
                    }
                    return;
                }

                // startTime and endTime are milliseconds, since endTime is compared with
                // videoDurationMs. The cast truncates before scaling to microseconds, e.g. 1500.7f
                // becomes 1,500,000 µs.
                long timestampOfVideoStartFrame = (long) startTime * 1000L;
                long timestampOfVideoEndFrame = (long) endTime * 1000L;
                long croppedDurationUs = timestampOfVideoEndFrame - timestampOfVideoStartFrame;

                int trackIndex, lastProgressPercentage = 0;
                boolean isVideoEOS = false, isAudioEOS = !hasAudioTrack, isExtractorEOS = false, isVideoEOSQueued = false, isAudioEOSQueued = !hasAudioTrack;
                boolean isVideoStartFrame = true, isFrameDrawn = true;

                int videoDecoderInputBufIndex = -1, audioDecoderInputBufIndex = -1;
                ByteBuffer videoDecoderInputBuf = null, audioDecoderInputBuf = null;
                ByteBuffer[] videoDecoderInputBuffers = null, audioDecoderInputBuffers = null;
                long presentationTimeUs;

                recordingStarted = false;
                recordingFinished = false;

                try {
                    // The extractor, encoder, surfaces and decoders are created here on the
                    // handler thread. shutdown() at the end of each crop releases the extractor,
                    // encoder and surfaces, so a later crop rebuilds them here.
                    recorderHandler.post(() -> {
                        try {
                            if (extractor == null) {
                                initExtractor();
                            }
                            if (videoEncoder == null) {
                                initEncoder();
                            }
                            if (inputSurface == null && !isUsingRawVideo) {
                                initSurfaces();
                            }
                            if (!isUsingRawVideo) {
                                configureVideoDecoder();
                            }
                            if (!isUsingRawAudio && hasAudioTrack) {
                                configureAudioDecoder();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }

                        // surfacesInitialized is set even when setup throws, so the waiting thread
                        // is always released. A failed setup shows up as a null decoder in the
                        // check that follows.
                        synchronized (surfacesInitLock) {
                            surfacesInitialized = true;
                            surfacesInitLock.notifyAll();
                        }
                    });
                    waitForSurfacesToInit();

                    if ((!isUsingRawVideo && videoDecoder == null) || (!isUsingRawAudio && hasAudioTrack && audioDecoder == null)) {
                        // error initializing decoder
                        isCropping = false;
                        cropCompletion.setResult(ERROR_CANNOT_CROP);
                        return;
                    }

                    if (timestampOfVideoStartFrame > 0) {  // start at the last keyframe at or before start time
                        extractor.seekTo(timestampOfVideoStartFrame, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        // When the video is copied raw, the start time becomes the keyframe's own
                        // time. Rebased timestamps (presentationTimeUs minus start) are therefore 0
                        // at that keyframe.
                        if (isUsingRawVideo) {
                            timestampOfVideoStartFrame = extractor.getSampleTime();
                            extractor.seekTo(timestampOfVideoStartFrame, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        }

                        // For a raw copy, duration is recomputed from the keyframe. Example: a start
                        // of 5,000,000 µs with a keyframe at 4,000,000 and an end of 10,000,000
                        // gives 6,000,000 µs.
                        croppedDurationUs = timestampOfVideoEndFrame - timestampOfVideoStartFrame;
                    }

                    outputSurfaceTimestamp = -1L;

                    // Recording must be running before frames are fed, because drawFrame drops
                    // every frame until recordingStarted is true. recordingStarted was cleared
                    // above, so only a fresh callback ends this wait.
                    videoEncoder.startRecording(outputFile);
                    waitForRecordingToStart();

                    if (!isUsingRawVideo) {
                        videoDecoderInputBuffers = videoDecoder.getInputBuffers();
                        startVideoReEncodeLoop(timestampOfVideoStartFrame);   // video re-encode loop
                        // This wait is needed because the feed loop below throws whenever
                        // videoReEncodeRunning is false, and that flag is only set once the
                        // background task starts. The audio loop sets its flag before its task
                        // starts, so it needs no wait.
                        waitForVideoReEncodeToStart();
                    }

                    if (!isUsingRawAudio && hasAudioTrack) {
                        audioDecoderInputBuffers = audioDecoder.getInputBuffers();
                        startAudioReEncodeLoop(timestampOfVideoStartFrame);   // audio re-encode loop
                    }

                    int numAdvanceCallsBeforeProgressBarUpdate = 5;
                    int numAdvanceCallsSinceProgressBarLastUpdated = 0;
                    trackIndex = extractor.getSampleTrackIndex();
                    presentationTimeUs = extractor.getSampleTime();

                    // Both tracks are read from one extractor in file order. Each pass drains
                    // consecutive audio samples, then handles one video sample and advances once it
                    // has been taken (a re-encode pass without a decoder buffer keeps it). The
                    // loop ends once both streams have queued their end of stream, or on
                    // cancellation.
                    while ((!isVideoEOSQueued || !isAudioEOSQueued) && !checkCroppingCancelled(cancellationToken)) {
                        // -----------------------------------------------------------------------------------
                        // audio data:

                        // Queue audio input packets.  This either:
                        // - copies the packet from input (direct copy) & sends it to the recorder/muxer
                        // - sends it to our audio decoder (re-encode), whose output is read in the audio re-encode loop
                        while (((!isExtractorEOS && trackIndex == inputAudioTrackIndex) || (isAudioEOS && !isAudioEOSQueued)) && !checkCroppingCancelled(cancellationToken)) {

                            // The inner loop is entered once more after audio has ended, so the
                            // re-encode path can queue its end-of-stream buffer.
                            if (isUsingRawAudio) {  // direct copy of packet

                                if (!isAudioEOS && isFrameDrawn && presentationTimeUs >= timestampOfVideoStartFrame && presentationTimeUs <= timestampOfVideoEndFrame) {
                                    BufferPool.Buffer audioSegment = audioBufferPool.acquireBuffer();

                                    int sampleSize = extractor.readSampleData(audioSegment.getData(), 0);

                                    // queue the encoded audio packet
                                    if (sampleSize >= 0) {
                                        audioSegment.getData().rewind();

                                        // Timestamps are rebased to the start keyframe and held as
                                        // int microseconds. This covers offsets up to
                                        // 2,147,483,647 µs, about 35.8 minutes.
                                        videoEncoder.newEncodedAudioPacket(audioSegment, sampleSize, (int) (presentationTimeUs - timestampOfVideoStartFrame));

                                    } else {
                                        audioBufferPool.releaseBuffer(audioSegment);
                                    }
                                }

                            } else {    // re-encode audio

                                if (!audioReEncodeRunning && !isAudioEOSQueued && !checkCroppingCancelled(cancellationToken)) {
                                    throw new Exception("Audio re-encode loop has stopped running unexpectedly");
                                }
                                if (audioDecoderInputBuf == null && !isAudioEOSQueued) {
                                    audioDecoderInputBufIndex = audioDecoder.dequeueInputBuffer(200000);
                                    if (audioDecoderInputBufIndex >= 0) {
                                        audioDecoderInputBuf = audioDecoderInputBuffers[audioDecoderInputBufIndex];
                                    } else if (!isAudioEOS) {
                                        continue;   // no input buffer yet, keep this sample for the next pass
                                    }
                                }

                                if (audioDecoderInputBuf != null) {
                                    if (!isAudioEOS) {
                                        // A sample outside the range leaves the dequeued input
                                        // buffer in place for the next sample.
                                        if (isFrameDrawn && presentationTimeUs >= timestampOfVideoStartFrame && presentationTimeUs <= timestampOfVideoEndFrame) {
                                            int sampleSize = extractor.readSampleData(audioDecoderInputBuf, 0);
                                            if (sampleSize >= 0) {
                                                audioDecoder.queueInputBuffer(audioDecoderInputBufIndex,
                                                        0,                                              // offset
                                                        sampleSize,                                     // size
                                                        presentationTimeUs,                             // presentationTimeUs
                                                        0);
                                                // Clearing the buffer makes the next pass dequeue a
                                                // fresh one, because the index is only valid until
                                                // it is queued.
                                                audioDecoderInputBuf = null;
                                            }
                                        }

                                    } else if (!isAudioEOSQueued) {
                                        // An empty buffer flagged end of stream lets the audio
                                        // output loop stop at its BUFFER_FLAG_END_OF_STREAM check.
                                        audioDecoder.queueInputBuffer(audioDecoderInputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        audioDecoderInputBuf = null;
                                        isAudioEOSQueued = true;
                                    }
                                }
                            }

                            if (!isExtractorEOS && hasAudioTrack && trackIndex == inputAudioTrackIndex) {
                                isExtractorEOS = !extractor.advance();
                                trackIndex = extractor.getSampleTrackIndex();
                                presentationTimeUs = extractor.getSampleTime();

                                // A stream ends at the extractor's end, or at its first sample
                                // past the end time. A copied stream has nothing to flush, so for
                                // it ending also counts as queued.
                                isVideoEOS = isExtractorEOS || (trackIndex == inputVideoTrackIndex && presentationTimeUs > timestampOfVideoEndFrame);
                                isAudioEOS = isExtractorEOS || (trackIndex == inputAudioTrackIndex && presentationTimeUs > timestampOfVideoEndFrame);

                                if (isVideoEOS && isUsingRawVideo) {
                                    isVideoEOSQueued = true;
                                }
                                if (isAudioEOS && isUsingRawAudio) {
                                    isAudioEOSQueued = true;
                                }
                            }
                        }

                        // -----------------------------------------------------------------------------------
                        // video data:

                        // Queue video input packet.  This either copies the video packet from input (direct copy),
                        // or sends it to our video decoder, which renders to the input surface to be re-encoded in drawFrame()
                        if (isUsingRawVideo) {  // direct copy of packet
                            if (!isVideoEOS && presentationTimeUs >= timestampOfVideoStartFrame && presentationTimeUs <= timestampOfVideoEndFrame) {
                                BufferPool.Buffer videoSegment = videoBufferPool.acquireBuffer();
                                int sampleSize = extractor.readSampleData(videoSegment.getData(), 0);
                                if (sampleSize >= 0) {
                                    videoSegment.getData().rewind();
                                    videoSegment.getData().limit(sampleSize);

                                    videoEncoder.newEncodedVideoPacket(videoSegment, extractor.getSampleFlags(), (int) (presentationTimeUs - timestampOfVideoStartFrame));

                                } else {
                                    videoBufferPool.releaseBuffer(videoSegment);
                                }
                            }

                        } else {  // re-encode video then queue to recorder/muxer

                            if (!videoReEncodeRunning && !isVideoEOSQueued && !checkCroppingCancelled(cancellationToken)) {
                                throw new Exception("Video re-encode loop has stopped running unexpectedly");
                            }
                            if (videoDecoderInputBuf == null && !isVideoEOSQueued) {
                                videoDecoderInputBufIndex = videoDecoder.dequeueInputBuffer(200000);
                                if (videoDecoderInputBufIndex >= 0) {
                                    videoDecoderInputBuf = videoDecoderInputBuffers[videoDecoderInputBufIndex];
                                } else if (!isVideoEOS && trackIndex == inputVideoTrackIndex) {
                                    continue;   // no input buffer yet, keep this sample for the next pass
                                }
                            }

                            if (videoDecoderInputBuf != null) {
                                if (!isVideoEOS) {
                                    // Samples between the keyframe and the start time are still
                                    // decoded, since later frames depend on them. The output loop
                                    // drops them by timestamp.
                                    if (trackIndex == inputVideoTrackIndex && presentationTimeUs <= timestampOfVideoEndFrame) {
                                        int sampleSize = extractor.readSampleData(videoDecoderInputBuf, 0);     // read from original input video

                                        if (sampleSize >= 0) {
                                            // The first sample at or after the start time is
                                            // stamped with exactly the start time and flagged as a
                                            // key frame, so the first rendered frame has offset 0.
                                            boolean isFirstOutputFrame = presentationTimeUs >= timestampOfVideoStartFrame && isVideoStartFrame;

                                            // flag video keyframe.
                                            boolean isKeyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 || isFirstOutputFrame;

                                            videoDecoder.queueInputBuffer(videoDecoderInputBufIndex,
                                                    0,                                              // offset
                                                    sampleSize,                                     // size
                                                    isFirstOutputFrame ? timestampOfVideoStartFrame : presentationTimeUs,     // presentationTimeUs
                                                    isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);

                                            if (isFirstOutputFrame) {
                                                isVideoStartFrame = false;
                                            }
                                            videoDecoderInputBuf = null;
                                        }
                                    }

                                } else if (!isVideoEOSQueued) {
                                    videoDecoder.queueInputBuffer(videoDecoderInputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    videoDecoderInputBuf = null;
                                    isVideoEOSQueued = true;
                                }
                            }
                        }

                        if (!isExtractorEOS) {
                            if (!isVideoEOS && progressCallback != null && trackIndex == inputVideoTrackIndex && (presentationTimeUs >= timestampOfVideoStartFrame && presentationTimeUs <= timestampOfVideoEndFrame)) {
                                // Progress is computed on every fifth in-range video sample.
                                if (numAdvanceCallsSinceProgressBarLastUpdated % numAdvanceCallsBeforeProgressBarUpdate == 0) {
                                    // Example: start 2,000,000 µs, end 12,000,000 µs, and a sample
                                    // at 7,000,000 µs gives 5,000,000 * 100 / 10,000,000 = 50.
                                    // This is capped at 99; 100 is only sent after the file is
                                    // finished.
                                    int videoProgress = (int) (((presentationTimeUs - timestampOfVideoStartFrame) * 100) / croppedDurationUs);
                                    if (videoProgress > 99) {
                                        videoProgress = 99;
                                    }

                                    if (videoProgress > lastProgressPercentage) {   // don't show progress percentages going backwards
                                        progressCallback.accept(videoProgress);
                                        lastProgressPercentage = videoProgress;
                                    }
                                }
                                numAdvanceCallsSinceProgressBarLastUpdated++;
                            }

                            isExtractorEOS = !extractor.advance();
                            trackIndex = extractor.getSampleTrackIndex();
                            presentationTimeUs = extractor.getSampleTime();

                            isVideoEOS = isExtractorEOS || (trackIndex == inputVideoTrackIndex && presentationTimeUs > timestampOfVideoEndFrame);
                            // Without an audio track, audio counts as ended on every advance.
                            isAudioEOS = !hasAudioTrack || isExtractorEOS || (trackIndex == inputAudioTrackIndex && presentationTimeUs > timestampOfVideoEndFrame);
                            if (isVideoEOS && isUsingRawVideo) {
                                isVideoEOSQueued = true;
                            }
                            if (isAudioEOS && (!hasAudioTrack || isUsingRawAudio)) {
                                isAudioEOSQueued = true;
                            }
                        }
                    }

                    // Both decoder output loops must drain before finishRecording, so that all
                    // decoded output has reached the encoder. fileSaveComplete then ends the final
                    // wait.
                    waitForVideoReEncodeToFinish();
                    waitForAudioReEncodeToFinish();

                    videoEncoder.finishRecording();

                    waitForRecordingToFinish();

                    if (progressCallback != null && !checkCroppingCancelled(cancellationToken)) {
                        progressCallback.accept(100);
                    }

                } catch (Throwable t) {
                    Log.e(TAG, t.getMessage(), t);
                    isCropping = false;
                    cropCompletion.setResult(ERROR_CANNOT_CROP);
                    return;

                } finally {
                    // Decoders are stopped and released on success, failure and cancellation
                    // alike. shutdown() then releases the extractor and encoder.
                    if (videoDecoder != null) {
                        try {
                            videoDecoder.stop();
                            videoDecoder.release();
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                    if (audioDecoder != null) {
                        try {
                            audioDecoder.stop();
                            audioDecoder.release();
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                    try {
                        shutdown();
                    } catch (Exception e) {
                        // do nothing
                    }
                }

                isCropping = false;
                cropCompletion.setResult(ERROR_NONE);
            });
        });

        return cropCompletion.getTask();
    }


    // =============================================================================================
    // Crop thread loops
    // =============================================================================================


    // ---------------------------------------------------------------------------------------------
    // startVideoReEncodeLoop()  (used when re-encoding video)

    private MediaCodec videoDecoder;
    private boolean frameDrawn;   // set once the decoded frame has been drawn to the encoder surface

    private Object videoReEncodeLock = new Object();
    private boolean videoReEncodeRunning = false;

    private void startVideoReEncodeLoop(long timestampOfVideoStartFrame) {
        Task.run(() -> {
            // The check and the set share the lock, so a second start while a loop runs returns at
            // once. notifyAll releases waitForVideoReEncodeToStart.
            synchronized (videoReEncodeLock) {  // do not start loop if loop is already running
                if (videoReEncodeRunning) {
                    return;
                }
                videoReEncodeRunning = true;
                videoReEncodeLock.notifyAll();
            }

            try {
                int outputBufferIndex, numIdleCycles = 0;
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                while (isCropping && !isCroppingCancelled) {
                    // Wait for data from output video decoder / input video encoder
                    outputBufferIndex = videoDecoder.dequeueOutputBuffer(bufferInfo, 10000);

                    if (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        numIdleCycles = 0;
                    }

                    switch (outputBufferIndex) {
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            break;
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            break;
                        case MediaCodec.INFO_TRY_AGAIN_LATER:       // Video decoder could not decode any more output data this time
                            // If no output is obtained after more than 200 consecutive tries, the loop ends
                            numIdleCycles++;
                            break;
                        default:
                            // Empty buffers and frames earlier than the start time are released
                            // without rendering, so they never reach drawFrame.
                            boolean doRender = bufferInfo.size != 0 && bufferInfo.presentationTimeUs >= timestampOfVideoStartFrame;
                            if (doRender) {
                                // frameDrawn is cleared before the buffer is released for
                                // rendering. If it were cleared afterwards, drawFrame could
                                // already have set it to true, and waitForDrawFrame would then
                                // wait for a frame that never comes.
                                frameDrawn = false;
                                // This is in microseconds from the crop start; inputFrameAvailable
                                // converts it to nanoseconds.
                                outputSurfaceTimestamp = bufferInfo.presentationTimeUs - timestampOfVideoStartFrame;
                            }

                            videoDecoder.releaseOutputBuffer(outputBufferIndex, doRender);

                            // wait until drawFrame() has drawn this frame
                            if (doRender) {
                                // Only one frame is in flight at a time. inputFrameAvailable reads
                                // outputSurfaceTimestamp when the frame arrives, so the next
                                // frame's timestamp must not be written until this one has been
                                // drawn.
                                waitForDrawFrame();
                            }

                            break;
                    }

                    // All decoded video frames have been rendered, decoder finished
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                    // With a 10,000 µs dequeue timeout, 200 idle cycles are about 2 seconds with
                    // no decoder output.
                    if (numIdleCycles > 200) {
                        break;      // video decoder output dequeue timed out
                    }
                }

            } catch (Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }

            // This is reached on every exit, including exceptions, so the running flag is always
            // cleared when the loop ends.
            synchronized (videoReEncodeLock) {  // video re-encode loop finished, notify waitForVideoReEncodeToFinish()
                videoReEncodeRunning = false;
                videoReEncodeLock.notifyAll();
            }
        });
    }


    // ---------------------------------------------------------------------------------------------
    // startAudioReEncodeLoop()  (used when re-encoding audio)
    //
    // Reads decoded audio from the audio decoder and passes the samples to the recording encoder

    private MediaCodec audioDecoder;

    private Object audioReEncodeLock = new Object();
    private boolean audioReEncodeRunning = false;

    private void startAudioReEncodeLoop(long timestampOfVideoStartFrame) {
        // The running flag is set before the task starts, so the feed loop sees the loop as
        // running straight away.
        if (audioReEncodeRunning) return;
        audioReEncodeRunning = true;
        Task.run(() -> {
            try {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                int outputBufferIndex, numIdleCycles = 0;
                byte[] audioDecodedBuf;
                ByteBuffer[] audioDecoderOutputBuffers = audioDecoder.getOutputBuffers();

                while (isCropping && !isCroppingCancelled) {
                    outputBufferIndex = audioDecoder.dequeueOutputBuffer(bufferInfo, 10000);       // wait for data from output decoder

                    if (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        numIdleCycles = 0;  // we received some data, reset numIdleCycles
                    }

                    switch (outputBufferIndex) {
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            break;
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            // The old buffer array is no longer valid after this signal, so it is
                            // fetched again.
                            audioDecoderOutputBuffers = audioDecoder.getOutputBuffers();
                            break;
                        case MediaCodec.INFO_TRY_AGAIN_LATER:       // Audio decoder could not decode any more output data this time
                            // If no output is obtained after more than 200 consecutive tries, the loop ends
                            numIdleCycles++;
                            break;

                        default:
                            if (bufferInfo.size > 0) {
                                // The decoded samples are copied out because the output buffer
                                // goes back to the codec right after.
                                audioDecodedBuf = new byte[bufferInfo.size];
                                audioDecoderOutputBuffers[outputBufferIndex].position(bufferInfo.offset);
                                audioDecoderOutputBuffers[outputBufferIndex].get(audioDecodedBuf, 0, bufferInfo.size);        // audioDecodedBuf now contains the decoded audio

                                // write audio to recording encoder
                                videoEncoder.newAudioSamples(audioDecodedBuf, bufferInfo.size, (int) (bufferInfo.presentationTimeUs - timestampOfVideoStartFrame));
                            }

                            // Once the output buffer is released to the codec, it must not be used any more
                            audioDecoder.releaseOutputBuffer(outputBufferIndex, false);
                            break;
                    }

                    // All decoded frames have been rendered, decoder done
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                    if (numIdleCycles > 200) {
                        break;
                    }
                }

            } catch (Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }

            synchronized (audioReEncodeLock) {
                audioReEncodeRunning = false;
                audioReEncodeLock.notifyAll();
            }
        });
    }


    // ---------------------------------------------------------------------------------------------
    // checkCroppingCancelled() - return true if cancel crop request has been received

    protected boolean checkCroppingCancelled(CancellationToken ct) {
        // Once set, the cancelled flag stays true until the next cropAsync clears it, which stops
        // both loops and the feed loop.
        if (isCropping && ct != null && ct.isCancellationRequested()) {
            isCroppingCancelled = true;
        }
        return isCroppingCancelled;
    }


    // =============================================================================================
    // CROP CANCEL / RESET / SHUT DOWN
    // =============================================================================================

    private volatile boolean isCropping, isCroppingCancelled;

    /**
     * This reports true only while a crop is running.
     */
    public boolean isCroppingCancelled() {
        return isCropping && isCroppingCancelled;
    }

    public void cancelCropping() {
        if (isCropping) {
            isCroppingCancelled = true;
        }
    }

    private boolean isShuttingDown = false;

    private Object shutdownLock = new Object();

    private void shutdown() {
        // The flag is set before posting, so a waiter that arrives before the release runs still
        // waits.
        isShuttingDown = true;

        Runnable release = () -> {
            if (extractor != null) {
                extractor.release();
                extractor = null;
                inputAudioFormat = null;
                inputVideoFormat = null;
            }
            if (videoEncoder != null) {
                videoEncoder.shutdown();
                videoEncoder = null;
            }
            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }
            if (inputSurfaceTexture != null) {
                inputSurfaceTexture.release();
                inputSurfaceTexture = null;
            }
            if (mFullFrameBlit != null) {
                mFullFrameBlit.release(true);
                mFullFrameBlit = null;
            }
            if (outputSurface != null) {
                outputSurface.release();
                outputSurface = null;
            }

            // This is cleared so the next crop waits for its own surface setup.
            surfacesInitialized = false;

            if (mEglCore != null) {
                mEglCore.release();
                mEglCore = null;
            }

            synchronized (shutdownLock) {
                isShuttingDown = false;
                shutdownLock.notifyAll();    // shutdown finished, notify other threads waiting to shutdown
            }
        };
        if (Looper.myLooper() == recorderHandler.getLooper()) {
            release.run();      // already on the handler thread, release now
        } else {
            recorderHandler.post(release);
        }
        waitForShutdownToFinish();
    }

    /**
     * shutdown() leaves isInitialized unchanged; this clears it, so crops are refused until
     * initializeAsync runs again.
     */
    public void reset() {
        isInitialized = false;
        shutdown();
    }


    // =============================================================================================
    // MISC CODE sections
    // =============================================================================================

    // Thread lock locations:
    // 1 - waitForSurfacesToInit()      (surfaces will be initialized by the time background crop job is started)
    // 2 - waitForDrawFrame()           (waits for last image to be drawn to video capture surface before feeding next frame)
    // 3 - waitForRecordingToStart()    (does not proceed until recording encoder is ready and recording has started)
    // 4 - waitForRecordingToFinish()   (waits for recording to finish)
    // 5 - waitForVideoReEncodeToStart() / waitForVideoReEncodeToFinish()
    // 6 - waitForAudioReEncodeToFinish()
    // 7 - waitForShutdownToFinish()


    // ---------------------------------------------------------------------------------------------
    // Thread lock - Wait for surfaces and egl context to be initialized

    private Object surfacesInitLock = new Object();

    private void waitForSurfacesToInit() {
        synchronized (surfacesInitLock) {

            while (!surfacesInitialized) {
                try {
                    surfacesInitLock.wait();
                } catch (Exception e) {
                }
            }
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Thread lock - Wait until each image is drawn to encoder surface before encoding and drawing the next image

    private Object drawFrameLock = new Object();

    private void waitForDrawFrame() {
        synchronized (drawFrameLock) {

            while (!frameDrawn) {
                try {
                    drawFrameLock.wait();
                } catch (Exception e) {
                }
            }
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Thread lock - Wait until recorder has started and is ready

    private Object recordingStartedLock = new Object();

    private boolean recordingStarted;

    private void waitForRecordingToStart() {
        synchronized (recordingStartedLock) {

            while (!recordingStarted) {
                try {
                    recordingStartedLock.wait();
                } catch (Exception e) {
                }
            }
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Thread lock - Wait until the recorder reports that recording is finished

    private Object recordingFinishedLock = new Object();

    private boolean recordingFinished;

    private void waitForRecordingToFinish() {
        synchronized (recordingFinishedLock) {

            while (!recordingFinished) {
                try {
                    recordingFinishedLock.wait();
                } catch (Exception e) {
                }
            }
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Thread lock - Wait for Video re-encode loop to start / finish running

    private void waitForVideoReEncodeToStart() {
        synchronized (videoReEncodeLock) {

            while (!videoReEncodeRunning) {
                try {
                    videoReEncodeLock.wait();
                } catch (Exception e) {
                }
            }
        }
    }

    private void waitForVideoReEncodeToFinish() {
        synchronized (videoReEncodeLock) {

            while (videoReEncodeRunning) {
                try {
                    videoReEncodeLock.wait();
                } catch (Exception e) {
                }
            }
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Thread lock - Wait for Audio re-encode loop to finish running

    private void waitForAudioReEncodeToFinish() {
        synchronized (audioReEncodeLock) {

            while (audioReEncodeRunning) {
                try {
                    audioReEncodeLock.wait();
                } catch (Exception e) {
                }
            }
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Thread lock - Wait for shutdown() to finish

    private void waitForShutdownToFinish() {
        synchronized (shutdownLock) {

            while (isShuttingDown) {
                try {
                    shutdownLock.wait(300);
                } catch (Exception e) {
                }
                // The wait is bounded. After one notify or a 300 ms timeout, the flag is cleared
                // and this returns, whether or not the posted release has run. When shutdown() is
                // called on recorderHandler's thread, the release has already run inline.
                isShuttingDown = false;
            }
        }
    }


    // =============================================================================================
    // CALLBACK METHODS
    // =============================================================================================

    // ---------------------------------------------------------------------------------------------
    // RECORDING ENCODER CALLBACK METHODS

    private BufferPool videoBufferPool;
    private BufferPool audioBufferPool;

    private long outputSurfaceTimestamp;    // timestamp (µs from crop start) of the frame being rendered
    private float[] inputMatrix = null;


    // ---------------------------------------------------------------------------------------------
    // inputFrameAvailable() - called when the video decoder has rendered a frame to the input surface
    //
    // Posts a draw request to the handler, carrying the frame's timestamp in nanoseconds.

    final void inputFrameAvailable(SurfaceTexture surfaceTexture) {
        // The timestamp is read when the frame arrives and converted from µs to ns for
        // setPresentationTime: 33,333 µs becomes 33,333,000 ns.
        recorderHandler.sendMessage(recorderHandler.obtainMessage(1, new Long(
                outputSurfaceTimestamp * 1000)
        ));
    }

    // ---------------------------------------------------------------------------------------------
    // recording

    private RecordingEncoder videoEncoder;

    @Override
    public void drawFrame(Long nanoTimestamp) {
        long timestampNs = nanoTimestamp.longValue();

        outputSurface.makeCurrent();

        // updateTexImage runs for every frame, including dropped ones, because the SurfaceTexture
        // does not signal another frame until the current one has been latched.
        inputSurfaceTexture.updateTexImage();

        // Frames that arrive before recording has started, or while outputSurfaceTimestamp still
        // holds -1 (-1000 ns after scaling), are consumed and handed back to the waiting loop
        // without being encoded.
        if (!recordingStarted || timestampNs < 0) {
            synchronized (drawFrameLock) {
                frameDrawn = true;
                drawFrameLock.notifyAll();
            }
            return;
        }

        if (mEglCore == null) {
            return;
        }

        if (inputMatrix == null) {
            // The matrix is computed once per loaded video and reused for its later frames.
            inputMatrix = MatrixUtil.MATRIX_180;
            if (videoRotation != 0) {
                inputMatrix = MatrixUtil.rotate(inputMatrix, videoRotation);
            }
        }

        // The viewport may start at negative coordinates and extend past the surface. GL clips
        // whatever falls outside, which is what performs the crop.
        GLES20.glViewport(mVideoCaptureRect.left, mVideoCaptureRect.top,
                mVideoCaptureRect.width(), mVideoCaptureRect.height());
        mFullFrameBlit.drawFrame(inputTextureId, inputMatrix);

        videoEncoder.frameAvailableSoon();

        // encoder now has access to this surface we just edited (GL)

        outputSurface.setPresentationTime(timestampNs);
        outputSurface.swapBuffers();

        synchronized (drawFrameLock) {
            frameDrawn = true;
            drawFrameLock.notifyAll();
        }
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    public void fileSaveComplete(int what) {
        synchronized (recordingFinishedLock) {
            recordingFinished = true;
            recordingFinishedLock.notifyAll();
        }
    }

    @Override
    public void recordingStarted() {
        // For synchronizing flow for video capture.
        synchronized (recordingStartedLock) {
            recordingStarted = true;
            recordingStartedLock.notifyAll();
        }
    }

    @Override
    public void recordingPaused() {
    }

    @Override
    public void recordingResumed() {
    }
}
