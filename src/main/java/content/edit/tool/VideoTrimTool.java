/*
 * Lets the user choose a time range of a staged video and writes that range as a new clip to the
 * app cache. The editing view loops the original video, and the tool view holds a trim reel, a
 * ruler and a duration label that onResetToolView connects through event handlers. Through these
 * handlers the ruler follows the reel's scroll and zoom, and the player's start and end times
 * follow the trim handles. processAsync stops the player, crops the chosen range with a Trimmer,
 * merges a frame of the result into the content's generated thumbnail and stores the output path
 * on the content.
 */
package content.edit.tool;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import content.StagedContent;

import drawable.BitmapColorFilterStateDrawable;

import java.io.File;

import threading.Async;
import threading.CancellationToken;
import threading.Task;

import util.MediaUtil;

import video.Trimmer;

import view.RulerView;
import view.TouchConsumerFrameLayout;
import view.VideoPlayerView;
import view.VideoTrimReel;

public class VideoTrimTool extends BaseEditingTool<VideoPlayerView, View> {
    private static final int TOOL_NAME_STRING_RES_ID = R.string.trim_video;
    private static final int TOOL_LAYOUT_RES_ID = R.layout.trim_video_tool_layout;
    private static final int ICON_RES_ID = R.drawable.trim;
    private static final int ACTION_STRING_RES_ID = R.string.trim_video_action;

    /**
     * Maximum trim lengths in milliseconds: 20 s for recorded media and 10 s for picked media; a
     * quarter of the chosen one also becomes the reel's minimum frame duration.
     */
    public static final int RECORDED_MEDIA_MAX_DURATION = 20000;
    public static final int PICKED_MEDIA_MAX_DURATION = 10000;

    private String toolName;
    private Drawable icon;
    private VideoTrimReel trimmer;
    private RulerView ruler;
    private TextView trimmerText;

    /**
     * Every run writes to the same file name in the cache directory, so each trim replaces the
     * previous output.
     */
    private String getOutputPath() {
        return new File(Dumbstruck.Current().getCacheDir(), "gen_content.mp4").getAbsolutePath();
    }

    @Override
    public boolean showsGrid() {
        return true;
    }

    @Override
    public void init(Context context, StagedContent content, int cause) {
        super.init(context, content, cause);

        // init can be called again for the same tool; the name and icon are built only on the
        // first call and then kept.
        if (this.toolName == null) {
            this.toolName = context.getString(TOOL_NAME_STRING_RES_ID);
        }
        if (this.icon == null) {
            final BitmapColorFilterStateDrawable icon;
            // In the layout editor the icon is created without colour filters; otherwise it gets
            // two lighting filters, one adding white and one adding medium grey to every pixel.
            if (this.editingView.isInEditMode()) {
                icon = BitmapColorFilterStateDrawable.create(BitmapFactory.decodeResource(context.getResources(), ICON_RES_ID), null, null, null);
            } else {
                icon = BitmapColorFilterStateDrawable.create(BitmapFactory.decodeResource(context.getResources(), ICON_RES_ID), new LightingColorFilter(0xFFFFFFFF, 0xFFFFFFFF), new LightingColorFilter(0xFFFFFFFF, context.getResources().getColor(R.color.medium_grey)), null);
            }
            icon.setHeightPercent(0.5f);
            icon.setWidthPercent(0.5f);
            this.icon = icon;
        }
    }

    @Override
    protected VideoPlayerView onCreateEditingView(Context context, StagedContent content) {
        VideoPlayerView editingView = new VideoPlayerView(context);
        // Looping keeps the preview repeating within the trim window that the trim handlers set
        // later.
        editingView.setAutoLoop(true);
        editingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this.onResetEditingView(content, editingView);
    }

    @Override
    protected View onCreateToolView(Context context, StagedContent content) {
        LayoutInflater inflator = LayoutInflater.from(context);
        // Because a root is passed, inflate attaches the layout to the new
        // TouchConsumerFrameLayout and returns that frame, so toolView is the frame rather than
        // the layout's own root.
        View toolView = inflator.inflate(TOOL_LAYOUT_RES_ID, new TouchConsumerFrameLayout(context));

        toolView.setClickable(false);
        return this.onResetToolView(content, toolView);
    }

    @Override
    protected VideoPlayerView onResetEditingView(StagedContent content, VideoPlayerView editingView) {
        // With no content, the player is emptied and stopped synchronously instead of being left
        // playing an old source.
        if (content != null) {
            editingView.setDataSource(content.getOriginalVideoPath());
            editingView.play();
        } else {
            editingView.setDataSource(null);
            editingView.stopSync();
        }
        return editingView;
    }

