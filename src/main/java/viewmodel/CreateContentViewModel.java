/*
 * Runs a capture-and-edit screen that records video (mode 0), takes photos (mode 1), or picks
 * media, then stages the result for editing and processing. The view model writes request fields
 * (modeRequest, contentStateRequest, recorderRequest, processRequested) that the view acts on. The
 * view reports back through mode, contentState, status, recordedTimeMs, pictureTaken and the
 * processing fields, all dispatched by one callback. Some changes are parked in pending fields and
 * applied in onBindingsExecuted after needExecuteBindings forces a binding pass. When processing
 * completes, the page action decides whether to return a result, send a message or open the
 * creation flow.
 */
package viewmodel;

import activity.PageActivity;

import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import application.Dumbstruck;

import binding.PropertyToBooleanField;
import binding.PropertyToField;
import binding.PropertyToIntField;

import com.evdevo.dumbstruck.R;

import content.ContentResult;
import content.StagedContent;
import content.edit.tool.CaptionTool;
import content.edit.tool.DrawTool;
import content.edit.tool.EditingTool;
import content.edit.tool.ErrorArgs;
import content.edit.tool.PhotoCropTool;
import content.edit.tool.StickerTool;
import content.edit.tool.VideoTrimTool;

import java.io.File;

import model.dumbstruck.Message;
import model.dumbstruck.User;
import model.media.MediaReference;

import navigation.NavigationRequest;

import page.Action;
import page.PageLinkData;

import span.SpanReplacement;

import threading.Async;

import util.CameraUtil;
import util.MediaUtil;
import util.SpannableStringUtil;

import video.Trimmer;

import view.listener.OnPressListener;
import view.listener.OnReleaseListener;
import view.tooltip.ToolTip;
import view.tooltip.ToolTipItem;

public class CreateContentViewModel extends PageViewModel {
    /**
     * The photo set is used for taken or picked photos and the video set for recorded or picked
     * videos. ACQUIRE_PHOTO_TOOLS replaces the photo set when the page's action is ACQUIRE_PHOTO,
     * so only cropping is offered.
     */
    private static final Class<? extends EditingTool>[] EDIT_PHOTO_TOOLS = new Class[]{
            PhotoCropTool.class, DrawTool.class, CaptionTool.class, StickerTool.class
    };
    private static final Class<? extends EditingTool>[] EDIT_VIDEO_TOOLS = new Class[]{
            VideoTrimTool.class, DrawTool.class, CaptionTool.class, StickerTool.class
    };
    private static final Class<? extends EditingTool>[] ACQUIRE_PHOTO_TOOLS = new Class[]{
            PhotoCropTool.class
    };

    /**
     * Icon span substituted into the record tooltip text by SpannableStringUtil.format below.
     */
    public static final SpanReplacement NEXT_ICON_REPLACEMENT = SpannableStringUtil.createIconReplacement(
            Dumbstruck.Context(), R.drawable_2.next_blue, 10);

