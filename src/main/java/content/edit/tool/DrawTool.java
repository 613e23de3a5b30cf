/*
 * Provides a freehand drawing tool: a full-size DrawingView takes the strokes, while an inflated
 * tool panel offers stroke-size tabs, a colour selector and a colour indicator. Selecting a tab or
 * a colour pushes the new width or colour into the drawing view, and a double-tap on the indicator
 * swaps the selector between its layout palette and black and white. processAsync reads the
 * drawing bitmap on the main thread, waits a bounded time for it, and merges it onto the content's
 * annotation or photo layer and onto its thumbnail.
 */
package content.edit.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import content.StagedContent;

import drawable.BitmapColorFilterStateDrawable;

import threading.Async;
import threading.CancellationToken;
import threading.Task;
import threading.TaskCompletionSource;

import util.MediaUtil;
import util.mutable.MutableBoolean;

import view.ColorSelectorView;
import view.DrawingView;
import view.IconTabView;
import view.TouchConsumerFrameLayout;

public class DrawTool extends BaseEditingTool<DrawingView, View> {
	private static final String TAG = "DrawTool";

	private static final int TOOL_LAYOUT_RES_ID = R.layout.draw_tool_layout;
	private static final int TOOL_NAME_STRING_RES_ID = R.string.draw_annotation;
	private static final int ICON_RES_ID = R.drawable.draw;
	private static final int ACTION_STRING_RES_ID = R.string.draw_action;

	/**
	 * Opaque ARGB black and white, the alternate palette that the indicator double-tap switches
	 * to.
	 */
	private final int[] bwColors = new int[] { 0xFF000000, 0xFFFFFFFF };
	/**
	 * Captured once from the selector's colours as inflated; toggleSelectorColors compares by
	 * reference, so this must stay the same array instance that setRainbowColors installs.
	 */
	private int[] rainbowColors;

	private ColorSelectorView colorSelector;
	private IconTabView drawSizeTabs;
	private View drawColor;

	/**
	 * Created in onCreateToolView, so it is null until the tool view exists; onTouchDrawColor
	 * checks for that.
	 */
	private GestureDetector tapGestureDetector;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private String toolName;
	private Drawable icon;

	@Override
	public void init(Context context, StagedContent content, int state)
	{
		super.init(context, content, state);

		// toolName and icon are built only on the first init, so later calls reuse them.
		if (toolName == null) {
			toolName = context.getString(TOOL_NAME_STRING_RES_ID);
		}

		if (icon == null) {
			BitmapColorFilterStateDrawable iconDrawable = null;
			// In edit mode the icon gets no colour filters; otherwise two LightingColorFilters are
			// used, the first adding white, which saturates every colour channel to white.
			if (editingView.isInEditMode())
			{
				iconDrawable =
					BitmapColorFilterStateDrawable.create(BitmapFactory.decodeResource(context.getResources(), ICON_RES_ID),
						null, null, null);
			}
			else
			{
				iconDrawable = BitmapColorFilterStateDrawable.create(
					BitmapFactory.decodeResource(context.getResources(), ICON_RES_ID),
					new LightingColorFilter(0xFFFFFFFF, 0xFFFFFFFF),
					new LightingColorFilter(0xFFFFFFFF, context.getResources().getColor(R.color.medium_grey)),
					null);
			}

			iconDrawable.setHeightPercent(0.5f);
			iconDrawable.setWidthPercent(0.5f);

			icon = iconDrawable;
		}
	}

	@Override
	protected DrawingView onCreateEditingView(Context context, StagedContent content)
	{
		DrawingView editingView = new DrawingView(context);
		editingView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Creation reuses the reset path, so a new view starts cleared and is stored in the
		// editingView field.
		return onResetEditingView(content, editingView);
	}

	@Override
	protected View onCreateToolView(Context context, StagedContent content)
	{
		LayoutInflater inflator = LayoutInflater.from(context);
		// Inflating with a non-null root attaches the layout to that TouchConsumerFrameLayout and
		// returns the frame layout itself as toolView.
		View toolView = inflator.inflate(TOOL_LAYOUT_RES_ID, new TouchConsumerFrameLayout(context));
		toolView.setClickable(false);

		// Runs before onResetToolView, which replaces the selector's colours, so the palette as
		// inflated is kept as rainbowColors.
		if (rainbowColors == null) {
			ColorSelectorView colorSelector = toolView.findViewById(R.id.colorSelector);
			if (colorSelector != null) {
				rainbowColors = colorSelector.getColors();
			}
		}

		tapGestureDetector = new GestureDetector(context, tapGestureListener);

		return onResetToolView(content, toolView);
	}

