/*
 * A finger-painting view. Touches become smoothed cubic Bézier strokes. Finished strokes are kept
 * in a list and rendered into an off-screen bitmap, which onDraw copies, and the stroke in
 * progress is drawn on top of it each frame. A round undo button in the top-right corner fades out
 * while the user draws and fades back in after a stroke ends. Tapping it discards the stroke in
 * progress or the last finished one, then rebuilds the bitmap. Both the bitmap and the button
 * rectangles depend on the view size, so onSizeChanged recomputes them.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.evdevo.dumbstruck.R;

import java.util.ArrayList;

import util.PointF;

public class DrawingView extends View
{
	private static final float UNDO_BUTTON_RIGHT_MARGIN_DP = 9f;

	private static final float UNDO_BUTTON_TOP_MARGIN_DP = 12f;

	private static final float UNDO_BUTTON_WIDTH_DP = 32f;
	private static final float UNDO_BUTTON_HEIGHT_DP = 32f;

	/**
	 * Used twice: as the extra touch margin around the button, and as the drag distance that turns
	 * an undo press into a drawing stroke.
	 */
	private static final float UNDO_BUTTON_PAINT_TOUCH_SLOP_DP = 10f;

	private static final float UNDO_BUTTON_IMAGE_WIDTH_DP = 12.667f;
	private static final float UNDO_BUTTON_IMAGE_HEIGHT_DP = 15.667f;



	/**
	 * Fade length in milliseconds for the undo button's alpha animation.
	 */
	private static final int UNDO_BUTTON_FADE_DURATION = 200;

	/**
	 * isDrawing and isUndoPressed are never both set by onTouchEvent; a gesture is either a stroke
	 * or an undo press.
	 */
	private boolean isDrawing;
	private boolean isUndoPressed;
	/**
	 * Position of the down event on the button, used to measure drag distance against the slop.
	 */
	private float undoPressedX;
	private float undoPressedY;


	/**
	 * While true, updateUndoButton and startUndoAnimation ignore new requests, so a fade runs
	 * until it ends or is cancelled.
	 */
	private boolean isAnimatingUndo;
	private Animation undoAnimation;
	private Interpolator undoInterpolator;
	private Transformation undoTransformation;


	private int drawColor = Color.RED;
	private float drawWidth = 21;

	private Paint bitmapPaint = new Paint();
	private BezierDrawingPath currentPath = new BezierDrawingPath();
	private ArrayList<BezierDrawingPath> completePaths = new ArrayList<>();

	/**
	 * Bitmap of all finished strokes, drawn through cacheCanvas; null when the view has no size or
	 * there are no finished strokes.
	 */
	private Bitmap completedPathCache = null;
	private Canvas cacheCanvas = null;

	private Paint undoImgPaint = new Paint();
	private Paint undoOutlinePaint = new Paint();
	private Paint undoColorPaint = new Paint();
	private Paint undoColorPressedPaint = new Paint();

	private Bitmap undoImage;
	private Rect undoSrcRect = new Rect();
	private Rect undoImgRect = new Rect();
	private Rect undoRect = new Rect();

	private RectF undoTouchRect = new RectF();

	private int undoColor;
	/**
	 * Starts at -1 so the first setUndoAlpha(0) passes the change check and actually applies alpha
	 * 0 to the paints.
	 */
	private int undoAlpha = -1;

	private float density;

	/**
	 * Coordinates of the previous touch event, used to skip sub-pixel moves.
	 */
	private float lastTouchX;
	private float lastTouchY;

	public DrawingView(Context context) { this(context, null); }

	public DrawingView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

	public DrawingView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		setEnabled(true);

		// density must be read before initUndo, which scales the outline stroke width by it.
		density = context.getResources().getDisplayMetrics().density;

		currentPath.setColor(drawColor);
		currentPath.setWidth(drawWidth);

		initUndo();

		TypedValue typedValue = new TypedValue();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawingView, defStyle, 0);
		for (int i = 0, num = a.getIndexCount(); i < num; i++)
		{
			int attr = a.getIndex(i);
			a.getValue(attr, typedValue);
			switch (attr)
			{
				// draw color attribute
				case 0:
					// A literal color is read directly; otherwise the value is accepted only if it
					// resolves to a ColorDrawable.
					if (typedValue.type == TypedValue.TYPE_INT_COLOR_ARGB8 || typedValue.type == TypedValue.TYPE_INT_COLOR_RGB8)
					{
						setDrawColor(a.getColor(attr, drawColor));
					}
					else
					{
						Drawable colorDrawable = a.getDrawable(attr);
						if (colorDrawable != null)
						{
							if (colorDrawable instanceof ColorDrawable)
							{
								setDrawColor(((ColorDrawable) colorDrawable).getColor());
							}
						}
					}
				// draw width attribute
				case 1:
					// A reference is resolved through the resources, while a literal dimension is
					// read directly; both are converted to pixels.
					if (typedValue.type == TypedValue.TYPE_REFERENCE)
					{
						setDrawWidth(a.getResources().getDimension(a.getResourceId(attr, 0)));
					}
					if (typedValue.type == TypedValue.TYPE_DIMENSION)
					{
						setDrawWidth(a.getDimension(attr, drawWidth));
					}
					break;
			}
		}
		// The TypedArray is recycled once every attribute index has been read.
		a.recycle();
	}

	private void initUndo()
	{
		undoImgPaint.setAntiAlias(true);

		undoOutlinePaint.setAntiAlias(true);
		undoOutlinePaint.setStyle(Paint.Style.STROKE);
		undoOutlinePaint.setStrokeWidth(1f * density * 2f);
		undoOutlinePaint.setColor(0xFFFFFFFF);

		undoColorPaint.setAntiAlias(true);
		undoColorPaint.setStyle(Paint.Style.FILL);

		undoColorPressedPaint.setAntiAlias(true);
		undoColorPressedPaint.setStyle(Paint.Style.FILL);

		// The button starts fully transparent until the first stroke finishes.
		setUndoAlpha(0);

		undoImage = BitmapFactory.decodeResource(getResources(), R.drawable_2.undo_arrow);

		// The whole undo arrow bitmap is used as the source rectangle.
		undoSrcRect.set(0, 0, undoImage.getWidth(), undoImage.getHeight());
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Compared before super.setEnabled so the state change can be detected.
		boolean enabledChanged = isEnabled() != enabled;

		super.setEnabled(enabled);

		if (enabledChanged)
		{
			if (enabled)
			{
				updateUndoButton();
			}
			else
			{
				// Disabling cancels any fade and hides the button at once; enabling lets
				// updateUndoButton pick a fade direction.
				if (isAnimatingUndo)
				{
					isAnimatingUndo = false;
					if (undoAnimation != null) undoAnimation.cancel();
				}
				setUndoAlpha(0);
				postInvalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean eventHandled = false;

		// A disabled view returns false, so the gesture is left for other handlers.
		if (!isEnabled()) return eventHandled;

		boolean pointsDidChange = false;

		// A down event always counts as movement, so the first point of a stroke is recorded even
		// at the previous touch position.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			pointsDidChange = true;
			if (undoTouchRect.contains(event.getX(), event.getY()))
			{
				isUndoPressed = true;
				isDrawing = false;
				undoPressedX = event.getX();
				undoPressedY = event.getY();
				// Redraws only the button area so it can switch to the pressed fill.
				postInvalidate(undoRect.left, undoRect.top, undoRect.right, undoRect.bottom);
			}
			else
			{
				isDrawing = true;
				isUndoPressed = false;
				// Starting a stroke fades the undo button out.
				updateUndoButton();
			}
		}

		// Dragging past the slop on either axis from the press point turns the press into a
		// stroke. At density 2 the slop is 20 px, so a 25 px drag starts drawing from that move
		// onward.
		if (isUndoPressed && event.getAction() == MotionEvent.ACTION_MOVE)
		{
			float slop = UNDO_BUTTON_PAINT_TOUCH_SLOP_DP * density;

			float deltaX = event.getX() - undoPressedX;
			float deltaY = event.getY() - undoPressedY;

			if (Math.abs(deltaX) > slop || Math.abs(deltaY) > slop)
			{
				isUndoPressed = false;
				isDrawing = true;
				updateUndoButton();
			}
		}

		// Moves under 1 px on both axes are ignored, e.g. (100,100) to (100.6,100.4) adds no
		// point.
		if (!pointsDidChange)
		{
			float x = event.getX();
			float y = event.getY();
			float xAbsDelta = Math.abs(x - lastTouchX);
			float yAbsDelta = Math.abs(y - lastTouchY);
			if (xAbsDelta >= 1f || yAbsDelta >= 1f)
			{
				pointsDidChange = true;
			}
		}

		if (isDrawing)
		{
			if (pointsDidChange)
			{
				// addPoint returns true only when a full Bézier segment was appended, so the view
				// is invalidated once per segment.
				if (currentPath.addPoint(event.getX(), event.getY()))
				{
					postInvalidate();
				}
			}
		}

		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			// Cancel as well as up ends an undo press, but only up performs the undo.
			if (isUndoPressed)
			{
				isUndoPressed = false;
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					undo();
				}
				else
				{
					postInvalidate(undoRect.left, undoRect.top, undoRect.right, undoRect.bottom);
				}
			}
			else
			{
				// Up or cancel ends a stroke: the path is padded, stored and cached.
				isDrawing = false;
				finishCurrentPath();
			}
		}

		// Every event that reaches here is consumed, so the view receives the rest of the gesture.
		eventHandled = true;

		lastTouchX = event.getX();
		lastTouchY = event.getY();

		return eventHandled;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// Rectangles are set before the cache is rebuilt; both depend on the new width and height.
		updateUndoRects();

		buildCompletedPathCache();
	}

	/**
	 * Places the button against the right edge. E.g. with density 2 and width 1080: undoRect is
	 * (998,24)-(1062,88), undoTouchRect is (978,4)-(1082,108), and the arrow image is 25x31
	 * centred at (1017,40)-(1042,71).
	 */
	private void updateUndoRects()
	{
		// Undo Draw Rect
		int undoRectW = Math.round(UNDO_BUTTON_WIDTH_DP * density);
		int undoRectH = Math.round(UNDO_BUTTON_HEIGHT_DP * density);

		int undoRectT = Math.round(UNDO_BUTTON_TOP_MARGIN_DP * density);
		int undoRectR = getWidth() - Math.round(UNDO_BUTTON_RIGHT_MARGIN_DP * density);

		int undoRectL = undoRectR - undoRectW;
		int undoRectB = undoRectT + undoRectH;

		undoRect.set(undoRectL, undoRectT, undoRectR, undoRectB);

		// Undo Touch Rect
		float undoTouchMargin = UNDO_BUTTON_PAINT_TOUCH_SLOP_DP * density;

		undoTouchRect.set(undoRectL - undoTouchMargin, undoRectT - undoTouchMargin, undoRectR + undoTouchMargin, undoRectB + undoTouchMargin);

		// Undo Img Draw Rect
		int undoImgRectW = Math.round(UNDO_BUTTON_IMAGE_WIDTH_DP * density);
		int undoImgRectH = Math.round(UNDO_BUTTON_IMAGE_HEIGHT_DP * density);

		// Integer division centres the image; any odd leftover pixel goes below and to the right.
		int undoImgRectT = (undoRectH - undoImgRectH) / 2 + undoRectT;
		int undoImgRectL = (undoRectW - undoImgRectW) / 2 + undoRectL;

		int undoImgRectR = undoImgRectL + undoImgRectW;
		int undoImgRectB = undoImgRectT + undoImgRectH;

		undoImgRect.set(undoImgRectL, undoImgRectT, undoImgRectR, undoImgRectB);
	}

	/**
	 * Pads the stroke so its last Bézier segment is closed off, then adds it to the list. If a
	 * cache exists, only this path is drawn onto it; otherwise the whole cache is built.
	 */
	private void finishCurrentPath()
	{
		if (currentPath.hasPoints())
		{
			currentPath.complete();

			synchronized (completePaths)
			{
				completePaths.add(currentPath);

				if (cacheCanvas != null)
				{
					drawPath(currentPath, cacheCanvas);
				}
				else
				{
					buildCompletedPathCache();
				}
			}

			// The button takes the color of the most recent finished stroke.
			setUndoColor(currentPath.getColor());
			// The next stroke uses the current draw color and width.
			currentPath = new BezierDrawingPath(drawColor, drawWidth);

			// The fade-in is delayed by half a second; updateUndoButton itself does nothing while
			// a fade runs or the view is disabled.
			getHandler().postDelayed(DrawingView.this::updateUndoButton, 500);

			postInvalidate();
		}
	}

	/**
	 * Undo works in two steps. A stroke in progress is discarded first. Only when there is none is
	 * the last finished stroke removed, and the cache is then rebuilt from the remaining strokes.
	 */
	public void undo()
	{
		if (currentPath.hasPoints())
		{
			currentPath = new BezierDrawingPath(drawColor, drawWidth);
			postInvalidate();
		}
		else if (completePaths.size() > 0)
		{
			synchronized (completePaths)
			{
				completePaths.remove(completePaths.size() - 1);

				buildCompletedPathCache();
			}

			if (completePaths.size() > 0)
			{
				// The button recolors to the new last stroke, or hides when no strokes remain.
				setUndoColor(completePaths.get(completePaths.size() - 1).getColor());
			}
			else
			{
				setUndoAlpha(0);
			}

			postInvalidate();
		}

	}

	/**
	 * Removes all strokes and frees the cache bitmap. onDraw then draws the empty list directly
	 * until a new stroke rebuilds the cache.
	 */
	public void clear()
	{
		synchronized (completePaths)
		{
			completePaths.clear();
		}

		destroyCompletedPathCache();

		setUndoAlpha(0);

		if (currentPath.hasPoints())
		{
			currentPath = new BezierDrawingPath(drawColor, drawWidth);
		}

		postInvalidate();
	}

	/*package*/ final void updateUndoButton()
	{
		if (isAnimatingUndo || !isEnabled()) return;

		if (isDrawing && undoAlpha > 0)
		{
			startUndoAnimation(0);
		}
		else if (!isDrawing && undoAlpha < 0xFF)
		{
			startUndoAnimation(0xFF);
		}
	}

	/**
	 * Animates from the current alpha to toAlpha, with both scaled from 0-255 to 0-1, e.g. 128 to
	 * 255 becomes about 0.502 to 1.0. No frames are driven here; drawUndo samples the animation
	 * each time it draws.
	 */
	protected void startUndoAnimation(int toAlpha)
	{
		if (isAnimatingUndo || !isEnabled()) return;
		isAnimatingUndo = true;

		if (undoInterpolator == null)
		{
			undoInterpolator = new LinearInterpolator();
		}
		if (undoTransformation == null)
		{
			undoTransformation = new Transformation();
		}
		else
		{
			undoTransformation.clear();
		}

		// The start value is the current alpha, so a fade that begins mid-way continues from there
		// without jumping.
		undoAnimation = new AlphaAnimation((float) undoAlpha / (float) 0xFF, (float) toAlpha / (float) 0xFF);
		undoAnimation.setRepeatCount(0);
		undoAnimation.setDuration(UNDO_BUTTON_FADE_DURATION);
		undoAnimation.setInterpolator(undoInterpolator);
		undoAnimation.startNow();

		postInvalidate(undoRect.left, undoRect.top, undoRect.right, undoRect.bottom);
	}

	/**
	 * Fields are cleared before recycle, so no later draw picks up the recycled bitmap.
	 */
	private void destroyCompletedPathCache()
	{
		if (completedPathCache != null)
		{
			Bitmap cache = completedPathCache;
			cacheCanvas = null;
			completedPathCache = null;
			cache.recycle();
		}
	}

	private void buildCompletedPathCache()
	{
		destroyCompletedPathCache();

		// With zero size or no finished strokes no cache is made; onDraw then draws the (possibly
		// empty) list directly.
		if (getWidth() <= 0 || getHeight() <= 0 || completePaths.size() <= 0) return;

		Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		drawCompletedPaths(canvas);

		this.completedPathCache = bmp;
		this.cacheCanvas = canvas;
	}

	/**
	 * Rebuilds the cache and returns a mutable copy of it. Returns null when there are no finished
	 * strokes, and a stroke still in progress is not included.
	 */
	public Bitmap getDrawing()
	{
		buildCompletedPathCache();
		return completedPathCache != null ? completedPathCache.copy(Bitmap.Config.ARGB_8888, true) : null;
	}

	@Override public void onDraw(Canvas canvas)
	{
		if (completedPathCache != null)
		{
			// Only the clipped region of the cache is copied, which suits the partial
			// invalidations of the undo rectangle.
			Rect rect = canvas.getClipBounds();
			canvas.drawBitmap(completedPathCache, rect, rect, bitmapPaint);
		}
		else
		{
			drawCompletedPaths(canvas);
		}
		if (currentPath.hasPoints())
		{
			drawPath(currentPath, canvas);
		}
		// The button is drawn only while finished strokes exist; otherwise any running fade is
		// stopped and alpha reset.
		if (completePaths.size() > 0)
		{
			drawUndo(canvas);
		}
		else if (isAnimatingUndo)
		{
			isAnimatingUndo = false;
			if (undoAnimation != null) undoAnimation.cancel();
			setUndoAlpha(0);
		}
	}

	/**
	 * Advances the fade using the view's drawing time and applies the sampled alpha to the paints.
	 * It keeps requesting frames for the button area until the elapsed time reaches the duration.
	 */
	private void drawUndo(Canvas canvas)
	{
		if (isAnimatingUndo && undoAnimation != null && undoTransformation != null)
		{
			long currentTime = getDrawingTime();
			undoAnimation.getTransformation(currentTime, undoTransformation);
			setUndoAlpha(Math.round(undoTransformation.getAlpha() * (float) 0xFF));
			isAnimatingUndo = currentTime - undoAnimation.getStartTime() < undoAnimation.getDuration();
			if (!isAnimatingUndo)
			{
				undoAnimation.cancel();
			}
		}
		if (undoAlpha != 0)
		{
			int undoCenterX = undoRect.centerX();
			int undoCenterY = undoRect.centerY();
			float undoOuterRadius = (float) undoRect.width() / 2.0f;
			// The outline circle is inset by half its stroke width so the stroke stays within the
			// filled circle.
			float undoPaintRadius = undoOuterRadius - undoOutlinePaint.getStrokeWidth() / 2f;

			// The pressed paint keeps a fixed alpha of 150, since setUndoAlpha does not change it.
			canvas.drawCircle(undoCenterX, undoCenterY, undoOuterRadius, isUndoPressed ? undoColorPressedPaint : undoColorPaint);
			canvas.drawCircle(undoCenterX, undoCenterY, undoPaintRadius, undoOutlinePaint);
			canvas.drawBitmap(undoImage, undoSrcRect, undoImgRect, undoImgPaint);
		}

		if (isAnimatingUndo)
		{
			postInvalidateOnAnimation(undoRect.left, undoRect.top, undoRect.right, undoRect.bottom);
		}
	}

	private void drawCompletedPaths(Canvas canvas)
	{
		synchronized (completePaths)
		{
			for (BezierDrawingPath path : completePaths)
			{
				drawPath(path, canvas);
			}
		}
	}

	private void drawPath(BezierDrawingPath path, Canvas canvas)
	{
		canvas.drawPath(path.getPath(), path.getPaint());
	}

	/**
	 * Applies one alpha to the image, outline and normal fill; the pressed fill is left alone.
	 */
	private void setUndoAlpha(int alpha)
	{
		if (undoAlpha != alpha)
		{
			undoAlpha = alpha;
			undoImgPaint.setAlpha(undoAlpha);
			undoOutlinePaint.setAlpha(undoAlpha);
			undoColorPaint.setAlpha(undoAlpha);
		}
	}

	private void setUndoColor(int color)
	{
		if (undoColor != color)
		{
			undoColor = color;
			undoColorPaint.setColor(color);
			// setColor also replaces alpha, so the current fade alpha is reapplied.
			undoColorPaint.setAlpha(undoAlpha);
			undoColorPressedPaint.setColor(color);
			undoColorPressedPaint.setAlpha(150);
		}
	}

	public boolean hasDrawing()
	{
		// Unlike getDrawing, this also counts a stroke still in progress.
		return completePaths.size() > 0 || currentPath != null && currentPath.hasPoints();
	}


	// Getters and Setters
	public int getDrawColor()
	{
		return drawColor;
	}

	/**
	 * Changes only the stroke in progress and later strokes; finished strokes keep their own
	 * paint.
	 */
	public void setDrawColor(int drawColor)
	{
		if (this.drawColor != drawColor)
		{
			this.drawColor = drawColor;
			currentPath.setColor(drawColor);
		}
	}

	public float getDrawWidth()
	{
		return drawWidth;
	}

	public void setDrawWidth(float drawWidth)
	{
		if (this.drawWidth != drawWidth)
		{
			this.drawWidth = drawWidth;
			currentPath.setWidth(drawWidth);
		}
	}

	// Inner Classes

	private static class BezierDrawingPath
	{

		private Path path;
		private Paint paint;

		private PointF bezierPointGroup[];

		private int pointIndex = -1;

		private static final int POINT_INDEX_START = 0;
		private static final int POINT_INDEX_CONTROL_1 = 1;
		private static final int POINT_INDEX_CONTROL_2 = 2;
		private static final int POINT_INDEX_END = 3;
		private static final int POINT_INDEX_NEXT_CONTROL = 4;

		private static final int NUM_POINT_INDEXES = 5;

		public BezierDrawingPath(int color, float width)
		{
			createPath();
			createPaint();
			paint.setColor(color);
			paint.setStrokeWidth(width);
			initPoints();
		}

		public BezierDrawingPath()
		{
			// Color and width 0 are placeholders; the view constructor sets both right after.
			this(0, 0);
		}

		private void createPath()
		{
			path = new Path();
		}

		private void createPaint()
		{
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
		}

		private void initPoints()
		{
			bezierPointGroup = new PointF[NUM_POINT_INDEXES];
			for (int i = 0; i < bezierPointGroup.length; i++)
			{
				bezierPointGroup[i] = new PointF();
			}
		}

		private PointF getPoint(int index)
		{
			return bezierPointGroup[index];
		}

		private void setPoint(int index, PointF point)
		{
			setPoint(index, point.x, point.y);
		}

		private void setPoint(int index, float x, float y)
		{
			PointF point = bezierPointGroup[index];
			point.x = x;
			point.y = y;
		}

		private int getCurrentPointIndex()
		{
			// Slot index cycling 0 to 4; it is -1 before any point, so callers first check
			// hasPoints.
			return pointIndex % NUM_POINT_INDEXES;
		}

		public boolean addPoint(PointF screenPt)
		{
			return addPoint(screenPt.x, screenPt.y);
		}

		/**
		 * The first five points fill slots 0-4, and the fifth appends a segment. On the sixth
		 * point slot 0 takes the previous end, and the recursive calls put the saved next control
		 * in slot 1 and the new point in slot 2. From then on each segment takes three more
		 * points. The raw point stored in the end slot is overwritten by the midpoint.
		 */
		public boolean addPoint(float x, float y)
		{
			pointIndex++;

			int pIndex = getCurrentPointIndex();

			if (pIndex == POINT_INDEX_START && pointIndex >= NUM_POINT_INDEXES)
			{
				setPoint(pIndex, getPoint(POINT_INDEX_END));
				addPoint(getPoint(POINT_INDEX_NEXT_CONTROL));
				addPoint(x, y);
			}
			else
			{
				setPoint(pIndex, x, y);

				if (pIndex == POINT_INDEX_NEXT_CONTROL)
				{
					PointF nextC = getPoint(POINT_INDEX_CONTROL_2);

					// End is the midpoint of control 2 and the new point, e.g. (10,0) and (20,4)
					// give (15,2).
					float endX = nextC.x + x;
					float endY = nextC.y + y;
					endX /= 2;
					endY /= 2;

					setPoint(POINT_INDEX_END, endX, endY);

					addPointGroupToPath();

					return true;
				}
			}

			return false;
		}

		private void addPointGroupToPath()
		{
			PointF startPt = getPoint(POINT_INDEX_START);
			PointF control1Pt = getPoint(POINT_INDEX_CONTROL_1);
			PointF control2Pt = getPoint(POINT_INDEX_CONTROL_2);
			PointF endPt = getPoint(POINT_INDEX_END);

			path.moveTo(startPt.x, startPt.y);
			path.cubicTo(
				control1Pt.x, control1Pt.y,
				control2Pt.x, control2Pt.y,
				endPt.x, endPt.y
			);
		}

		public boolean hasPoints()
		{
			return pointIndex >= 0;
		}

		/**
		 * Pads the stroke with copies of the point in the current slot until a segment closes.
		 * While the first group is still filling, each pad is shifted by 1 px in x so that segment
		 * is not a single point. Does nothing if the next-control slot is already current.
		 */
		public void complete()
		{
			if (!hasPoints()) return;

			PointF startPt = getPoint(getCurrentPointIndex());

			while (!isComplete())
			{
				if (pointIndex < NUM_POINT_INDEXES)
				{
					addPoint(startPt.x + 1, startPt.y);
				}
				else
				{
					addPoint(startPt.x, startPt.y);
				}
			}
		}

		public boolean isComplete()
		{
			return getCurrentPointIndex() == POINT_INDEX_NEXT_CONTROL;
		}

		public Path getPath()
		{
			return path;
		}

		public int getColor()
		{
			return paint.getColor();
		}

		public void setColor(int color)
		{
			paint.setColor(color);
		}

		public float getWidth()
		{
			return paint.getStrokeWidth();
		}

		public void setWidth(float width)
		{
			paint.setStrokeWidth(width);
		}

		public Paint getPaint()
		{
			return paint;
		}
	}

}
