/*
 * A horizontal video-trimming strip built on a CoordinatorLayout that stacks a scrolling table of
 * thumbnail frames under an overlay with two draggable handles. Setting a video path reads media
 * metadata on a task, then on the main-looper handler derives frame duration, frame size and a
 * pixels-per-millisecond unitSize, builds placeholder frames and fills their JPEG bytes on another
 * task. Scrolling the table moves visibleStartPosMs, and handle moves recompute trimStartMs and
 * trimEndMs. Each of these changes fires an event that the binding adapters forward to a source.
 * AdjusterBehavior routes touches, pinches, nested scrolls and flings from the table to the
 * handles, and the retriever is released on detach and reloaded on reattach.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import binding.PropertyToSource;

import bitmap.BitmapData;

import com.evdevo.dumbstruck.R;

import event.Event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.ObjectUtils;

import table.VideoReelTable;

import threading.Task;

import util.MathUtils;
import util.MediaUtil;
import util.ThreadUtil;

/**
 * The frame table is added before the crop overlay, so by ViewGroup drawing order the overlay and
 * its handles are drawn on top of the thumbnails.
 */
@SuppressWarnings("unused")
public class VideoTrimReel extends CoordinatorLayout {

  /**
   * Code-only constructors chain down to the three-argument one; with null attributes the
   * attribute loop finds nothing and the field defaults stand.
   */
  public VideoTrimReel(final Context context) {
    this(context, null);
  }

  public VideoTrimReel(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VideoTrimReel(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // density converts dp to px. With density 2, minInsetPx is 20 px, and both insets start there
    // because setInsetLeft and setInsetRight never go below it.
    density = context.getResources().getDisplayMetrics().density;
    minInsetPx = (int) (10 * density);
    insetLeft = insetRight = minInsetPx;
    // Both children must exist before the attribute loop runs, because setVideoPath calls
    // cropAdjuster.reset() and the inset setters call into cropAdjuster.
    addFrameTable();
    addCropAdjuster();
    // One TypedValue is reused to read each attribute's raw type, so each case can pick the
    // matching getter; a value of any other type is skipped.
    final TypedValue val = new TypedValue();
    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoTrimReel, defStyleAttr, 0);
    final int indexCount = a.getIndexCount();
    for (int i = 0; i < indexCount; i++) {
      final int attr = a.getIndex(i);
      a.getValue(attr, val);
      // attribute indices within R.styleable.VideoTrimReel
      switch (attr) {
      case 7:
        // A plain float is used as given. A fraction is read against base 1, so "50%" yields 0.5.
        if (val.type == TypedValue.TYPE_FLOAT) setFrameAspectRatio(a.getFloat(attr, frameAspectRatio));
        if (val.type == TypedValue.TYPE_FRACTION) setFrameAspectRatio(a.getFraction(attr, 1, 1, frameAspectRatio));
        break;
      case 2:
        // Setting the path here already starts metadata loading, before the view has a size.
        setVideoPath(a.getString(attr));
        break;
      case 4:
        // Integers are accepted in decimal or hex form only; strings or dimensions leave the
        // default in place.
        if (val.type == TypedValue.TYPE_INT_DEC || val.type == TypedValue.TYPE_INT_HEX)
          setMinTrimDurationMs(a.getInt(attr, minTrimDurationMs));
        break;
      case 3:
        if (val.type == TypedValue.TYPE_INT_DEC || val.type == TypedValue.TYPE_INT_HEX)
          setMaxTrimDurationMs(a.getInt(attr, maxTrimDurationMs));
        break;
      case 5:
        if (val.type == TypedValue.TYPE_INT_DEC || val.type == TypedValue.TYPE_INT_HEX)
          setMinFrameDurationMs(a.getInt(attr, minFrameDurationMs));
        break;
      case 6:
        if (val.type == TypedValue.TYPE_INT_DEC || val.type == TypedValue.TYPE_INT_HEX)
          setMaxFrames(a.getInt(attr, maxFrames));
        break;
      case 0:
        // A dimension is read in pixels, and a reference is resolved to its dimension resource.
        // Either way setInsetLeft clamps the result to at least minInsetPx.
        if (val.type == TypedValue.TYPE_DIMENSION) setInsetLeft(a.getDimension(attr, insetLeft));
        if (val.type == TypedValue.TYPE_REFERENCE)
          setInsetLeft(a.getResources().getDimension(a.getResourceId(attr, 0)));
        break;
      case 1:
        if (val.type == TypedValue.TYPE_DIMENSION) setInsetRight(a.getDimension(attr, insetRight));
        if (val.type == TypedValue.TYPE_REFERENCE)
          setInsetRight(a.getResources().getDimension(a.getResourceId(attr, 0)));
        break;
      case 8:
        if (val.type == TypedValue.TYPE_INT_DEC || val.type == TypedValue.TYPE_INT_HEX)
          setVisibleStartPosMs(a.getInt(attr, 0));
        break;
      default:
        break;
      }
    }
    // The TypedArray goes back to the pool here and must not be read after this call.
    a.recycle();
    // The layout editor gets a single-space path, which is not empty to TextUtils.isEmpty. This
    // sends loadMetadataRetriever into its edit-mode branch, which fakes a 12000 ms video.
    if (isInEditMode()) setVideoPath(" ");
  }

  /**
   * Each adapter subscribes, under the target's key, a handler that passes the new value to
   * converter.fromTarget; this carries changes from the view back to the bound source.
   */
  @BindingAdapter("dumbstruck:visibleStartPosMsToSource")
  public static void setVisibleStartPosMsToSource(final VideoTrimReel target,
      final PropertyToSource<Integer> converter) {
    target.visibleStartPosMsChangedEventHandler.addInstance(target, (s, a) -> converter.fromTarget(a));
  }

  @BindingAdapter("dumbstruck:visibleDurationMsToSource")
  public static void setVisibleDurationMsToSource(final VideoTrimReel target,
      final PropertyToSource<Integer> converter) {
    target.visibleDurationMsChangedEventHandler.addInstance(target, (s, a) -> converter.fromTarget(a));
  }

  @BindingAdapter("dumbstruck:videoDurationMsToSource")
  public static void setVideoDurationMsToSource(final VideoTrimReel target,
      final PropertyToSource<Integer> converter) {
    target.videoDurationMsChangedEventHandler.addInstance(target, (s, a) -> converter.fromTarget(a));
  }

  @BindingAdapter("dumbstruck:unitSizeToSource")
  public static void setUnitSizeToSource(final VideoTrimReel target, final PropertyToSource<Float> converter) {
    target.unitSizeChangedEventHandler.addInstance(target, (s, a) -> converter.fromTarget(a));
  }

  @BindingAdapter("dumbstruck:trimStartMsToSource")
  public static void setTrimStartMsToSource(final VideoTrimReel target, final PropertyToSource<Integer> converter) {
    target.trimStartMsChangedEventHandler.addInstance(target, (s, a) -> converter.fromTarget(a));
  }

  @BindingAdapter("dumbstruck:trimEndMsToSource")
  public static void setTrimEndMsToSource(final VideoTrimReel target, final PropertyToSource<Integer> converter) {
    target.trimEndMsChangedEventHandler.addInstance(target, (s, a) -> converter.fromTarget(a));
  }