	@Override
	protected DrawingView onResetEditingView(StagedContent content, DrawingView editingView)
	{
		// The panel's event lambdas read this field when they fire, so they always act on the view
		// set here.
		this.editingView = editingView;
		editingView.clear();

		return editingView;
	}

	@Override
	protected View onResetToolView(StagedContent content, View toolView)
	{
		if (toolView != null) {
			drawSizeTabs = toolView.findViewById(R.id.drawSizeTabs);
			colorSelector = toolView.findViewById(R.id.colorSelector);
			drawColor = toolView.findViewById(R.id.drawColorIndicator);

			if (drawSizeTabs != null) {
				// Tab 1 is the default stroke size after each reset.
				drawSizeTabs.setSelectedTab(1);

				// The handler calls applyDrawWidth with the field values at event time.
				drawSizeTabs.tabSelectedEventHandler.addInstance(this,
					(s, a) -> applyDrawWidth(editingView, drawSizeTabs)
				);
			}

			if (colorSelector != null) {
				setRainbowColors();

				// The first palette entry becomes the default colour.
				colorSelector.setSelectedColor(colorSelector.getColors()[0]);

				if (drawColor != null) {
					// The listener always returns true, so the indicator consumes every touch and
					// only the gesture detector reacts to it.
					drawColor.setOnTouchListener((view, event) -> onTouchDrawColor(view, event));
					drawColor.setBackgroundColor(colorSelector.getSelectedColor());

					// Keeps the indicator background and the drawing colour in step with each
					// selection.
					colorSelector.colorSelectedEventHandler.addInstance(this, (s, a) -> {
						drawColor.setBackgroundColor(a);
						applyDrawColor(editingView, colorSelector);
					});
				}
			}
		}

		return toolView;
	}