    @Override
    protected View onResetToolView(StagedContent content, View toolView) {
        if (toolView != null) {
            this.trimmerText = toolView.findViewById(R.id.trimmerDurationText);
            this.trimmer = toolView.findViewById(R.id.videoTrimmer);
            this.ruler = toolView.findViewById(R.id.ruler);
            if (this.trimmer != null) {
                // If the content source is neither 0 nor 1, the reel keeps whatever maximum it
                // already had.
                if (content != null) {
                    // content source 0 is recorded media, 1 is picked media
                    if (content.getContentSource() == 0) {
                        this.trimmer.setMaxTrimDurationMs(RECORDED_MEDIA_MAX_DURATION);
                    } else if (content.getContentSource() == 1) {
                        this.trimmer.setMaxTrimDurationMs(PICKED_MEDIA_MAX_DURATION);
                    }
                }
                // For example, a 20000 ms maximum gives a 5000 ms minimum frame duration.
                this.trimmer.setMinFrameDurationMs(this.trimmer.getMaxTrimDurationMs() / 4);

                // The visible window is reset to the start before the new video path is loaded.
                this.trimmer.setVisibleStartPosMs(0);
                this.trimmer.setVideoPath(content != null ? content.getOriginalVideoPath() : null);
                if (this.ruler != null) {
                    // The handlers below bind the reel and ruler both ways: the reel pushes its
                    // length, start position and unit size to the ruler, and a change of the
                    // ruler's start value scrolls the reel back to match.
                    this.ruler.setEnabled(false);
                    this.trimmer.videoDurationMsChangedEventHandler.addInstance(VideoTrimTool.this, (sender, value) -> VideoTrimTool.this.ruler.setLength(value));
                    this.trimmer.visibleStartPosMsChangedEventHandler.addInstance(VideoTrimTool.this, (sender, value) -> VideoTrimTool.this.ruler.setStartValue(value));
                    // A zoom change only recomputes marker spacing; see updateRulerIntervals.
                    this.trimmer.visibleDurationMsChangedEventHandler.addInstance(VideoTrimTool.this, (sender, value) -> VideoTrimTool.this.updateRulerIntervals());
                    this.trimmer.unitSizeChangedEventHandler.addInstance(VideoTrimTool.this, (sender, value) -> VideoTrimTool.this.ruler.setUnitSize(value));
                    // The ruler's start value is truncated toward zero to whole milliseconds.
                    this.ruler.startValueChangedEventHandler.addInstance(VideoTrimTool.this, (sender, value) -> trimmer.setVisibleStartPosMs((int)(float)value));
                }
                if (this.trimmerText != null) {
                    // The trim handlers update both the label and the player's playback window, so
                    // the player only follows the handles when the duration label was found.
                    this.trimmer.trimStartMsChangedEventHandler.addInstance(VideoTrimTool.this, (sender, value) -> {
                        VideoTrimTool.this.updateTrimmerDurationText();
                        if (VideoTrimTool.this.editingView != null) {
                            VideoTrimTool.this.editingView.setStartTimeMs(VideoTrimTool.this.trimmer.getTrimStartMs());
                        }
                    });
                    this.trimmer.trimEndMsChangedEventHandler.addInstance(VideoTrimTool.this, (sender, value) -> {
                        VideoTrimTool.this.updateTrimmerDurationText();
                        if (VideoTrimTool.this.editingView != null) {
                            VideoTrimTool.this.editingView.setEndTimeMs(VideoTrimTool.this.trimmer.getTrimEndMs());
                        }
                    });
                }
            }
        }
        return toolView;
    }