  public VisibleStartPosMsChangedEvent visibleStartPosMsChangedEventHandler = new VisibleStartPosMsChangedEvent();

  /**
   * Overriding trigger in a nested class makes it callable from anywhere in VideoTrimReel, while
   * Event's own protected method lives in another package. The other event classes here follow the
   * same pattern.
   */
  public static class VisibleStartPosMsChangedEvent extends Event<VideoTrimReel, Integer> {
    @Override
    protected void trigger(final VideoTrimReel sender, final Integer args) {
      super.trigger(sender, args);
    }
  }

  public VisibleDurationMsChangedEvent visibleDurationMsChangedEventHandler = new VisibleDurationMsChangedEvent();

  public static class VisibleDurationMsChangedEvent extends Event<VideoTrimReel, Integer> {
    @Override
    protected void trigger(final VideoTrimReel sender, final Integer args) {
      super.trigger(sender, args);
    }
  }

  public VideoDurationMsChangedEvent videoDurationMsChangedEventHandler = new VideoDurationMsChangedEvent();

  public static class VideoDurationMsChangedEvent extends Event<VideoTrimReel, Integer> {
    @Override
    protected void trigger(final VideoTrimReel sender, final Integer args) {
      super.trigger(sender, args);
    }
  }

  public UnitSizeChangedEvent unitSizeChangedEventHandler = new UnitSizeChangedEvent();

  public static class UnitSizeChangedEvent extends Event<VideoTrimReel, Float> {
    @Override
    protected void trigger(final VideoTrimReel sender, final Float args) {
      super.trigger(sender, args);
    }
  }

  public TrimStartMsChangedEvent trimStartMsChangedEventHandler = new TrimStartMsChangedEvent();

  public static class TrimStartMsChangedEvent extends Event<VideoTrimReel, Integer> {
    @Override
    protected void trigger(final VideoTrimReel sender, final Integer args) {
      super.trigger(sender, args);
    }
  }

  public TrimEndMsChangedEvent trimEndMsChangedEventHandler = new TrimEndMsChangedEvent();

  public static class TrimEndMsChangedEvent extends Event<VideoTrimReel, Integer> {
    @Override
    protected void trigger(final VideoTrimReel sender, final Integer args) {
      super.trigger(sender, args);
    }
  }

  private String videoPath;
  /**
   * These defaults bound the span the handles may select, converted to pixels through unitSize.
   */
  private int maxTrimDurationMs = 10000;
  private int minTrimDurationMs = 3000;
  private int videoDurationMs;
  /**
   * Each thumbnail covers at least this many milliseconds, unless the maxFrames cap forces a
   * longer frameDuration.
   */
  private int minFrameDurationMs = 2500;
  /**
   * Milliseconds of video per thumbnail cell, set by calculateFrameDuration.
   */
  private float frameDuration;
  private int maxFrames = 150;
  /**
   * visibleStartPosMs and visibleDurationMs describe the window of video under the handles' range.
   * trimStartMs and trimEndMs are absolute video times.
   */
  private int visibleStartPosMs;
  private int visibleDurationMs;
  private int trimStartMs;
  private int trimEndMs;
  private float frameAspectRatio = 1.0f;
  /**
   * The path the current frames were built for. Comparing it with videoPath tells whether frames
   * are stale and stops the frame-loading loop.
   */
  private String frameViewsPath;
  private VideoReelTable videoReelTable;
  private CropAdjusterView cropAdjuster;
  private MediaMetadataRetriever metadataRetriever = null;
  /**
   * metadataRetrieverLock serialises retriever swaps between overlapping loads; frameLock guards
   * the rebuild of the frames list.
   */
  private Object metadataRetrieverLock = new Object();
  private Object frameLock = new Object();
  /**
   * Set on the first change from zero width; frames are not built before it is set.
   */
  private boolean hasLayoutWidth = false;
  private boolean videoLoaded;
  /**
   * Marks that onDetachedFromWindow released a retriever, so onAttachedToWindow knows to reload
   * it.
   */
  private boolean retrieverReleasedOnDetach;
  /**
   * Height derived from frameWidth and frameAspectRatio; onMeasure forces the reel to exactly this
   * height, which is 0 until a video has been sized.
   */
  private int heightCalc = 0;
  /**
   * Starts as maxTrimDurationMs / minFrameDurationMs and is then refined by updateSizes to the
   * fractional count that fits the pixel width.
   */
  private float numVisibleFrames;
  private float density;
  private int minInsetPx;
  private float insetLeft;
  private float insetRight;
  /**
   * The sum of the table's reported scroll deltas, because RecyclerView reports only dx per
   * callback and not an absolute offset.
   */
  private int videoReelScrollPos = 0;
  private ArrayList<BitmapData> frames;
  /**
   * The frameDuration the current frames were built with; a mismatch triggers a rebuild.
   */
  private float framesFrameDuration;
  private int videoWidth;
  private int videoHeight;
  private int videoRotation;
  /**
   * Pixels per millisecond of video, used for every conversion between handle pixels and trim
   * times.
   */
  private float unitSize = 1;
  private int frameWidth;
  /**
   * Bound to the main looper, so work posted through it runs on the UI thread whatever thread
   * posts it.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private void addFrameTable() {
    videoReelTable = new VideoReelTable(getContext());
    videoReelTable.setCellLayout(R.layout.cell_aspect_thumb_horizontal);
    videoReelTable.setTouchInverted(true);
    final RecyclerView.LayoutManager.Properties properties = new RecyclerView.LayoutManager.Properties();
    properties.orientation = RecyclerView.HORIZONTAL;
    properties.spanCount = 1;
    // A single horizontal span lays the thumbnails out as one row.
    videoReelTable.createLayoutManager(properties);
    videoReelTable.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    videoReelTable.addItemDecoration(new InsetDecoration());
    videoReelTable.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        // Accumulates the scroll delta and converts it to time. For example, 300 px at 0.1 px/ms
        // gives a visible start of 3000 ms; the unitSize check avoids dividing by zero.
        videoReelScrollPos = videoReelScrollPos + dx;
        // The overlay shifts its dimmed areas by the same offset, so they stay aligned with the
        // reel's ends.
        cropAdjuster.setScrollingOffset(videoReelScrollPos);
        if (unitSize > 0) setVisibleStartPosMs(Math.round(videoReelScrollPos / unitSize));
      }
    });
    // Has an effect only in edit mode, where the tiled background replaces items and
    // InsetDecoration has nothing to offset.
    setVideoReelTableMargins();
    addView(videoReelTable);
  }

  private void addCropAdjuster() {
    cropAdjuster = new CropAdjusterView(getContext());
    cropAdjuster.setInsetLeft(insetLeft);
    cropAdjuster.setInsetRight(insetRight);
    // Every handle change, whether a drag, a fling or a pinch, recomputes both trim times.
    cropAdjuster.startAdjusterPosChangedEventHandler.addInstance(this, (s, a) -> calcTrim());
    cropAdjuster.endAdjusterPosChangedEventHandler.addInstance(this, (s, a) -> calcTrim());
    addView(cropAdjuster, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  /**
   * Handle positions are pixels from the left inset, so each one is divided by unitSize and added
   * to the visible start. With a visible start of 4000 ms, a start handle at 50 px and 0.05 px/ms,
   * trimStartMs becomes 5000.
   */
  private void calcTrim() {
    if (unitSize > 0) {
      setTrimStartMs(visibleStartPosMs + Math.round(cropAdjuster.getStartAdjusterPos() / unitSize));
      setTrimEndMs(visibleStartPosMs + Math.round(cropAdjuster.getEndAdjusterPos() / unitSize));
    }
  }