	private GestureDetector.SimpleOnGestureListener tapGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			toggleSelectorColors();
			return true;
		}
	};

	protected boolean onTouchDrawColor(View v, MotionEvent e)
	{
		if (tapGestureDetector != null) {
			tapGestureDetector.onTouchEvent(e);
		}

		return true;
	}

	protected void toggleSelectorColors()
	{
		if (colorSelector != null) {
			int[] currentColors = colorSelector.getColors();
			// Identity check: an array with equal values that is not rainbowColors switches back
			// to rainbow.
			if (currentColors == rainbowColors) {
				setBwColors();
			} else {
				setRainbowColors();
			}
			colorSelector.setSelectedColor(colorSelector.getColors()[0]);
		}
	}

	protected void setRainbowColors()
	{
		if (colorSelector != null) {
			// Colour 0 is fully transparent.
			colorSelector.setBackgroundColor(0);
			colorSelector.setColors(rainbowColors);
		}
	}

	protected void setBwColors()
	{
		if (colorSelector != null) {
			colorSelector.setBackgroundColor(0);
			colorSelector.setColors(bwColors);
		}
	}

	@Override
	protected void applyDependentProperties(DrawingView editingView, View toolView)
	{
		// Pushes the panel's current colour and width into the drawing view; each apply method
		// does nothing while either view is null.
		applyDrawColor(editingView, colorSelector);
		applyDrawWidth(editingView, drawSizeTabs);
	}

	private void applyDrawColor(DrawingView editingView, ColorSelectorView colorSelector)
	{
		if ((editingView != null) && (colorSelector != null)) {
			editingView.setDrawColor(colorSelector.getSelectedColor());
		}
	}

	private void applyDrawWidth(DrawingView editingView, IconTabView drawSizeTabs)
	{
		if ((editingView != null) && (drawSizeTabs != null)) {
			// Stroke width equals the selected tab icon's intrinsic width, so an icon 12 px wide
			// gives a 12 px stroke; a tab without a drawable leaves the width unchanged.
			Drawable tabDrawable = drawSizeTabs.getTab(drawSizeTabs.getSelectedTab());

			if (tabDrawable != null) {
				editingView.setDrawWidth(tabDrawable.getIntrinsicWidth());
			}
		}
	}

	@Override
	public boolean hasEdits()
	{
		return ((editingView != null) && (editingView.hasDrawing()));
	}

	@Override
	protected Task<ToolProcessingResult> processAsync(DrawingView editingView, View toolView, CancellationToken cancellationToken)
	{
		return Async.wrap(() -> {
			ToolProcessingResult result;

			// Progress starts at 0 before any checks, so even a failed run reports that it
			// started.
			updateProgress(0, ACTION_STRING_RES_ID);

			if (editingView == null) {
				result = new ToolProcessingResult(new ErrorArgs(EditingError.FATAL, "Editing view is null"));
			} else {
				// Falls back to the view's own handler only when the main-looper handler field is
				// null.
				Handler mainHandler = this.mainHandler != null ? this.mainHandler : editingView.getHandler();
				if (mainHandler != null)
				{
					// The posted runnable and this worker share these holders under the lock on
					// getDrawingFailed; it starts true, so a timeout or an exception counts as
					// failure.
					final TaskCompletionSource<Bitmap> drawingCacheCompletion = new TaskCompletionSource<>();
					final MutableBoolean getDrawingFailed = new MutableBoolean(true);
					final MutableBoolean waitAbandoned = new MutableBoolean(false);
					final Bitmap[] drawingHolder = new Bitmap[1];

					// The drawing is read on the main thread because that is where Android view
					// state may be accessed.
					mainHandler.post(() -> {
						try {
							Bitmap drawing = editingView.getDrawing();

							synchronized (getDrawingFailed) {
								// If the worker has already stopped waiting, the late bitmap is
								// recycled here, since nobody will take it.
								if (waitAbandoned.value) {
									if (drawing != null && !drawing.isRecycled()) {
										drawing.recycle();
									}
									drawing = null;
								} else {
									drawingHolder[0] = drawing;
									getDrawingFailed.value = false;
								}
							}
							drawingCacheCompletion.setResult(drawing);
						} catch (Throwable t) {
							Log.e(TAG, "Could not get drawing cache.", t);
							drawingCacheCompletion.setResult(null);
						}
					});

					// The returned value is replaced below: only the bitmap handed over under the
					// lock counts, because the wait may end before the runnable runs.
					Bitmap drawingImage = drawingCacheCompletion.getResult(2000L, null);
					final boolean drawingFailed;
					synchronized (getDrawingFailed) {
						// Once this is set, a runnable that runs later recycles its bitmap instead
						// of handing it over.
						waitAbandoned.value = true;
						drawingImage = drawingHolder[0];
						drawingFailed = getDrawingFailed.value;
					}
					if (drawingFailed) {
						result = new ToolProcessingResult(new ErrorArgs(EditingError.FATAL, "Could not acquire image"));
					} else {
						try {
							Dumbstruck.EventTracking().trackEvent("CreateDrawingAdded");
							// Media type 0 merges the drawing onto the annotation layer and type 1
							// onto the photo; any other type only updates the thumbnail.
							if (content.getMediaType() == 0) {
								content.setGenAnnotationImage(MediaUtil.mergeImageLayers(content.getPreferredPhotoWidth(), content.getPreferredPhotoHeight(), new Bitmap[] { content.getGenAnnotationImage(), drawingImage }));
							} else if (content.getMediaType() == 1) {
								content.setGenPhoto(MediaUtil.mergeImageLayers(content.getPreferredPhotoWidth(), content.getPreferredPhotoHeight(), new Bitmap[] { content.getGenPhoto(), drawingImage }));
							}

							// The thumbnail is merged at thumbnail size for every media type.
							content.setGenThumbnail(MediaUtil.mergeImageLayers(content.getPreferredThumbWidth(), content.getPreferredThumbHeight(), new Bitmap[] { content.getGenThumbnail(), drawingImage }));
						} catch (Throwable t) {
							Log.e(TAG, "Could not process drawing.", t);
							return new ToolProcessingResult(new ErrorArgs(EditingError.FATAL, "Could not process drawing"));
						}

						try {
							// The drawing bitmap is released once all merges have finished; a
							// failure while recycling is ignored.
							if (!drawingImage.isRecycled()) {
								drawingImage.recycle();
							}
						} catch (Throwable t) {
							// No action needed
						}

						// The content has changed by now, so a cancel that arrived meanwhile still
						// reports COMPLETE.
						updateProgress(100, ACTION_STRING_RES_ID);

						result = ToolProcessingResult.COMPLETE;
					}
				} else {
					// Without any handler the bitmap cannot be read on the main thread, so the run
					// fails.
					result = new ToolProcessingResult(new ErrorArgs(EditingError.FATAL,
						"No handler available to acquire image from editingView"));
				}
			}

			return result;
		});
	}

	@Override
	public String getToolName()
	{
		// Null until init has run.
		return toolName;
	}

	@Override
	public Drawable getToolIcon()
	{
		return icon;
	}
}