    /**
     * Tooltip anchored to the camera action button. Only the video list holds it, so
     * watchModeToolTips shows it in mode 0 and stops it in mode 1, where the photo list is empty.
     */
    private static final ToolTipItem recordActionToolTip = ToolTipItem.forViewId(R.id.cameraActionButton)
            .withName("CreateContentRecordAction")
            .withToolTip(new ToolTip()
                    .withText(SpannableStringUtil.format(Dumbstruck.string(R.string.tooltip_create_content_record), NEXT_ICON_REPLACEMENT))
                    .withColor(Dumbstruck.color(R.color.medium_grey))
                    .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW));
    private static final ToolTipItem[] videoToolTips = new ToolTipItem[]{recordActionToolTip};
    private static final ToolTipItem[] pictureToolTips = new ToolTipItem[0];

    /**
     * Read from page link data in onInitialize. Both stay null when the page has no link data,
     * which makes every action check below fall to its default branch.
     */
    private Action action;
    private User userParam;
    /**
     * Set by takePicture and cleared in onPictureTakenChanged; while set, the action button
     * ignores clicks and presses.
     */
    private boolean isTakingPicture;
    /**
     * These flags make onResume request each permission at most once for the life of this view
     * model, even after a denial.
     */
    private boolean recordVideoPermissionAttempted;
    private boolean readStoragePermissionAttempted;
    /**
     * Built in onProcessingCompletedChanged and consumed when processing drops to false.
     * onForwardButtonClicked nulls it before each new processing request, so an earlier result is
     * never delivered for new content.
     */
    private ContentResult contentResult;

    public final ObservableField<CharSequence> videoTitle = new ObservableField<>("");
    public final ObservableField<CharSequence> photoTitle = new ObservableField<>("");

    /**
     * Fixed file in the cache directory; onRecordingFinished stages this same path, so each
     * recording replaces the last.
     */
    public final ObservableField<String> videoPath = new ObservableField<>(
            new File(Dumbstruck.Current().getCacheDir(), "tmp_content.mp4").getAbsolutePath());
    /**
     * Forward enables once 3000 ms are recorded, and recording pauses at 10000 ms with
     * resumeRecording refusing afterwards. For example, at 3500 ms forward is enabled, and at
     * 10000 ms pauseRecording runs.
     */
    public final ObservableInt maxRecordTimeMs = new ObservableInt(10000);
    public final ObservableInt minRecordTimeMs = new ObservableInt(3000);
    public final ObservableField<String> title = new ObservableField<>("VIDEO");
    public final ObservableBoolean forwardEnabled = new ObservableBoolean(false);
    public final ObservableBoolean backEnabled = new ObservableBoolean(true);
    public final View.OnClickListener onClickForward = v -> onForwardButtonClicked(v);

    /**
     * pickerMediaType follows mode in onModeChanged. pickerMediaTypes drops from 3 to 2 for
     * ACQUIRE_PHOTO.
     */
    public final ObservableInt pickerMediaType = new ObservableInt(0);
    public final ObservableInt pickerMediaTypes = new ObservableInt(3);

    public final ObservableBoolean canChangeMode = new ObservableBoolean(true);
    /**
     * Bit flags written by the view and decoded in updateAvailableFunctionality.
     */
    public final ObservableInt functionality = new ObservableInt();
    public final PropertyToIntField functionalityToSource = new PropertyToIntField(functionality);
    /**
     * Set to 0 for ACQUIRE_PHOTO; onSwapButtonClicked flips it through CameraUtil.
     */
    public final ObservableInt facingDirection = new ObservableInt(1);
    public final ObservableBoolean flashAvailable = new ObservableBoolean();
    public final ObservableBoolean backCameraAvailable = new ObservableBoolean();
    public final ObservableBoolean flashOn = new ObservableBoolean();
    public final ObservableBoolean gridOn = new ObservableBoolean();
    public final View.OnClickListener onClickFlash = v -> onFlashButtonClicked(v);
    public final View.OnClickListener onClickSwap = v -> onSwapButtonClicked(v);
    public final View.OnClickListener onClickGrid = v -> onGridButtonClicked(v);

    /**
     * Command number for the recorder. startRecording sets 1 and stopRecording sets 2, or 3 on
     * cancel. pauseRecording sets 4, resumeRecording 5 and takePicture 6. onPause and onPreFinish
     * set 7, onResume sets 8 and applyCameraChanges sets 9. Camera-setting edits, mode changes and
     * the 0x200 status drop set 0.
     */
    public final ObservableInt recorderRequest = new ObservableInt();
    /**
     * Bit set written by the view; onStatusChanged diffs it against currentStatus.
     */
    public final ObservableInt status = new ObservableInt();
    public final PropertyToIntField statusToSource = new PropertyToIntField(status);
    public final ObservableInt recordedTimeMs = new ObservableInt(0);
    public final PropertyToIntField recordedTimeMsToSource = new PropertyToIntField(recordedTimeMs);
    public final ObservableField<Bitmap> pictureTaken = new ObservableField<>();
    public final PropertyToField<Bitmap> pictureTakenToSource = new PropertyToField<>(pictureTaken);

    /**
     * mode starts at -1, which onModeChanged ignores and onBackPressed treats as no mode
     * established yet. The view moves mode and contentState toward the request values.
     */
    public final ObservableInt modeRequest = new ObservableInt(0);
    public final ObservableInt mode = new ObservableInt(-1);
    public final PropertyToIntField modeToSource = new PropertyToIntField(mode);
    public final ObservableInt contentStateRequest = new ObservableInt(0);
    public final ObservableInt contentState = new ObservableInt(0);
    public final PropertyToIntField contentStateToSource = new PropertyToIntField(contentState);
    public final View.OnClickListener onClickMode = v -> onModeButtonClicked(v);
    public final View.OnClickListener onClickPicker = v -> onPickerButtonClicked(v);
    public final View.OnClickListener onClickAction = v -> onActionButtonClicked(v);
    public final OnPressListener onPressAction = v -> onActionButtonPressed(v);
    public final OnReleaseListener onReleaseAction = v -> onActionButtonReleased(v);

    /**
     * Cleared while contentState is 2, and also before a picked video is staged.
     */
    public final ObservableBoolean previewPlayerEnabled = new ObservableBoolean(true);
    public final ObservableField<MediaReference> selectedMedia = new ObservableField<>();
    public final PropertyToField<MediaReference> selectedMediaToSource = new PropertyToField<>(selectedMedia);

    /**
     * Always set before contentStateRequest moves to 2, so the edit stage has content and tools
     * when it appears.
     */
    public final ObservableField<StagedContent> stagedContent = new ObservableField<>();
    public final ObservableField<Class<? extends EditingTool>[]> editTools = new ObservableField<>();

    public final ObservableBoolean isRecording = new ObservableBoolean();
    public final ObservableBoolean isRecordingPaused = new ObservableBoolean();

    /**
     * processRequested asks the view to process the staged content. processing,
     * processingCompleted and processingError report the outcome back.
     */
    public final ObservableBoolean processRequested = new ObservableBoolean();
    public final ObservableBoolean processing = new ObservableBoolean();
    public final PropertyToBooleanField processingToSource = new PropertyToBooleanField(processing);
    public final ObservableBoolean processingCompleted = new ObservableBoolean();
    public final PropertyToBooleanField processingCompletedToSource = new PropertyToBooleanField(processingCompleted);

    public final ObservableField<ErrorArgs> processingError = new ObservableField<>();
    public final PropertyToField<ErrorArgs> processingErrorToSource = new PropertyToField<>(processingError);

    public final ObservableBoolean recordVideoPermissionGranted = new ObservableBoolean();
    public final ObservableBoolean readStoragePermissionGranted = new ObservableBoolean();


    /**
     * Values held until the next binding pass; onBindingsExecuted applies and clears them. For
     * pendingContentStateRequest, -1 means nothing pending.
     */
    private Class<? extends EditingTool>[] pendingTools;
    private StagedContent pendingStagedContent;
    private int pendingContentStateRequest = -1;
    private boolean hasPendingCameraChanges;
    /**
     * Last status seen, kept so onStatusChanged can find flipped bits and isReady can test the
     * current ones.
     */
    private int currentStatus;

    /**
     * One callback is shared by the view model and nine observables and branches on sender
     * identity. Notifications from any other sender, including the view model itself, match no
     * branch.
     */
    private Observable.OnPropertyChangedCallback propertyChangeCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (sender == functionality) {
                updateAvailableFunctionality();
            } else if (sender == status) {
                onStatusChanged();
            } else if (sender == recordedTimeMs) {
                onRecordedTimeChanged();
            } else if (sender == pictureTaken) {
                onPictureTakenChanged();
            } else if (sender == mode) {
                onModeChanged();
            } else if (sender == contentState) {
                onContentStateChanged();
            } else if (sender == processing) {
                onProcessingStateChanged();
            } else if (sender == processingCompleted) {
                onProcessingCompletedChanged();
            } else if (sender == processingError) {
                onProcessingErrorChanged();
            }
        }
    };

    @Override
    public void onInitialize(PageActivity<?> activity) {
        // With mode at its initial -1 neither branch matches; tooltips start from onModeChanged
        // once the view reports a mode.
        watchModeToolTips();

        // Each registration here is undone in onPreFinish. Watching a new field means adding it in
        // both places and a branch in propertyChangeCallback.
        addOnPropertyChangedCallback(propertyChangeCallback);
        functionality.addOnPropertyChangedCallback(propertyChangeCallback);
        status.addOnPropertyChangedCallback(propertyChangeCallback);
        mode.addOnPropertyChangedCallback(propertyChangeCallback);
        contentState.addOnPropertyChangedCallback(propertyChangeCallback);
        recordedTimeMs.addOnPropertyChangedCallback(propertyChangeCallback);
        pictureTaken.addOnPropertyChangedCallback(propertyChangeCallback);
        processing.addOnPropertyChangedCallback(propertyChangeCallback);
        processingCompleted.addOnPropertyChangedCallback(propertyChangeCallback);
        processingError.addOnPropertyChangedCallback(propertyChangeCallback);

        // Permissions already held set the granted flags now, so onResume does not request them
        // again.
        if (Dumbstruck.Permissions().hasPermission(4)) {
            recordVideoPermissionGranted.set(true);
            onRecordVideoPermissionGranted();
        }
        if (Dumbstruck.Permissions().hasPermission(5)) {
            readStoragePermissionGranted.set(true);
            onReadStoragePermissionGranted();
        }

        PageLinkData pageLinkData = activity.getPageLinkData();
        if (pageLinkData != null) {
            action = pageLinkData.getAction();
            userParam = pageLinkData.getParamAs("u", User.class);

            // Acquiring a photo fixes photo mode, sets facingDirection to 0 and forbids mode
            // changes. Because modeRequest is then 1 and canChangeMode is false, onResume never
            // asks for permission 4.
            if (action == Action.ACQUIRE_PHOTO) {
                pickerMediaTypes.set(2);
                modeRequest.set(1);
                facingDirection.set(0);
                canChangeMode.set(false);
            }
        }
    }

    private void onRecordVideoPermissionGranted() {
    }

    private void onReadStoragePermissionGranted() {
    }

    /**
     * Swaps which tooltip list is watched; mode -1 leaves the current watches as they are.
     */
    private void watchModeToolTips() {
        int mode = this.mode.get();
        if (mode == 0) {
            Dumbstruck.ToolTip().stopWatching(this, pictureToolTips);
            Dumbstruck.ToolTip().watch(this, videoToolTips);
        } else if (mode == 1) {
            Dumbstruck.ToolTip().stopWatching(this, videoToolTips);
            Dumbstruck.ToolTip().watch(this, pictureToolTips);
        }
    }

    /**
     * forwardEnabled is cleared first so repeated taps do nothing. Every path that cannot proceed
     * sets it back, such as a picked image that MediaUtil cannot decode or an unsupported video.
     */
    final void onForwardButtonClicked(View view) {
        if (forwardEnabled.get()) {
            forwardEnabled.set(false);
            if (isRecording.get()) {
                // Stops without cancel so the recording is kept; staging happens later in
                // onRecordingFinished, when status bit 0x80 rises.
                stopRecording(false);
            } else if (contentState.get() == 1) {
                MediaReference selectedMedia = this.selectedMedia.get();
                if (selectedMedia != null) {
                    // A picked photo is staged at once with content source 1. A picked video first
                    // needs an asynchronous support check.
                    if (selectedMedia.getType() == 1) {
                        Bitmap image = MediaUtil.getImage(selectedMedia);
                        if (image != null) {
                            Dumbstruck.EventTracking().trackEvent("CreateUploadPhotoSelected");
                            stagedContent.set(new StagedContent(image, 1));
                            editTools.set(action == Action.ACQUIRE_PHOTO ? ACQUIRE_PHOTO_TOOLS : EDIT_PHOTO_TOOLS);
                            contentStateRequest.set(2);
                        } else {
                            forwardEnabled.set(true);
                        }
                    } else if (selectedMedia.getType() == 0 &&
                            !TextUtils.isEmpty(selectedMedia.getPath())) {
                        // The result arrives on the main thread. The staging goes through pending
                        // fields plus a binding pass after the preview player is disabled, so the
                        // player is switched off in bindings before the video and state 2 are
                        // applied.
                        Trimmer.checkSupported(selectedMedia.getPath())
                                .continueOnMainTread(result -> {
                                    boolean supported = (Boolean) result;
                                    if (supported) {
                                        Dumbstruck.EventTracking().trackEvent("CreateUploadVideoSelected");

                                        pendingTools = EDIT_VIDEO_TOOLS;
                                        // Source 1 marks picked content. onBackPressed uses it to
                                        // return to the picker instead of the camera, while taken
                                        // and recorded content use 0.
                                        pendingStagedContent = new StagedContent(selectedMedia.getPath(), 1);
                                        pendingContentStateRequest = 2;
                                        previewPlayerEnabled.set(false);
                                        needExecuteBindings.set(true);
                                    } else {
                                        Dumbstruck.Alert().showOkAlert(R.string.video_unsupported_alert_title, R.string.video_unsupported_alert_message);
                                        forwardEnabled.set(true);
                                    }
                                });
                    }
                } else {
                    forwardEnabled.set(true);
                }
            } else if (contentState.get() == 2) {
                // Resets the staged content and asks for processing. notifyChange forces a
                // notification even if processRequested was already true, because
                // ObservableBoolean.set notifies only on a value change.
                contentResult = null;
                stagedContent.get().reset();
                processRequested.set(true);
                processRequested.notifyChange();
                forwardEnabled.set(false);
            }
        }
    }

    final void onFlashButtonClicked(View view) {
        if (isReady() && flashAvailable.get()) {
            // Recorder gets 0 now and the flagged change is sent as 9 by onBindingsExecuted after
            // the flash binding has run; ignored while not ready or without a flash.
            recorderRequest.set(0);
            hasPendingCameraChanges = true;
            flashOn.set(!flashOn.get());
            needExecuteBindings.set(true);
        }
    }

    final void onSwapButtonClicked(View view) {
        // Same two-step pattern as flash, here for a camera direction swap; needs a back camera.
        if (isReady() && backCameraAvailable.get()) {
            recorderRequest.set(0);
            hasPendingCameraChanges = true;
            facingDirection.set(CameraUtil.getOppositeFacingDirection(facingDirection.get()));
            needExecuteBindings.set(true);
        }
    }

    final void onGridButtonClicked(View view) {
        // Needs no readiness check since nothing is sent to the recorder.
        gridOn.set(!gridOn.get());
        needExecuteBindings.set(true);
    }

    final void onModeButtonClicked(View view) {
        // Toggles only once the view has reached the last request. For example, with mode 0 and
        // request 0 a tap requests 1, and further taps are ignored until mode becomes 1. While
        // recording, modeRequest is -1, so the button is blocked.
        if (isReady() && mode.get() == modeRequest.get()) {
            modeRequest.set(mode.get() == 0 ? 1 : 0);
        }
    }

    final void onPickerButtonClicked(View view) {
        // Does nothing if the picker is already requested; without read-storage permission an
        // alert is shown instead.
        if (isReady() && contentStateRequest.get() != 1) {
            if (readStoragePermissionGranted.get()) {
                contentStateRequest.set(1);
            } else {
                Dumbstruck.Alert().showOkAlert(R.string.permission_error_alert_title,
                        R.string.permission_error_media_picker_alert_message);
            }
        }
    }

    final void onActionButtonClicked(View view) {
        // Clicks only take photos; video uses press and release.
        if (!isTakingPicture && !isRecording.get() && isReady()) {
            if (modeRequest.get() == 1 && mode.get() == 1) {
                takePicture();
            }
        }
    }

    final void onActionButtonPressed(View view) {
        // Pressing in video mode starts a recording that begins paused, and the check below then
        // resumes it in the same press. Holding records and releasing pauses, so repeated presses
        // add to recordedTimeMs until the maximum.
        if (!isTakingPicture && isReady()) {
            if (modeRequest.get() == 0 &&
                    mode.get() == 0 && !isRecording.get()) {
                if (recordVideoPermissionGranted.get()) {
                    startRecording();
                } else {
                    Dumbstruck.Alert().showOkAlert(R.string.permission_error_alert_title,
                            R.string.permission_error_record_video_alert_message);
                }
            }
            if (isRecording.get() && isRecordingPaused.get()) {
                resumeRecording();
            }
        }
    }

    final void onActionButtonReleased(View view) {
        // Releasing pauses an active recording; stopping only happens through forward, back or
        // onPause.
        if (isReady() && isRecording.get() && !isRecordingPaused.get()) {
            pauseRecording();
        }
    }

    @Override
    protected void onBindingsExecuted() {
        // Runs on the handler after bindings. Each pending value is read, then cleared before it
        // is set so it is applied once. Camera changes go first, then content and tools, and the
        // content state last, so state 2 finds content and tools in place.
        Dumbstruck.runOnHandler(() -> {
            final boolean hasPendingCameraChanges = this.hasPendingCameraChanges;
            final StagedContent pendingStagedContent = this.pendingStagedContent;
            final Class<? extends EditingTool>[] pendingTools = this.pendingTools;
            final int pendingContentStateRequest = this.pendingContentStateRequest;

            if (hasPendingCameraChanges) {
                applyCameraChanges();
            }

            if (pendingStagedContent != null) {
                this.pendingStagedContent = null;
                stagedContent.set(pendingStagedContent);
            }
            if (pendingTools != null) {
                this.pendingTools = null;
                editTools.set(pendingTools);
            }
            if (pendingContentStateRequest >= 0) {
                this.pendingContentStateRequest = -1;
                contentStateRequest.set(pendingContentStateRequest);
            }
        });
    }

    /**
     * Stages the recording with source 0 and resets the recorded time. The reset reaches
     * onRecordedTimeChanged, which does nothing at 0.
     */
    private void onRecordingFinished() {
        Dumbstruck.EventTracking().trackEvent("CreateVideoTaken");
        stagedContent.set(new StagedContent(videoPath.get(), 0));
        editTools.set(EDIT_VIDEO_TOOLS);
        contentStateRequest.set(2);
        recordedTimeMs.set(0);
    }

    /**
     * The flag is cleared first so later passes don't resend. notifyChange makes a repeated 9
     * still notify; it is called from onBindingsExecuted and when status bit 2 rises.
     */
    private void applyCameraChanges() {
        hasPendingCameraChanges = false;
        recorderRequest.set(9);
        recorderRequest.notifyChange();
        needExecuteBindings.set(true);
    }

    private void updateAvailableFunctionality() {
        // The flash bit depends on mode: bit 4 in mode 0 and bit 2 otherwise, including mode -1.
        // For example, functionality 5 in mode 0 gives flash and back camera, while in mode 1 it
        // gives back camera only.
        flashAvailable.set(mode.get() == 0 ?
                (functionality.get() & 4) != 0 : (functionality.get() & 2) != 0);
        backCameraAvailable.set((functionality.get() & 1) != 0);
        needExecuteBindings.set(true);
    }

    private void startRecording() {
        // Starts paused with time 0. modeRequest -1 blocks the mode button and photo clicks while
        // recording. stayAwake is paired with allowSleep in stopRecording.
        if (!isRecording.get()) {
            Dumbstruck.stayAwake();
            isRecording.set(true);
            isRecordingPaused.set(true);
            recordedTimeMs.set(0);
            modeRequest.set(-1);
            recorderRequest.set(1);
        }
    }

    private void pauseRecording() {
        if (isRecording.get() && !isRecordingPaused.get()) {
            isRecordingPaused.set(true);
            recorderRequest.set(4);
        }
    }

    private void resumeRecording() {
        // Refuses once recordedTimeMs reaches maxRecordTimeMs, so the limit holds even if the
        // button is pressed again.
        if (isRecording.get() && isRecordingPaused.get() && recordedTimeMs.get() < maxRecordTimeMs.get()) {
            isRecordingPaused.set(false);
            recorderRequest.set(5);
        }
    }

    private void stopRecording(boolean cancel) {
        if (isRecording.get()) {
            isRecording.set(false);
            isRecordingPaused.set(false);
            // A cancel discards the recorded time, so forward stays off after onPause or back; a
            // plain stop keeps it.
            if (cancel) {
                recordedTimeMs.set(0);
            }
            recorderRequest.set(cancel ? 3 : 2);
            Dumbstruck.allowSleep();
        }
    }

    private void takePicture() {
        isTakingPicture = true;
        recorderRequest.set(6);
    }

    private void onStatusChanged() {
        // XOR gives the flipped bits, and currentStatus is updated first so isReady sees the new
        // value. For example, going from 0x201 to 0x001 flips 0x200 off, so recorderRequest
        // returns to 0. A rising bit 2 posts applyCameraChanges, and a rising bit 0x80 stages the
        // recording.
        int statusChanges = currentStatus ^ status.get();
        currentStatus = status.get();

        if ((statusChanges & 2) != 0 && (currentStatus & 2) != 0) {
            Dumbstruck.handler.post(() -> applyCameraChanges());
        }
        if ((statusChanges & 0x200) != 0 && (currentStatus & 0x200) == 0) {
            recorderRequest.set(0);
        }
        if ((statusChanges & 0x80) != 0 &&
                (currentStatus & 0x80) != 0) {
            onRecordingFinished();
        }
    }

    private void onRecordedTimeChanged() {
        // The two thresholds are checked separately; reaching the maximum also satisfies the
        // minimum.
        if (recordedTimeMs.get() >= minRecordTimeMs.get()) {
            forwardEnabled.set(true);
        }
        if (recordedTimeMs.get() >= maxRecordTimeMs.get()) {
            pauseRecording();
        }
    }

    private void onPictureTakenChanged() {
        // Runs on any change, including to null. The event is tracked and isTakingPicture cleared
        // either way, but only a bitmap is staged, with source 0.
        Dumbstruck.EventTracking().trackEvent("CreatePhotoTaken");
        isTakingPicture = false;
        if (pictureTaken.get() != null) {
            stagedContent.set(new StagedContent(pictureTaken.get(), 0));
            editTools.set(action == Action.ACQUIRE_PHOTO ? ACQUIRE_PHOTO_TOOLS : EDIT_PHOTO_TOOLS);
            contentStateRequest.set(2);
        }
    }

    private void onModeChanged() {
        int mode = this.mode.get();
        // The mode -1 sent while recording is ignored. Otherwise titles are set, with no video
        // title for ACQUIRE_PHOTO, and tooltips and flash availability are refreshed. A camera
        // change is queued for the binding pass, and the picker type follows the mode.
        if (mode != -1) {
            if (action == Action.ACQUIRE_PHOTO) {
                videoTitle.set("");
                photoTitle.set(Dumbstruck.string(R.string.profile_photo_title));
            } else {
                videoTitle.set(Dumbstruck.string(R.string.video_title));
                photoTitle.set(Dumbstruck.string(R.string.photo_title));
            }

            watchModeToolTips();
            updateAvailableFunctionality();
            recorderRequest.set(0);
            hasPendingCameraChanges = true;

            if (mode == 0) {
                pickerMediaType.set(0);
                // notifyChange forces the picker to refresh even when its value was unchanged.
                pickerMediaType.notifyChange();
            } else if (mode == 1) {
                pickerMediaType.set(1);
                pickerMediaType.notifyChange();
            }

            needExecuteBindings.set(true);
        }
    }

    private void onContentStateChanged() {
        // Forward is always enabled outside state 0; in state 0 it waits for the minimum record
        // time.
        forwardEnabled.set(contentState.get() != 0);
        previewPlayerEnabled.set(contentState.get() != 2);
    }

    private void onProcessingStateChanged() {
        // Acts only when processing turns false. A result exists only if processingCompleted
        // became true before this, so the view must report completion first. Without a result,
        // forward is re-enabled and the request cleared so the user can retry.
        Log.d(getClass().getSimpleName(), "processing: " + processing.get());
        boolean processing = this.processing.get();
        boolean processingCompleted = this.processingCompleted.get();
        if (!processing) {
            if (processingCompleted && contentResult != null) {
                Dumbstruck.runOnHandler(() -> {
                    // ACQUIRE_PHOTO returns the content. Message content with a user sends the
                    // message directly, and without one opens the creation flow as a message. Post
                    // content opens it as a post, and any other action uses the navigation's type
                    // hint.
                    if (action == Action.ACQUIRE_PHOTO) {
                        finishWithContentResult();
                    } else if (action == Action.ACQUIRE_MESSAGE_CONTENT) {
                        if (userParam != null) {
                            createMessageWithContentResult();
                        } else {
                            createElicitationWithTypeHint("message");
                        }
                    } else if (action == Action.ACQUIRE_POST_CONTENT) {
                        createElicitationWithTypeHint("post");
                    } else {
                        String elicitationTypeHint = Dumbstruck.Navigation().getElicitationTypeHint();
                        createElicitationWithTypeHint(elicitationTypeHint);
                    }
                });
            } else {
                forwardEnabled.set(true);
                processRequested.set(false);
            }
        }
    }

    private void finishWithContentResult() {
        addResultExtra("com.evdevo.dumbstruck.content", contentResult);
        // Result code -1 equals Android's Activity.RESULT_OK.
        finishWithResult(-1);
    }

    private void createMessageWithContentResult() {
        // Back, forward and busy are locked while sending. On a null message all three are
        // restored and an alert is shown; on success the page group finishes.
        forwardEnabled.set(false);
        backEnabled.set(false);
        isBusy.set(true);

        Dumbstruck.EventTracking().trackEvent("SentMessage");
        Dumbstruck.Me().createMessage(contentResult, userParam).continueOnMainTread(result -> {
            Message message = (Message) result;
            if (message != null) {
                finishGroup();
            } else {
                forwardEnabled.set(true);
                backEnabled.set(true);
                isBusy.set(false);
                Dumbstruck.Alert().showOkAlert(R.string.create_elicitation_alert_error_title,
                        R.string.create_message_alert_error);
            }
        });
    }

    private void createElicitationWithTypeHint(String typeName) {
        // "post" maps to CREATE_POST, "message" to CREATE_MESSAGE, and any other hint to
        // CREATE_ELICITATION.
        Action action = Action.CREATE_ELICITATION;
        if (typeName.equals("post")) {
            action = Action.CREATE_POST;
        } else if (typeName.equals("message")) {
            action = Action.CREATE_MESSAGE;
        }
        Dumbstruck.Navigation().navigate()
                .setNavigationRequest(NavigationRequest.CREATE_ELICITATION_MODAL_CHILD)
                .setAction(action)
                .addExtra("com.evdevo.dumbstruck.content", contentResult)
                .go();
        forwardEnabled.set(true);
    }

    private void onProcessingCompletedChanged() {
        // Builds contentResult from the staged content. It may also save to the gallery: the
        // preference defaults to true, and for ACQUIRE_PHOTO only source-0 content is saved. The
        // save runs only if permission 6 is granted.
        if (processingCompleted.get()) {
            Log.d(getClass().getSimpleName(), "processing completed");
            StagedContent stagedContent = this.stagedContent.get();
            if (stagedContent != null) {
                contentResult = ContentResult.createFromStagedContent(stagedContent);

                if (contentResult != null) {
                    boolean saveToGallery = Dumbstruck.Preferences().getBoolean("KeySaveToGallery", true);
                    if (saveToGallery && (action != Action.ACQUIRE_PHOTO || stagedContent.getContentSource() == 0)) {
                        Async.await(Dumbstruck.Permissions().getPermissionAsync(6).continueWith(result -> {
                            boolean granted = (Boolean) result;
                            if (granted) {
                                contentResult.saveToGallery();
                            }
                            return null;
                        }));
                    }
                }
            }
        }
    }

    private void onProcessingErrorChanged() {
        ErrorArgs processingError = this.processingError.get();
        // Every error is logged; only type 2 shows an alert.
        if (processingError != null) {
            Log.d(getClass().getSimpleName(), "processing error" +
                    "   type=" + processingError.getErrorType() +
                    "   message=" + processingError.getErrorMessage());
            if (processingError.getErrorType() == 2) {
                Dumbstruck.Alert().showOkAlert(R.string.content_processing_error_alert_title,
                        R.string.content_processing_error_alert_message);
            }
        }
    }

    // Ready only while neither of the status flags 0x200 and 0x1 is set.
    private boolean isReady() {
        return (currentStatus & 0x200) == 0 && (currentStatus & 1) == 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asked only when modes can change or video is requested, so ACQUIRE_PHOTO pages never
        // ask.
        if (!recordVideoPermissionGranted.get() && !recordVideoPermissionAttempted &&
                (canChangeMode.get() || modeRequest.get() == 0)) {
            recordVideoPermissionAttempted = true;
            Dumbstruck.Permissions().getPermissionAsync(4)
                    .continueOnMainTread(result -> {
                        boolean granted = (Boolean) result;
                        recordVideoPermissionGranted.set(granted);
                        if (granted) {
                            onRecordVideoPermissionGranted();
                        }
                    });
        }

        if (!readStoragePermissionGranted.get() && !readStoragePermissionAttempted) {
            readStoragePermissionAttempted = true;
            Dumbstruck.Permissions().getPermissionAsync(5)
                    .continueOnMainTread(result -> {
                        boolean granted = (Boolean) result;
                        readStoragePermissionGranted.set(granted);
                        if (granted) {
                            onReadStoragePermissionGranted();
                        }
                    });
        }

        // Sends 8 to the recorder on the handler. A leftover processRequested is cleared, with a
        // forced notification, unless processing is still running.
        Dumbstruck.runOnHandler(() -> {
            recorderRequest.set(8);
            if (!processing.get()) {
                processRequested.set(false);
                processRequested.notifyChange();
            }
            needExecuteBindings.set(true);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // An active recording is cancelled, discarding its time, and video mode is requested
        // before 7 is sent.
        Dumbstruck.runOnHandler(() -> {
            if (isRecording.get()) {
                stopRecording(true);
                forwardEnabled.set(false);
                modeRequest.set(0);
            }
            recorderRequest.set(7);
            needExecuteBindings.set(true);
        });
    }

    @Override
    public void onPreFinish() {
        Log.d(getClass().getSimpleName(), "onFinish");
        // notifyChange makes 7 notify even if onPause already set it. The callbacks and tooltip
        // watches registered in onInitialize are removed after super.onPreFinish.
        recorderRequest.set(7);
        recorderRequest.notifyChange();
        needExecuteBindings.set(true);

        super.onPreFinish();

        removeOnPropertyChangedCallback(propertyChangeCallback);
        functionality.removeOnPropertyChangedCallback(propertyChangeCallback);
        status.removeOnPropertyChangedCallback(propertyChangeCallback);
        mode.removeOnPropertyChangedCallback(propertyChangeCallback);
        contentState.removeOnPropertyChangedCallback(propertyChangeCallback);
        recordedTimeMs.removeOnPropertyChangedCallback(propertyChangeCallback);
        pictureTaken.removeOnPropertyChangedCallback(propertyChangeCallback);
        processing.removeOnPropertyChangedCallback(propertyChangeCallback);
        processingCompleted.removeOnPropertyChangedCallback(propertyChangeCallback);
        processingError.removeOnPropertyChangedCallback(propertyChangeCallback);
        Dumbstruck.ToolTip().stopWatchingInstance(this);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when back is handled here. In state 0 a not-ready recorder also consumes
        // back, and only an idle, ready camera returns false.
        boolean result = true;
        int contentStateRequest = this.contentStateRequest.get();
        Log.d(getClass().getSimpleName(), "onBackPressed" +
                "   contentStateRequest=" + contentStateRequest +
                "   currentStatus=" + currentStatus);
        if (contentStateRequest == 0) {
            if (isReady()) {
                if (isRecording.get()) {
                    stopRecording(true);
                    forwardEnabled.set(false);
                    modeRequest.set(0);
                } else {
                    result = false;
                }
            }
        } else {
            // Leaving the edit stage for picked content returns to the picker (1); otherwise the
            // target is the camera (0). For example, request 2 with source 1 gives 1, request 1
            // gives 0, and request 2 with source 0 gives 0. The staged content is dropped, and
            // video mode is requested if none is established.
            Dumbstruck.runOnHandler(() -> {
                StagedContent stagedContent = this.stagedContent.get();
                pendingContentStateRequest = (contentStateRequest == 2 &&
                        stagedContent != null && stagedContent.getContentSource() == 1) ?
                        1 : 0;
                this.stagedContent.set(null);
                if (mode.get() == -1) {
                    modeRequest.set(0);
                }
                needExecuteBindings.set(true);
            });
        }
        return result;
    }
}