  private void setVideoReelTableMargins() {
    if (isInEditMode()) videoReelTable.setX(insetLeft);
  }

  private void applyDurationProperties() {
    // The work is handed to the main-looper handler so background tasks and setters can call this.
    // It runs only once a retriever exists or in edit mode.
    ThreadUtil.postOnHandler(mainHandler, () -> {
      if (isMetadataLoaded()) {
        calculateFrameDuration();
        applyFrameProperties();
      }
    });
  }

  private void applyFrameProperties() {
    // Waits for both a loaded video and a laid-out width; whichever arrives second (the load task
    // or onSizeChanged) calls this again.
    if (videoLoaded && hasLayoutWidth) {
      final boolean heightChanged = updateSizes(getMeasuredWidth());
      final boolean pathUnchanged = videoPath != null && videoPath.equals(frameViewsPath);
      // A new height needs a fresh measure pass so that onMeasure applies heightCalc.
      if (heightChanged) requestLayout();
      // Frames are rebuilt when their height or frame duration changes or when they were built
      // for another path.
      if (heightChanged || !pathUnchanged || frameDuration != framesFrameDuration) loadFrames();
    }
  }

  private boolean isMetadataLoaded() {
    return (metadataRetriever != null) || isInEditMode();
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    if (videoLoaded) updateSizes(widthSize);
    final int heightSpec = MeasureSpec.makeMeasureSpec(heightCalc, MeasureSpec.EXACTLY);
    super.onMeasure((widthMode != MeasureSpec.EXACTLY) ? MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY) : widthMeasureSpec, heightSpec);
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Only the first change from zero width counts; later width changes reach updateSizes through
    // onMeasure.
    if (oldw == 0 && w > 0) {
      hasLayoutWidth = true;
      if (videoLoaded) applyFrameProperties();
    }
  }

  /**
   * A discarded reel releases its retriever. If the view is attached again, onAttachedToWindow
   * loads the metadata and the frames anew.
   */
  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    final MediaMetadataRetriever retriever = metadataRetriever;
    if (retriever != null) {
      // Clearing the field before release makes the frame loop's retriever identity check fail, so
      // it stops. A null frameViewsPath and a false videoLoaded let loadMetadataRetriever and
      // loadFrames run again after reattach.
      metadataRetriever = null;
      videoLoaded = false;
      frameViewsPath = null;
      retrieverReleasedOnDetach = true;
      try { retriever.release(); } catch (IOException e) { Log.e(this.getClass().getSimpleName(), "Could not release retriever", e); }
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // A first attach does nothing here; loading then starts from setVideoPath.
    if (retrieverReleasedOnDetach) {
      retrieverReleasedOnDetach = false;
      loadMetadataRetriever();
    }
  }

  private void loadMetadataRetriever() {
    // A different path than the frames were built for invalidates the loaded state; an empty path
    // or an already loaded video skips loading.
    if (ObjectUtils.notEqual(videoPath, frameViewsPath)) videoLoaded = false;
    if (!TextUtils.isEmpty(videoPath) && !videoLoaded) {
      if (isInEditMode()) {
        setVideoDurationMs(12000);
        videoLoaded = true;
        applyDurationProperties();
      } else Task.run(() -> {
        // Overlapping loads swap retrievers one at a time. The new one is opened before the old
        // one is released.
        synchronized (metadataRetrieverLock) {
          final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
          metadataRetriever.setDataSource(videoPath);
          final String videoRotationString = metadataRetriever
              .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
          final String durationString = metadataRetriever
              .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
          final String widthString = metadataRetriever
              .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
          final String heightString = metadataRetriever
              .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
          // Each unparsable or missing metadata value is ignored and leaves the previous field
          // value in place, which is 0 if never set.
          try {
            setVideoDurationMs(Integer.parseInt(durationString));
          } catch (final Exception e) {
          }
          try {
            videoRotation = Integer.parseInt(videoRotationString);
          } catch (final Exception e) {
          }
          try {
            videoWidth = Integer.parseInt(widthString);
          } catch (final Exception e) {
          }
          try {
            videoHeight = Integer.parseInt(heightString);
          } catch (final Exception e) {
          }
          // For a quarter-turn rotation, width and height are swapped to describe the displayed
          // picture; 1920x1080 at 90 degrees becomes 1080x1920.
          if (videoRotation == 90 || videoRotation == 270) {
            final int tempHeight = videoHeight;
            videoHeight = videoWidth;
            videoWidth = tempHeight;
          }
          if (this.metadataRetriever != null) {
            // release() declares IOException on the newer framework the host runs.
            try { this.metadataRetriever.release(); } catch (IOException e) { Log.e(this.getClass().getSimpleName(), "Could not release retriever", e); }
          }
          this.metadataRetriever = metadataRetriever;
        }
        // videoLoaded is set on the main thread, just before the durations are applied there.
        ThreadUtil.postOnHandler(mainHandler, () -> {
          videoLoaded = true;
          applyDurationProperties();
        });
      });
    }
  }

  /**
   * Example with a 10000 ms max trim and a 2500 ms min frame: 4 visible frames. A 60000 ms video
   * gives 24 frames at 2500 ms with a 10000 ms window. A 600000 ms video would need 240 frames,
   * above 150, so frameDuration becomes 4000 and the window 16000 ms. A 6000 ms video shows whole,
   * at 1500 ms per frame.
   */
  private void calculateFrameDuration() {
    numVisibleFrames = (float) maxTrimDurationMs / minFrameDurationMs;
    frameDuration = minFrameDurationMs;
    final int numFrames = (int) Math.ceil(videoDurationMs / frameDuration);
    if (numFrames > maxFrames) frameDuration = (float) videoDurationMs / maxFrames;
    int visibleDurationMs = (int) (numVisibleFrames * frameDuration);
    if (videoDurationMs < maxTrimDurationMs) {
      visibleDurationMs = videoDurationMs;
      frameDuration = videoDurationMs / numVisibleFrames;
    }
    setVisibleDurationMs(visibleDurationMs);
    // Each recalculation resets the trim to start at 0 and end at the smaller of the max trim and
    // the visible duration.
    setTrimStartMs(0);
    setTrimEndMs(maxTrimDurationMs <= visibleDurationMs ? maxTrimDurationMs : visibleDurationMs);
  }

  /**
   * Example: width 1080 with 20 px insets leaves 1040 px; 4 visible frames give a frameWidth of
   * 260, and 1040 / 260 is 4.0 again. unitSize works out to frameWidth / frameDuration, here 0.104
   * px/ms. heightCalc is 260 at aspect ratio 1. The method returns whether that height differs
   * from the measured one.
   */
  private boolean updateSizes(final int width) {
    boolean heightChanged = false;
    if (numVisibleFrames != 0 && frameAspectRatio != 0) {
      final int visibleWidth = width - (int) (insetLeft + insetRight);
      frameWidth = (int) (visibleWidth / numVisibleFrames);
      numVisibleFrames = visibleWidth / (float) frameWidth;
      setVisibleDurationMs((int) (numVisibleFrames * frameDuration));
      final float totalWidth = ((videoDurationMs / frameDuration) * frameWidth);
      setUnitSize((float) totalWidth / videoDurationMs);
      cropAdjuster.setScrollingWidth((int) totalWidth);
      heightCalc = (int) (frameWidth / frameAspectRatio);
      if (heightCalc != getMeasuredHeight()) heightChanged = true;
    }
    return heightChanged;
  }

  private void loadFrames() {
    // In edit mode a sample image, sized like one frame, is tiled across the table instead of
    // building items.
    if (isMetadataLoaded() && frameDuration != 0) if (isInEditMode()) {
      final Bitmap backgroundBmp = MediaUtil
          .makeThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.p_517), frameWidth, heightCalc);
      final BitmapDrawable background = new BitmapDrawable(backgroundBmp);
      background.setTileModeX(Shader.TileMode.REPEAT);
      videoReelTable.setBackground(background);
    } else {
      // The retriever current at build time is captured, so the task can tell when it has been
      // swapped or released.
      final MediaMetadataRetriever metadataRetriever = this.metadataRetriever;
      synchronized (frameLock) {
        this.frames = new ArrayList<>();
        this.frameViewsPath = videoPath;
        this.framesFrameDuration = frameDuration;
        // Example: 11000 ms at 2500 ms per frame needs 5 cells. The last cell covers the 1000 ms
        // remainder, 0.4 of a frame, so it is 104 px wide instead of 260.
        final int numFrames = (int) Math.ceil(videoDurationMs / frameDuration);
        for (int i = 0; i < numFrames; i++) {
          if (!videoPath.equals(frameViewsPath)) break;
          int widthCalc = frameWidth;
          if (i == numFrames - 1) {
            final float remainder = (videoDurationMs % frameDuration);
            if (remainder != 0) {
              final float remainderFactor = (remainder / frameDuration);
              widthCalc = (int) (frameWidth * remainderFactor);
            }
          }
          this.frames.add(new BitmapData(widthCalc, heightCalc));
        }
        videoReelTable.setItems(this.frames);
        // The scroll counter restarts at zero with the new item list.
        videoReelScrollPos = 0;
      }
      Task.run(() -> {
        // The list is captured at task start. The identity check below ends the loop once
        // loadFrames has put a newer list in this.frames.
        final ArrayList<BitmapData> loadingFrames = frames;
        synchronized (loadingFrames) {
          for (int i = 0; i < loadingFrames.size(); i++) {
            if (!videoPath.equals(frameViewsPath) || metadataRetriever != this.metadataRetriever
                || loadingFrames != this.frames) break;
            // The time is clamped to the video end and converted to microseconds.
            // OPTION_CLOSEST_SYNC returns the sync frame nearest that time, which can differ from
            // the exact time.
            final float frameTime = Math.min(i * frameDuration, videoDurationMs);
            final BitmapData bitmapData = loadingFrames.get(i);
            try {
              final Bitmap frameBmp = MediaUtil.makeThumbnail(metadataRetriever.getFrameAtTime(
                  (long) (frameTime * 1000), MediaMetadataRetriever.OPTION_CLOSEST_SYNC),
                  bitmapData.width.get(), bitmapData.height.get());
              if (frameBmp != null) {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Each thumbnail is scaled to its own cell size and kept as JPEG bytes at quality
                // 100; a null thumbnail clears the bytes.
                frameBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                bitmapData.bytes.set(out.toByteArray());
                try {
                  out.close();
                } catch (final Exception e) {
                }
                frameBmp.recycle();
              } else bitmapData.bytes.set(null);
            } catch (final Exception e) {
              // A failing frame is logged and the loop moves on to the next one.
              Log.e(this.getClass().getSimpleName(), "Error while setting frame data.", e);
            }
          }
        }
      });
    }
  }

  /**
   * Handle positions are pixels measured from the left inset, within 0 to viewRange. The setters
   * keep start at or above 0, end at or below viewRange, and the span between the constrained min
   * and max ranges. The annotation attaches AdjusterBehavior when the view is added to a
   * CoordinatorLayout.
   */
  @CoordinatorLayout.DefaultBehavior(AdjusterBehavior.class)
  public static class CropAdjusterView extends View {

    /**
     * The unselected area is 153/255 alpha black, and the touched slider is highlighted with
     * 51/255 alpha white.
     */
    public static final int UNSELECTED_COLOR = Color.argb(153, 0, 0, 0);
    public static final int SELECTED_AREA_BORDER_COLOR = Color.rgb(24, 144, 212);
    public static final int SELECTED_AREA_HIGHLIGHT_COLOR = Color.argb(51, 255, 255, 255);
    public static final int CROP_END_TAB_WIDTH_DP = 10;
    private Paint UnselectedAreaPaint = new Paint();
    private Paint SelectedAreaBorderPaint = new Paint();
    private Paint SelectedAreaHighlightPaint = new Paint();
    private Paint AntiAliasPaint = new Paint();
    /**
     * Decides which handle is drawn faded, whether the slider is highlighted, and what drags and
     * flings move.
     */
    private Component touchedComponent = Component.NONE;
    private Bitmap startAdjusterBmp;
    private Bitmap endAdjusterBmp;
    private Rect startAdjusterSrcRect;
    private Rect endAdjusterSrcRect;
    /**
     * scrollingWidth is the reel's total pixel width and scrollingOffset its scroll. Together they
     * limit the dimmed areas to where thumbnails are.
     */
    private int scrollingWidth;
    private int scrollingOffset;
    private float insetLeft;
    private float insetRight;
    private int startAdjusterPos;
    private int endAdjusterPos;
    private int minRange;
    private int maxRange;
    private int maxRangeConstrained;
    private int minRangeConstrained;
    private int viewRange;
    private boolean hasSize;
    private float density;
    private int cropEndWidthPx;
    private FlingRunnable flingRunnable;
    private Scroller scroller;

    public CropAdjusterView(final Context context) {
      super(context);
      density = context.getResources().getDisplayMetrics().density;
      // With density 3, each pull tab is 30 px wide.
      cropEndWidthPx = (int) (CROP_END_TAB_WIDTH_DP * density);
      initPaints();
      loadCropEndBitmaps();
    }

    public StartAdjusterPosChangedEvent startAdjusterPosChangedEventHandler = new StartAdjusterPosChangedEvent();

    public static class StartAdjusterPosChangedEvent extends Event<CropAdjusterView, Integer> {
      @Override
      protected void trigger(final CropAdjusterView sender, final Integer args) {
        super.trigger(sender, args);
      }
    }

    public EndAdjusterPosChangedEvent endAdjusterPosChangedEventHandler = new EndAdjusterPosChangedEvent();

    public static class EndAdjusterPosChangedEvent extends Event<CropAdjusterView, Integer> {
      @Override
      protected void trigger(final CropAdjusterView sender, final Integer args) {
        super.trigger(sender, args);
      }
    }

    public static enum Component {
      NONE, START_ADJUSTER, END_ADJUSTER, INTERVAL_SLIDER, BOTH_ADJUSTERS
    }

    private void initPaints() {
      UnselectedAreaPaint.setStyle(Paint.Style.FILL);
      UnselectedAreaPaint.setColor(UNSELECTED_COLOR);
      SelectedAreaBorderPaint.setStyle(Paint.Style.STROKE);
      SelectedAreaBorderPaint.setStrokeWidth(density);
      SelectedAreaBorderPaint.setColor(SELECTED_AREA_BORDER_COLOR);
      SelectedAreaHighlightPaint.setStyle(Paint.Style.FILL);
      SelectedAreaHighlightPaint.setColor(SELECTED_AREA_HIGHLIGHT_COLOR);
      AntiAliasPaint.setAntiAlias(true);
    }

    private void loadCropEndBitmaps() {
      startAdjusterBmp = BitmapFactory.decodeResource(getResources(), R.drawable.left_pull_tab);
      endAdjusterBmp = BitmapFactory.decodeResource(getResources(), R.drawable.right_pull_tab);
      // Each source rect covers the whole tab bitmap; it stays null if decoding fails.
      if (startAdjusterBmp != null) startAdjusterSrcRect = new Rect(0 // left
          , 0 // top
          , startAdjusterBmp.getWidth() // right
          , startAdjusterBmp.getHeight() // bottom
      );
      if (endAdjusterBmp != null) endAdjusterSrcRect = new Rect(0 // left
          , 0 // top
          , endAdjusterBmp.getWidth() // right
          , endAdjusterBmp.getHeight() // bottom
      );
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      constrainRanges();
      if (!hasSize && w > 0) {
        hasSize = true;
        reset();
      }
    }

    /**
     * Example: width 1080 with 20 px insets gives a viewRange of 1040. A minRange of 312 and a
     * maxRange of 1040 stay as they are. The first time both constrained ranges were zero, the
     * handles reset to full span; otherwise re-applying the end position enforces the new limits.
     */
    private void constrainRanges() {
      viewRange = Math.max(0, getWidth() - (int) (insetLeft + insetRight));
      final boolean rangesWereZero = (minRangeConstrained + maxRangeConstrained == 0);
      minRangeConstrained = (int) MathUtils.constrain(minRange, 0.0f, viewRange);
      maxRangeConstrained = (int) MathUtils.constrain((float) maxRange, (float) minRange, (float) viewRange);
      if (rangesWereZero) reset();
      else setEndAdjusterPos(endAdjusterPos);
    }

    /**
     * x is in view coordinates. Anything at or left of the start handle counts as the start
     * handle, anything at or right of the end handle as the end handle, and the rest as the
     * slider.
     */
    public Component componentAt(final int xPos) {
      return (xPos <= startAdjusterPos + insetLeft) ? Component.START_ADJUSTER : (xPos >= endAdjusterPos + insetLeft) ?
          Component.END_ADJUSTER :
          Component.INTERVAL_SLIDER;
    }

    public void reset() {
      setStartAdjusterPos(0);
      // The span opens to the largest allowed range, beginning at the left edge.
      setEndAdjusterPos(maxRangeConstrained);
    }

    /**
     * Shifts both handles by the same amount, clamped so start stays at or above 0 and end at or
     * below viewRange, and returns the pixels actually moved. With start 100, end 400 and delta
     * -150, it moves -100, to 0 and 300.
     */
    public float adjustPos(final float delta) {
      float moved = 0;
      if (delta != 0 && hasSize) {
        if (delta < 0) {
          moved = Math.max(-startAdjusterPos, delta);
        } else {
          moved = Math.min(viewRange - endAdjusterPos, delta);
        }
        startAdjusterPos += moved;
        endAdjusterPos += moved;
        startAdjusterPosChangedEventHandler.trigger(this, startAdjusterPos);
        endAdjusterPosChangedEventHandler.trigger(this, endAdjusterPos);
        invalidate();
      }
      return moved;
    }

    /**
     * The span is scaled, clamped to the constrained ranges, and the difference is split between
     * both sides. A span of 300 scaled by 1.5 grows by 75 on each side. Each side is clamped on
     * its own, so near an edge the span can grow by less.
     */
    public void scaleRange(final float scale) {
      if (hasSize) {
        final float oldRange = endAdjusterPos - startAdjusterPos;
        final float range = MathUtils.constrain(oldRange * scale, minRangeConstrained, maxRangeConstrained);
        final float diff = range - oldRange;
        if (diff != 0) {
          final float delta = diff / 2;
          startAdjusterPos = MathUtils.constrain(startAdjusterPos - (int) delta, 0, viewRange - minRangeConstrained);
          endAdjusterPos = MathUtils.constrain(endAdjusterPos + (int) delta, minRangeConstrained, viewRange);
          startAdjusterPosChangedEventHandler.trigger(this, startAdjusterPos);
          endAdjusterPosChangedEventHandler.trigger(this, endAdjusterPos);
          invalidate();
        }
      }
    }

    /**
     * Returns the pixels the start actually moved, which nested scrolling uses as consumed. If the
     * span leaves its limits, the end is pushed. Example: end 900, min 312, viewRange 1040,
     * request 800 clamps to 728, then the end moves to 1040; that call sees a span of exactly 312
     * and stops.
     */
    public int setStartAdjusterPos(final int startAdjusterPos) {
      int consumed = 0;
      if (!hasSize) return consumed;
      final int constrain = MathUtils.constrain(startAdjusterPos, 0, viewRange - minRangeConstrained);
      if (this.startAdjusterPos != constrain) {
        consumed = constrain - this.startAdjusterPos;
        this.startAdjusterPos = constrain;
        invalidate();
        startAdjusterPosChangedEventHandler.trigger(this, this.startAdjusterPos);
      }
      if (endAdjusterPos - constrain < minRangeConstrained) setEndAdjusterPos(constrain + minRangeConstrained);
      else if (endAdjusterPos - constrain > maxRangeConstrained) setEndAdjusterPos(constrain + maxRangeConstrained);
      return consumed;
    }

    public int getStartAdjusterPos() {
      return startAdjusterPos;
    }

    /**
     * Mirrors setStartAdjusterPos: the end is clamped to minRangeConstrained through viewRange,
     * the return value is pixels moved, and the start is pulled if the span leaves its limits.
     */
    public int setEndAdjusterPos(final int endAdjusterPos) {
      int consumed = 0;
      if (!hasSize) return consumed;
      final int constrain = MathUtils.constrain(endAdjusterPos, minRangeConstrained, viewRange);
      if (this.endAdjusterPos != constrain) {
        consumed = constrain - this.endAdjusterPos;
        this.endAdjusterPos = constrain;
        invalidate();
        endAdjusterPosChangedEventHandler.trigger(this, this.endAdjusterPos);
      }
      if (constrain - startAdjusterPos < minRangeConstrained) setStartAdjusterPos(constrain - minRangeConstrained);
      else if (constrain - startAdjusterPos > maxRangeConstrained) setStartAdjusterPos(constrain - maxRangeConstrained);
      return consumed;
    }

    public int getEndAdjusterPos() {
      return endAdjusterPos;
    }

    public float getInsetLeft() {
      return insetLeft;
    }

    /**
     * A changed inset changes viewRange, so the ranges are constrained again.
     */
    public void setInsetLeft(final float insetLeft) {
      if (this.insetLeft != insetLeft) {
        this.insetLeft = insetLeft;
        constrainRanges();
      }
    }

    public float getInsetRight() {
      return insetRight;
    }

    public void setInsetRight(final float insetRight) {
      if (this.insetRight != insetRight) {
        this.insetRight = insetRight;
        constrainRanges();
      }
    }

    public int getMinRange() {
      return minRange;
    }

    public void setMinRange(final int minRange) {
      if (this.minRange != minRange) {
        this.minRange = minRange;
        constrainRanges();
      }
    }

    public int getMaxRange() {
      return maxRange;
    }

    public void setMaxRange(final int maxRange) {
      if (this.maxRange != maxRange) {
        this.maxRange = maxRange;
        constrainRanges();
      }
    }

    public Component getTouchedComponent() {
      return touchedComponent;
    }

    public void setTouchedComponent(Component touchedComponent) {
      // A null argument is stored as NONE, so readers of touchedComponent need not check for null.
      if (touchedComponent == null) touchedComponent = Component.NONE;
      if (this.touchedComponent != touchedComponent) {
        this.touchedComponent = touchedComponent;
        invalidate();
      }
    }

    public boolean isAtStart() {
      return startAdjusterPos == 0;
    }

    public boolean isAtEnd() {
      return endAdjusterPos == viewRange;
    }

    /**
     * These tests compare the span with minRange and maxRange as set, not their constrained
     * values; onNestedPreFling uses them.
     */
    public boolean isAtMinimum() {
      return (endAdjusterPos - startAdjusterPos) == minRange;
    }

    public boolean isAtMaximum() {
      return (endAdjusterPos - startAdjusterPos) == maxRange;
    }

    public int getScrollingWidth() {
      return scrollingWidth;
    }

    public void setScrollingWidth(final int scrollingWidth) {
      if (this.scrollingWidth != scrollingWidth) {
        this.scrollingWidth = scrollingWidth;
        invalidate();
      }
    }

    public int getScrollingOffset() {
      return scrollingOffset;
    }

    public void setScrollingOffset(final int scrollingOffset) {
      if (this.scrollingOffset != scrollingOffset) {
        this.scrollingOffset = scrollingOffset;
        invalidate();
      }
    }

    /**
     * Each component flings within its own bounds: the start within 0 to viewRange minus minRange,
     * the end within minRange to viewRange. The slider tracks its leading edge, the start when
     * flinging right and the end when flinging left, within the room left by the current span.
     * Other components use the start's bounds.
     */
    public void fling(final float velocityX, final Component flingComponent) {
      if ((int) velocityX != 0) {
        final int cropRange = endAdjusterPos - startAdjusterPos;
        if (scroller == null) scroller = new Scroller(getContext());
        int startX = startAdjusterPos, minX = 0, maxX = viewRange - minRange;
        if (flingComponent == Component.START_ADJUSTER) {
          startX = startAdjusterPos;
          minX = 0;
          maxX = viewRange - minRange;
        } else if (flingComponent == Component.END_ADJUSTER) {
          startX = endAdjusterPos;
          minX = minRange;
          maxX = viewRange;
        } else if (flingComponent == Component.INTERVAL_SLIDER) if (velocityX > 0) {
          startX = startAdjusterPos;
          minX = 0;
          maxX = viewRange - cropRange;
        } else {
          startX = endAdjusterPos;
          minX = cropRange;
          maxX = viewRange;
        }
        scroller.fling(startX, 0, (int) velocityX, 0, minX, maxX, 0, 0);
        // If the fling is already over after setup, no runnable is posted.
        if (scroller.computeScrollOffset()) {
          flingRunnable = new FlingRunnable(flingComponent);
          postOnAnimation(flingRunnable);
        } else flingRunnable = null;
      }
    }

    /**
     * Once aborted, computeScrollOffset returns false, so the next FlingRunnable frame stops
     * reposting.
     */
    public void cancelFling() {
      if (scroller != null && !scroller.isFinished()) scroller.abortAnimation();
    }

    @Override
    public void onDraw(final Canvas canvas) {
      final Rect rect = new Rect();
      getDrawingRect(rect);
      // The start tab sits just left of the start position and the end tab just right of the end.
      // With a left inset of 20, start 100 and a 20 px tab, the start tab spans 100 to 120.
      final int startAdjusterLeft = (int) (insetLeft - cropEndWidthPx + startAdjusterPos);
      final int startAdjusterRight = startAdjusterLeft + cropEndWidthPx;
      final Rect startAdjusterRect = new Rect(startAdjusterLeft, 0, startAdjusterRight, rect.bottom);
      final int endAdjusterLeft = (int) (endAdjusterPos + insetLeft);
      final int endAdjusterRight = endAdjusterLeft + cropEndWidthPx;
      final Rect endAdjusterRect = new Rect(endAdjusterLeft, 0, endAdjusterRight, rect.bottom);
      // The dimmed areas run from the reel's left edge, never left of 0, to the start tab, and
      // from the end tab to the reel's right edge, never past the view. They are inset by density
      // at top and bottom.
      final int unselectedMinLeft = -scrollingOffset + (int) insetLeft;
      final int unselectedMaxRight = unselectedMinLeft + scrollingWidth;
      final Rect unselectedRect = new Rect(Math.max(0, unselectedMinLeft) // left
          , (int) density // top
          , startAdjusterRight // right
          , rect.bottom - (int) density // bottom
      );
      canvas.drawRect(unselectedRect, UnselectedAreaPaint);
      unselectedRect.left = endAdjusterLeft;
      unselectedRect.right = Math.min(rect.right, unselectedMaxRight);
      canvas.drawRect(unselectedRect, UnselectedAreaPaint);
      final boolean startAdjusterTouched = (touchedComponent == Component.START_ADJUSTER
          || touchedComponent == Component.BOTH_ADJUSTERS);
      final boolean endAdjusterTouched = (touchedComponent == Component.END_ADJUSTER
          || touchedComponent == Component.BOTH_ADJUSTERS);
      final boolean sliderTouched = (touchedComponent == Component.INTERVAL_SLIDER);
      // A touched handle is drawn at alpha 180 instead of fully opaque.
      AntiAliasPaint.setAlpha(startAdjusterTouched ? 180 : 255);
      canvas.drawBitmap(startAdjusterBmp, startAdjusterSrcRect, startAdjusterRect, AntiAliasPaint);
      AntiAliasPaint.setAlpha(endAdjusterTouched ? 180 : 255);
      canvas.drawBitmap(endAdjusterBmp, endAdjusterSrcRect, endAdjusterRect, AntiAliasPaint);
      if (sliderTouched) {
        final Rect sliderRect = new Rect(startAdjusterRight, 0, endAdjusterLeft, rect.bottom);
        canvas.drawRect(sliderRect, SelectedAreaHighlightPaint);
      }
      canvas.drawLine(startAdjusterRight, 1, endAdjusterLeft, 1, SelectedAreaBorderPaint);
      canvas.drawLine(startAdjusterRight, rect.bottom - 1, endAdjusterLeft, rect.bottom - 1, SelectedAreaBorderPaint);
    }

    /**
     * Each animation frame reads the Scroller's current x and applies it to the flung component,
     * reposting itself until the Scroller finishes.
     */
    private class FlingRunnable implements Runnable {

      protected Component flingComponent;

      public FlingRunnable(final Component flingComponent) {
        this.flingComponent = flingComponent;
      }

      @Override
      public void run() {
        if (scroller != null && scroller.computeScrollOffset()) {
          if (flingComponent == Component.START_ADJUSTER) {
            setStartAdjusterPos(scroller.getCurrX());
          } else if (flingComponent == Component.END_ADJUSTER) {
            setEndAdjusterPos(scroller.getCurrX());
          } else if (flingComponent == Component.INTERVAL_SLIDER) {
            float delta = 0;
            // The fling direction picks the edge the slider fling tracks, so the delta is the
            // distance from that edge to the current x.
            final int totalDelta = scroller.getFinalX() - scroller.getStartX();
            if (totalDelta > 0) delta = scroller.getCurrX() - getStartAdjusterPos();
            else delta = scroller.getCurrX() - getEndAdjusterPos();
            adjustPos(delta);
          } else setStartAdjusterPos(scroller.getCurrX());
          postOnAnimation(this);
        }
      }
    }
  }

  /**
   * A touch down picks a component by x. The table's nested pre-scrolls then move that component,
   * and its flings either move the handles or fall through to the table. A pinch scales the span.
   */
  public static class AdjusterBehavior extends CoordinatorLayout.Behavior<CropAdjusterView> {

    private ScaleGestureDetector scaleGestureDetector;
    private boolean isScaling;
    /**
     * The child is set before each event reaches the detector, so the anonymous listener can scale
     * the current view.
     */
    private CropAdjusterScaleListener scaleGestureListener = new CropAdjusterScaleListener() {
      @Override
      public boolean onScale(final ScaleGestureDetector detector) {
        // Once set, isScaling stays true until ACTION_UP or ACTION_CANCEL in onTouchEvent. While
        // it is true the behavior claims the gesture from the table.
        isScaling = true;
        if (child != null) {
          this.child.scaleRange(detector.getScaleFactor());
          this.child.setTouchedComponent(CropAdjusterView.Component.BOTH_ADJUSTERS);
        }
        return true;
      }
    };

    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout, final CropAdjusterView child,
        final View directTargetChild, final View target, final int nestedScrollAxes) {
      // Only nested scrolls started by the frame table are accepted; the cast expects the parent
      // to be VideoTrimReel.
      final VideoTrimReel trimReel = (VideoTrimReel) coordinatorLayout;
      return (target == trimReel.videoReelTable);
    }

    @Override
    public void onStopNestedScroll(final CoordinatorLayout coordinatorLayout, final CropAdjusterView child,
        final View target) {
      child.setTouchedComponent(CropAdjusterView.Component.NONE);
    }

    @Override
    public void onNestedPreScroll(final CoordinatorLayout coordinatorLayout, final CropAdjusterView child,
        final View target, final int dx, final int dy, final int[] consumed) {
      // Applies only while the table is being dragged, or when the target is not a RecyclerView,
      // so a settling scroll passes through untouched.
      if (!(target instanceof RecyclerView)
          || ((RecyclerView) target).getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
        if (child.getTouchedComponent() == CropAdjusterView.Component.START_ADJUSTER) {
          consumed[0] = child.setStartAdjusterPos(child.getStartAdjusterPos() + dx);
          // Dragging the start handle left consumes all of dx. Dragging right consumes only what
          // the handle moved: with dx 30 and 10 px of room, 10 is consumed and 20 reaches the
          // table.
          if (dx < 0) consumed[0] = dx;
        } else if (child.getTouchedComponent() == CropAdjusterView.Component.END_ADJUSTER) {
          consumed[0] = child.setEndAdjusterPos(child.getEndAdjusterPos() + dx);
          // Mirrors the start handle: a rightward drag is fully consumed, and a leftward one only
          // as far as the end moved.
          if (dx > 0) consumed[0] = dx;
        } else if (child.getTouchedComponent() == CropAdjusterView.Component.INTERVAL_SLIDER)
          consumed[0] = (int) child.adjustPos(dx);
      }
    }

    @Override
    public boolean onInterceptTouchEvent(final CoordinatorLayout parent, final CropAdjusterView child,
        final MotionEvent ev) {
      // The detector is created lazily and sees every event, in both intercept and touch handling.
      if (scaleGestureDetector == null)
        scaleGestureDetector = new ScaleGestureDetector(parent.getContext(), scaleGestureListener);
      scaleGestureListener.child = child;
      scaleGestureDetector.onTouchEvent(ev);
      // On a fresh touch down, a running fling is stopped and the touched component is chosen.
      // Returning isScaling lets only a pinch take the gesture from the table.
      if (!isScaling && ev.getAction() == MotionEvent.ACTION_DOWN
          && child.getTouchedComponent() == CropAdjusterView.Component.NONE) {
        child.cancelFling();
        child.setTouchedComponent(child.componentAt((int) ev.getX()));
      }
      return isScaling;
    }

    @Override
    public boolean onTouchEvent(final CoordinatorLayout parent, final CropAdjusterView child, final MotionEvent ev) {
      if (scaleGestureDetector == null)
        scaleGestureDetector = new ScaleGestureDetector(parent.getContext(), scaleGestureListener);
      scaleGestureListener.child = child;
      scaleGestureDetector.onTouchEvent(ev);
      if (!isScaling && ev.getAction() == MotionEvent.ACTION_DOWN
          && child.getTouchedComponent() == CropAdjusterView.Component.NONE) {
        child.cancelFling();
        child.setTouchedComponent(child.componentAt((int) ev.getX()));
      }
      // Lifting or cancelling ends scaling and deselects, so the next touch down can pick a
      // component again.
      if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
        isScaling = false;
        child.setTouchedComponent(CropAdjusterView.Component.NONE);
      }
      return isScaling;
    }

    /**
     * Returning false lets the table fling; returning true keeps the fling for the handles. The
     * table flings when the touched part cannot move that way: a start handle pushed to the end at
     * minimum span, an end handle at the start at minimum span, or a slider at an edge flinging
     * outward.
     */
    @Override
    public boolean onNestedPreFling(final CoordinatorLayout coordinatorLayout, final CropAdjusterView child,
        final View target, final float velocityX, final float velocityY) {
      boolean returnValue = true;
      boolean canFlingScroll = false;
      if (child.getTouchedComponent() == CropAdjusterView.Component.START_ADJUSTER) {
        canFlingScroll = (child.isAtEnd() && child.isAtMinimum());
      } else if (child.getTouchedComponent() == CropAdjusterView.Component.END_ADJUSTER) {
        canFlingScroll = (child.isAtStart() && child.isAtMinimum());
      } else if (child.getTouchedComponent() == CropAdjusterView.Component.INTERVAL_SLIDER) {
        canFlingScroll = ((child.isAtStart() && velocityX < 0) || (child.isAtEnd() && velocityX > 0));
      } else if (child.getTouchedComponent() == CropAdjusterView.Component.BOTH_ADJUSTERS) {
      }
      if (canFlingScroll) returnValue = false;
      // A pinch (BOTH_ADJUSTERS) or NONE also reaches fling, which then uses the start handle's
      // bounds.
      if (!canFlingScroll) child.fling(velocityX, child.getTouchedComponent());
      return returnValue;
    }

    /**
     * Holds the child so the listener's onScale can reach the view being scaled.
     */
    private static class CropAdjusterScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
      protected CropAdjusterView child;
    }
  }

  /**
   * Adds insetLeft before the first cell and insetRight after the last, so the reel's ends can
   * line up with the handles' range. The inset fields are read at each item layout.
   */
  private class InsetDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(final Rect outRect, final View itemView, final RecyclerView parent,
        final RecyclerView.State state) {
      final int position = parent.getChildAdapterPosition(itemView);
      if (position == 0) outRect.left = (int) insetLeft;
      if (position == parent.getAdapter().getItemCount() - 1) outRect.right = (int) insetRight;
    }
  }

  public String getVideoPath() {
    return videoPath;
  }

  /**
   * On a path change the handles are reset, though this does nothing before the overlay has a
   * size, and metadata loading starts.
   */
  public void setVideoPath(final String videoPath) {
    if (ObjectUtils.notEqual(this.videoPath, videoPath)) {
      this.videoPath = videoPath;
      cropAdjuster.reset();
      loadMetadataRetriever();
    }
  }

  public int getMaxTrimDurationMs() {
    return maxTrimDurationMs;
  }

  /**
   * A changed value recomputes frame durations. The pixel max range is pushed on every call, so
   * setUnitSize can reuse this to refresh it: 10000 ms at 0.104 px/ms gives 1040 px.
   */
  public void setMaxTrimDurationMs(final int maxTrimDurationMs) {
    if (this.maxTrimDurationMs != maxTrimDurationMs) {
      this.maxTrimDurationMs = maxTrimDurationMs;
      applyDurationProperties();
    }
    if (unitSize > 0) cropAdjuster.setMaxRange(Math.round(maxTrimDurationMs * unitSize));
  }

  public int getMinTrimDurationMs() {
    return minTrimDurationMs;
  }

  /**
   * Only the overlay's pixel min range follows; frame durations are not recomputed.
   */
  public void setMinTrimDurationMs(final int minTrimDurationMs) {
    if (this.minTrimDurationMs != minTrimDurationMs) this.minTrimDurationMs = minTrimDurationMs;
    if (unitSize > 0) cropAdjuster.setMinRange(Math.round(minTrimDurationMs * unitSize));
  }

  public int getMinFrameDurationMs() {
    return minFrameDurationMs;
  }

  /**
   * Both this and setMaxFrames feed calculateFrameDuration, so a change recomputes durations and
   * may rebuild frames.
   */
  public void setMinFrameDurationMs(final int minFrameDurationMs) {
    if (this.minFrameDurationMs != minFrameDurationMs) {
      this.minFrameDurationMs = minFrameDurationMs;
      applyDurationProperties();
    }
  }

  public int getMaxFrames() {
    return maxFrames;
  }

  public void setMaxFrames(final int maxFrames) {
    if (this.maxFrames != maxFrames) {
      this.maxFrames = maxFrames;
      applyDurationProperties();
    }
  }

  public int getTrimStartMs() {
    return trimStartMs;
  }

  /**
   * Trim times are private to this view: set only from calcTrim and calculateFrameDuration, and
   * fired only on change.
   */
  private void setTrimStartMs(final int trimStartMs) {
    if (this.trimStartMs != trimStartMs) {
      this.trimStartMs = trimStartMs;
      trimStartMsChangedEventHandler.trigger(this, trimStartMs);
    }
  }

  public int getTrimEndMs() {
    return trimEndMs;
  }

  private void setTrimEndMs(final int trimEndMs) {
    if (this.trimEndMs != trimEndMs) {
      this.trimEndMs = trimEndMs;
      trimEndMsChangedEventHandler.trigger(this, trimEndMs);
    }
  }

  public float getFrameAspectRatio() {
    return frameAspectRatio;
  }

  /**
   * Applied directly rather than posted; it has no effect until a video is loaded and the view has
   * a width.
   */
  public void setFrameAspectRatio(final float frameAspectRatio) {
    if (this.frameAspectRatio != frameAspectRatio) {
      this.frameAspectRatio = frameAspectRatio;
      applyFrameProperties();
    }
  }

  public float getUnitSize() {
    return unitSize;
  }

  /**
   * A new scale re-expresses both trim limits in pixels, notifies listeners, and recomputes the
   * trim times from the unchanged handle pixels.
   */
  private void setUnitSize(final float unitSize) {
    if (this.unitSize != unitSize) {
      this.unitSize = unitSize;
      setMinTrimDurationMs(minTrimDurationMs);
      setMaxTrimDurationMs(maxTrimDurationMs);
      unitSizeChangedEventHandler.trigger(this, unitSize);
      calcTrim();
    }
  }

  public float getInsetLeft() {
    return insetLeft;
  }

  /**
   * The value is clamped to at least minInsetPx. The overlay gets it on every call, and only
   * repeats its range work when the value differs.
   */
  public void setInsetLeft(final float insetLeft) {
    final float max = Math.max(minInsetPx, insetLeft);
    if (this.insetLeft != max) {
      this.insetLeft = max;
      setVideoReelTableMargins();
    }
    cropAdjuster.setInsetLeft(max);
  }

  public float getInsetRight() {
    return insetRight;
  }

  public void setInsetRight(final float insetRight) {
    final float max = Math.max(minInsetPx, insetRight);
    if (this.insetRight != max) {
      this.insetRight = max;
      setVideoReelTableMargins();
    }
    cropAdjuster.setInsetRight(max);
  }

  public int getVisibleStartPosMs() {
    return visibleStartPosMs;
  }

  public void setVisibleStartPosMs(final int visibleStartPosMs) {
    // The start is clamped to 0 through duration minus window plus one; for 60000 and 10000 ms
    // that is 0 to 50001.
    final int constrain = MathUtils.constrain(visibleStartPosMs, 0, videoDurationMs - visibleDurationMs + 1);
    if (this.visibleStartPosMs != constrain) {
      // The field is stored before scrolling. scrollBy makes the table report onScrolled, which
      // calls back here with about the same value, and this equality check ends that loop.
      this.visibleStartPosMs = constrain;
      final int desiredScroll = Math.round(constrain * unitSize);
      if (desiredScroll != videoReelScrollPos) {
        final int scrollDelta = desiredScroll - videoReelScrollPos;
        videoReelTable.scrollBy(scrollDelta, 0);
      }
      visibleStartPosMsChangedEventHandler.trigger(this, constrain);
      // Handle pixels are relative to the visible start, so moving the window shifts both trim
      // times.
      calcTrim();
    }
  }

  public int getVisibleDurationMs() {
    return visibleDurationMs;
  }

  /**
   * The visible duration is private, set from calculateFrameDuration and updateSizes, and fires
   * its event only when the value changes.
   */
  private void setVisibleDurationMs(final int visibleDurationMs) {
    if (this.visibleDurationMs != visibleDurationMs) {
      this.visibleDurationMs = visibleDurationMs;
      visibleDurationMsChangedEventHandler.trigger(this, visibleDurationMs);
    }
  }

  public int getVideoDurationMs() {
    return videoDurationMs;
  }

  /**
   * Called from the metadata task, so this event fires on whichever thread Task.run uses.
   */
  private void setVideoDurationMs(final int videoDurationMs) {
    if (this.videoDurationMs != videoDurationMs) {
      this.videoDurationMs = videoDurationMs;
      videoDurationMsChangedEventHandler.trigger(this, videoDurationMs);
    }
  }
}