    @Override
    protected void onActivated(VideoPlayerView editingView, View toolView) {
        if (this.trimmer != null) {
            this.trimmer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onInactivated(VideoPlayerView editingView, View toolView) {
        if (this.trimmer != null) {
            this.trimmer.setVisibility(View.GONE);
        }
    }

    private void updateTrimmerDurationText() {
        if (this.trimmerText != null && this.trimmer != null) {
            Resources res = this.trimmerText.getResources();
            // For example, a trim from 1200 ms to 6800 ms is 5.6 s, which rounds to 6; that count
            // selects the plural form and fills the text.
            int duration = Math.round(((this.trimmer.getTrimEndMs() - this.trimmer.getTrimStartMs())) / 1000.0f);
            this.trimmerText.setText(res.getQuantityString(R.plurals.secondsCount, duration, duration));
        }
    }

    private void updateRulerIntervals() {
        if (this.ruler != null && this.trimmer != null) {
            // Aims for about 20 minor markers across the visible span, snapped to multiples of 500
            // ms. For example, 30000 ms visible gives 1500 / 500 = 3, so markers fall every 1500
            // ms with labels every 6000 ms. For 4000 ms, 0.4 rounds to 0 and is raised to 1,
            // giving 500 ms markers and 2000 ms labels.
            int markerIncrement = Math.max(1, Math.round((((float)this.trimmer.getVisibleDurationMs())/20f)/500f));
            int markerInterval = 500 * markerIncrement;
            this.ruler.setMarkerInterval(markerInterval );
            this.ruler.setLabeledMarkerInterval(markerInterval * 4);
        }
    }

    @Override
    protected void onEnterProcessState(VideoPlayerView editingView, View toolView) {
        if (editingView != null) {
            // Playback is stopped and the source released for the whole processing state;
            // onExitProcessState reloads it.
            editingView.stopSync();
            editingView.setDataSource(null);
        }
    }

    @Override
    protected void onExitProcessState(VideoPlayerView editingView, View toolView) {
        // The content is read into a local once; the player is reloaded only if there is still
        // content to show.
        StagedContent currentContent = this.content;
        if (editingView != null && currentContent != null) {
            this.onResetEditingView(currentContent, editingView);
        }
    }

    @Override
    protected Task<ToolProcessingResult> processAsync(VideoPlayerView editingView, View toolView, CancellationToken cancellationToken) {
        // The body runs as an async task; every failure becomes a ToolProcessingResult carrying
        // error code 2 and a message, not an exception.
        return Async.wrap(() -> {
            this.updateProgress(0, ACTION_STRING_RES_ID);

            if (editingView == null) {
                return new ToolProcessingResult(new ErrorArgs(2, "Editing view is null"));
            }

            // The player is stopped before the trimmer opens the same source file.
            editingView.stopSync();

            Trimmer videoTrimmer = new Trimmer();

            // Initialization must succeed before cropping; on a non-zero code the trimmer is reset
            // and the task ends.
            final int err = Async.await(videoTrimmer.initializeAsync(this.content.getOriginalVideoPath(), 1.125f, 800000, 1500000, 307200));
            if (err != 0) {
                videoTrimmer.reset();
                return new ToolProcessingResult(new ErrorArgs(2, "Could not initialize video trimmer: " + err));
            }

            final String outputPath = getOutputPath();
            // The crop range is read from the reel's handles at this moment, and trimmer progress
            // reaches the UI through onTrimmerProgress.
            int res = Async.await(videoTrimmer.cropAsync(outputPath, VideoTrimTool.this.trimmer.getTrimStartMs(), VideoTrimTool.this.trimmer.getTrimEndMs(), result -> onTrimmerProgress(result), cancellationToken));
            // 0 and 1 are the only crop results that are not errors; only 0 counts as a finished crop
            if (res != 0 && res != 1) {
                videoTrimmer.reset();
                return new ToolProcessingResult(new ErrorArgs(2, "Could not trim video: " + res));
            }

            try {
                // Only result 0 is tracked as a cropped video; result 1 still goes on to build the
                // thumbnail and store the output path.
                if (res == 0) {
                    Dumbstruck.EventTracking().trackEvent("CreateVideoCropped");
                }
                Bitmap videoThumb = Async.await(MediaUtil.extractThumbnailFromVideo(outputPath));
                // Cancellation is only checked here, after the thumbnail is extracted, so a cancel
                // returns before the content's thumbnail or video path is changed.
                if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
                    return ToolProcessingResult.CANCELLED;
                }
                // The content's current generated thumbnail and the new video frame are combined
                // into one bitmap at the content's preferred thumbnail size.
                this.content.setGenThumbnail(MediaUtil.mergeImageLayers(this.content.getPreferredThumbWidth(), this.content.getPreferredThumbHeight(), new Bitmap[]{this.content.getGenThumbnail(), videoThumb}));
            } catch (Throwable e) {
                return new ToolProcessingResult(new ErrorArgs(2, "Could not generate video thumbs: " + res));
            }

            // This runs only when no cancellation was seen before the thumbnail was set.
            this.content.setGenVideoPath(outputPath);

            // The content has changed by now, so a cancel that arrived meanwhile still reports
            // COMPLETE.
            this.updateProgress(100, ACTION_STRING_RES_ID);

            return ToolProcessingResult.COMPLETE;
        });
    }

    /**
     * Forwards each progress value from the trimmer to the shared progress display under the trim
     * action label.
     */
    final void onTrimmerProgress(final Integer result) {
        this.updateProgress(result, ACTION_STRING_RES_ID);
    }

    @Override
    public String getToolName() {
        // Null until init has run.
        return this.toolName;
    }

    @Override
    public Drawable getToolIcon() {
        // Null until init has run.
        return this.icon;
    }
}
