/*
 * Displays one drawable scaled to cover the whole view and lets the user zoom it with a pinch and
 * pan it with drags and flings, so the visible area acts as a crop. The image comes in through
 * setImageDrawable, setImageBitmap, setImageResource or setImageURI. updateDrawable computes the
 * cover scale only once onSizeChanged has given the view a size. Zoom (scaleFactor) and position,
 * kept both as panX/panY inside panRect and as offset factors, are shared state: calcPanRect
 * derives the allowed pan range from the zoom, calcPanPosition turns offset factors into a pan
 * position and calcOffsetFactor does the reverse. Each zoom or pan change ends in applyMatrix,
 * which folds scale and pan into cropMatrix for onDraw and invalidates the view.
 */
package view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import com.evdevo.dumbstruck.R;

import java.io.IOException;
import java.io.InputStream;

import util.MathUtils;

public class CropImageView extends View {
	/* Fields */
	private Drawable drawable;
	/**
	 * Intrinsic size of the drawable, left at 0 until the view has a size; a zero here makes
	 * onDraw, calcPanRect and calcPanPosition skip their work.
	 */
	private int drawableWidth, drawableHeight;
	/**
	 * Scale that makes the drawable cover the view at scaleFactor 1, chosen in updateDrawable.
	 */
	private float drawableScale;
	/**
	 * User zoom applied on top of drawableScale; setScaleFactor keeps it within [minScaleFactor,
	 * maxScaleFactor].
	 */
	private float scaleFactor = 1.0f;
	private float maxScaleFactor = 4.0f;
	private float minScaleFactor = 1.0f;
	/**
	 * Horizontal position factor: -1 puts the drawable's left edge on the view's left edge, 0
	 * centres it and 1 puts its right edge on the view's right edge.
	 */
	private float horizontalOffsetFactor = 0.0f;
	/**
	 * Vertical counterpart of horizontalOffsetFactor, with -1 aligning the top edges.
	 */
	private float verticalOffsetFactor = 0.0f;
	/**
	 * Steps the current fling; set to null when a fling had nothing to animate.
	 */
	private FlingRunnable flingRunnable;

	private Uri uri;

	// Whether original source is resource or uri (using identifier number as
	// sign 0 = undefined, != 0 = resource)
	private int resource = 0;

	// These are used to prevent the pan gesture listener from panning while
	// pinching.
	private boolean isScaling;

	/* See also, updateDrawable() */
	private boolean haveFrame = false;

	private GestureDetector panGestureDetector;
	/**
	 * Created lazily on the first fling.
	 */
	private Scroller scroller;
	private GestureDetector.SimpleOnGestureListener panGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return true; // we want the events
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Scroll distances are previous minus current position, so subtracting them moves the
			// image with the finger. Recomputing the offset factors lets a later zoom change keep
			// the same relative position.
			if (!isScaling) {
				panX = MathUtils.constrain(panX - distanceX, panRect.left, panRect.right);
				panY = MathUtils.constrain(panY - distanceY, panRect.top, panRect.bottom);
				calcOffsetFactor();
				applyMatrix();
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2,
				float velocityX, float velocityY) {
			boolean handled = false;
			if (scroller == null) {
				scroller = new Scroller(getContext());
			}
			// The pan rectangle is passed as the fling bounds, so the animated position stays
			// inside panRect.
			scroller.fling((int) panX, (int) panY, (int) velocityX,
					(int) velocityY, (int) panRect.left, (int) panRect.right,
					(int) panRect.top, (int) panRect.bottom);

			// If the scroller has already finished there is nothing to animate, so no runnable is
			// posted.
			if (scroller.computeScrollOffset()) {
				flingRunnable = new FlingRunnable();
				postOnAnimation(flingRunnable);
				handled = true;
			} else {
				flingRunnable = null;
			}

			return handled;
		}

	};

	private ScaleGestureDetector scaleGestureDetector;
	private ScaleGestureDetector.SimpleOnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The raw pinch ratio is damped by the width of the allowed range: with min 1 and max
			// 4 (range 3), a ratio of 1.3 gives (0.3 * 2) / 3 + 1 = 1.2, so wider ranges zoom less
			// per gesture step.
			float range = maxScaleFactor - minScaleFactor;
			float adjust = ((detector.getScaleFactor() - 1) * 2.0f) / range
					+ 1.0f;
			setScaleFactor(scaleFactor * adjust);
			// Marks this event as a pinch so the pan detector, which runs after the scale detector
			// in onTouchEvent, ignores the scroll it also reports.
			isScaling = true;
			return true;
		}
	};

	private Matrix cropMatrix = new Matrix();

	/*
	 * Current pan position and the rectangle it is constrained to.
	 */
	private float panX, panY;
	private RectF panRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);

	/* Constructors */
	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Each attribute is applied through its public setter, so the same clamping and recalculation
	 * apply as at runtime.
	 */
	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedValue value = new TypedValue();
		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.CropImageView, defStyle, 0);
		int count = attributes.getIndexCount();
		for (int i = 0; i < count; ++i) {
			int index = attributes.getIndex(i);

			attributes.getValue(index, value);
			// Attributes are applied in the order the TypedArray yields them, and each scale
			// setter clamps against the bounds set so far. scaleFactor is therefore limited to the
			// default [1, 4] unless minScaleFactor or maxScaleFactor came first.
			switch (index) {
			case R.styleable.CropImageView_src:
				Drawable drawable = attributes.getDrawable(index);
				if (drawable != null) {
					// The view has no size yet, so this only stores the drawable; its geometry is
					// computed later in onSizeChanged.
					setImageDrawable(drawable);
				}
				break;
			case R.styleable.CropImageView_scaleFactor:
				// Both plain floats and fractions are accepted; a fraction is read with base 1, so
				// 50% becomes 0.5.
				if (value.type == TypedValue.TYPE_FLOAT) {
					setScaleFactor(attributes.getFloat(index, 0.0f));
				}
				if (value.type == TypedValue.TYPE_FRACTION) {
					setScaleFactor(attributes.getFraction(index, 1, 1, 0.0f));
				}
				break;
			case R.styleable.CropImageView_maxScaleFactor:
				if (value.type == TypedValue.TYPE_FLOAT) {
					setMaxScaleFactor(attributes.getFloat(index, 0.0f));
				}
				if (value.type == TypedValue.TYPE_FRACTION) {
					setMaxScaleFactor(attributes.getFraction(index, 1, 1, 0.0f));
				}
				break;
			case R.styleable.CropImageView_minScaleFactor:
				if (value.type == TypedValue.TYPE_FLOAT) {
					setMinScaleFactor(attributes.getFloat(index, 0.0f));
				}
				if (value.type == TypedValue.TYPE_FRACTION) {
					setMinScaleFactor(attributes.getFraction(index, 1, 1, 0.0f));
				}
				break;
			case R.styleable.CropImageView_horizontalOffsetFactor:
				if (value.type == TypedValue.TYPE_FLOAT) {
					setHorizontalOffsetFactor(attributes.getFloat(index, 0.0f));
				}
				if (value.type == TypedValue.TYPE_FRACTION) {
					setHorizontalOffsetFactor(attributes.getFraction(index, 1,
							1, 0.0f));
				}
				break;
			case R.styleable.CropImageView_verticalOffsetFactor:
				if (value.type == TypedValue.TYPE_FLOAT) {
					setVerticalOffsetFactor(attributes.getFloat(index, 0.0f));
				}
				if (value.type == TypedValue.TYPE_FRACTION) {
					setVerticalOffsetFactor(attributes.getFraction(index, 1, 1,
							0.0f));
				}
				break;
			}
		}
		attributes.recycle();

		panGestureDetector = new GestureDetector(context, panGestureListener);
		scaleGestureDetector = new ScaleGestureDetector(context,
				scaleGestureListener);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}

		boolean handled = false;
		// Cleared on every event and set again by onScale, so only events that belong to a pinch
		// suppress panning.
		isScaling = false;

		// A new touch stops a running fling; FlingRunnable then gets false from
		// computeScrollOffset and stops reposting itself.
		if (scroller != null && !scroller.isFinished()) {
			scroller.abortAnimation();
		}

		// The scale detector must run first so that isScaling is set before the pan detector sees
		// this event.
		handled |= scaleGestureDetector.onTouchEvent(ev);
		handled |= panGestureDetector.onTouchEvent(ev);

		return super.onTouchEvent(ev) || handled;
	}

	/**
	 * Advances a fling one animation frame at a time: each run copies the scroller position into
	 * the pan, updates the offset factors and matrix, and reposts itself until the scroller
	 * finishes.
	 */
	private class FlingRunnable implements Runnable {
		@Override
		public void run() {
			if (scroller != null && scroller.computeScrollOffset()) {
				panX = scroller.getCurrX();
				panY = scroller.getCurrY();
				calcOffsetFactor();
				applyMatrix();
				postOnAnimation(this);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawable == null || drawableWidth == 0 || drawableHeight == 0) {
			return; // nothing to draw (empty bounds)
		}
		// Restoring to the saved count removes the crop matrix, so later drawing on this canvas is
		// unaffected.
		int saveCount = canvas.getSaveCount();
		canvas.save();
		canvas.concat(cropMatrix);
		drawable.draw(canvas);
		canvas.restoreToCount(saveCount);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// getWidth and getHeight are valid from here on, so updateDrawable, re-run for the current
		// drawable, can compute the cover scale and pan range for the new size.
		haveFrame = true;
		updateDrawable(drawable);
	}

	/**
	 * Keeps the drawable's own visibility in step with the view's; the attach and detach handlers
	 * below do the same.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (drawable != null) {
			drawable.setVisible(visibility == VISIBLE, false);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (drawable != null) {
			drawable.setVisible(getVisibility() == VISIBLE, false);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A detached view is never shown, so the drawable is hidden whatever the view's visibility
		// is.
		super.onDetachedFromWindow();
		if (drawable != null) {
			drawable.setVisible(false, false);
		}
	}

	/*
	 * Stores the drawable and, once the view has a size, sets up its bounds,
	 * the fill scale, the pan rectangle and the matrix.
	 */
	private void updateDrawable(Drawable newDrawable) {
		drawable = newDrawable;
		// Without a frame the size fields are zeroed, so drawing and the pan calculations stay
		// idle until onSizeChanged calls this again.
		if (drawable != null && haveFrame) {
			newDrawable.setVisible(getVisibility() == VISIBLE, true);
			drawableWidth = drawable.getIntrinsicWidth();
			drawableHeight = drawable.getIntrinsicHeight();
			newDrawable.setBounds(0, 0, drawableWidth, drawableHeight);
			int vw = getWidth();
			int vh = getHeight();
			// scale the drawable so that it fills the whole view
			drawableScale = 1.0f;
			// Compares aspect ratios by cross-multiplying: a drawable relatively wider than the
			// view is scaled to the view's height, otherwise to its width, and the other axis
			// overflows. A 200x100 drawable in a 100x100 view gives 20000 > 10000, so
			// drawableScale = 100 / 100 = 1 and 100 px of width overflow.
			if (drawableWidth * vh > drawableHeight * vw) {
				drawableScale = ((float) vh) / ((float) drawableHeight);
			} else {
				drawableScale = ((float) vw) / ((float) drawableWidth);
			}

			// The pan position is derived from the new pan rectangle and the matrix from both, so
			// this order is required.
			calcPanRect();
			calcPanPosition();
			applyMatrix();
		} else {
			drawableWidth = 0;
			drawableHeight = 0;
		}
	}

	private void setRect(float left, float top, float right, float bottom) {
		panRect.left = left;
		panRect.top = top;
		panRect.right = right;
		panRect.bottom = bottom;
	}

	/**
	 * The rectangle is symmetric about zero with half the overflow on each side; for a 200x100
	 * drawable in a 100x100 view at scaleFactor 1 it is (-50, 0, 50, 0).
	 */
	private void calcPanRect() {
		if (drawable == null || drawableWidth == 0 || drawableHeight == 0) {
			// Drawable is not initialized, it is reasonable to shortcut this
			// process
			setRect(0.0f, 0.0f, 0.0f, 0.0f);
			return;
		}

		// scaled dimensions of the drawable
		float nominalX = drawableWidth * scaleFactor * drawableScale;
		float nominalY = drawableHeight * scaleFactor * drawableScale;

		// maximum x and y values, full margin
		float maxX = (nominalX - getWidth()) / 2.0f;
		float maxY = (nominalY - getHeight()) / 2.0f;

		setRect(-maxX, -maxY, maxX, maxY);
	}

	/**
	 * Maps an offset factor f to the point (1 - f) / 2 of the pan width, measured from
	 * panRect.left. In (-50, 0, 50, 0), f = 0 gives panX = 100 * 0.5 - 50 = 0, and f = -1 gives
	 * 50.
	 */
	private void calcPanPosition() {
		float width, height;

		if (drawable == null || drawableWidth == 0 || drawableHeight == 0) {
			// drawable is not initialized, we shortcut
			panX = 0.0f;
			panY = 0.0f;
			return;
		}

		// full margin
		width = panRect.right - panRect.left;
		height = panRect.bottom - panRect.top;

		// used for proper scaling of variable margins (partial width)
		float xOffset = (-horizontalOffsetFactor + 1.0f) / 2.0f;
		float yOffset = (-verticalOffsetFactor + 1.0f) / 2.0f;

		// Start with left margin, and add in [0, 1] wrt width
		// to account for margin
		panX = width * xOffset + panRect.left;
		panY = height * yOffset + panRect.top;
	}

	/**
	 * Inverse of calcPanPosition: panX = 0 in (-50, 0, 50, 0) yields -((50 / 100) * 2 - 1) = 0. An
	 * axis with no overflow has zero width and gets factor 0 instead of a division by zero.
	 */
	private void calcOffsetFactor() {
		// Full width, height -- margins
		float width = panRect.right - panRect.left;
		float height = panRect.bottom - panRect.top;

		horizontalOffsetFactor = (width > 0) ? -((panX - panRect.left) / width
				* 2.0f - 1.0f) : 0.0f;
		verticalOffsetFactor = (height > 0) ? -((panY - panRect.top) / height
				* 2.0f - 1.0f) : 0.0f;
	}

	/**
	 * Scales uniformly by the total zoom, then translates by panX + panRect.left. The translation
	 * runs from 2 * left (far edges aligned) to 0 (near edges aligned); with panX = 0 and left =
	 * -50 the drawable shifts 50 px left and is centred. postTranslate after setScale keeps the
	 * offset in view pixels.
	 */
	private void applyMatrix() {
		float math_x = scaleFactor * drawableScale;
		float math_y = math_x;
		float math_z = panX + panRect.left;
		float math_w = panY + panRect.top;

		cropMatrix.reset();
		cropMatrix.setScale(math_x, math_y);
		cropMatrix.postTranslate(math_z, math_w);

		invalidate();
	}

	// Loads the drawable from the resource id or the uri.
	private void resolveUri() {
		// A drawable that is already present is kept, so callers clear it with
		// updateDrawable(null) before changing the source.
		if (drawable != null) {
			return;
		}

		Resources res = getResources();
		if (res == null) {
			return;
		}

		Drawable d = null;

		// A non-zero resource id takes precedence over the uri.
		if (resource != 0) {
			try {
				d = res.getDrawable(resource);
			} catch (Exception e) {
				Log.w("ImageView", "Unable to find resource: " + resource, e);
				// Don't try again.
				uri = null;
			}
		} else if (uri != null) {
			InputStream stream = null;
			// The stream is closed in finally whether decoding succeeds or throws.
			try {
				stream = getContext().getContentResolver().openInputStream(uri);
				d = Drawable.createFromStream(stream, null);
			} catch (Exception e) {
				Log.w("ImageView", "Unable to open content: " + uri, e);
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						Log.w("ImageView", "Unable to close content: " + uri, e);
					}
				}
			}
		}

		if (d == null) {
			System.out.println("resolveUri failed on bad bitmap uri: " + uri);
			// Don't try again.
			uri = null;
		}
		// Called even on failure, which stores null and zeroes the size fields.
		updateDrawable(d);
	}

	public Drawable getDrawable() {
		return drawable;
	}

	// requestLayout() is only called when the drawable size changes.
	public void setImageResource(int resId) {
		// Reloads when switching from a uri source or when the id differs; setting the same id
		// twice does nothing.
		if (uri != null || resource != resId) {
			updateDrawable(null);
			resource = resId;
			uri = null;

			int oldWidth = drawableWidth;
			int oldHeight = drawableHeight;

			resolveUri();

			if (oldWidth != drawableWidth || oldHeight != drawableHeight) {
				requestLayout();
			}
			invalidate();
		}
	}

	// requestLayout() is only called when the drawable size changes.
	public void setImageURI(Uri uri) {
		// Reloads when a resource was the source, or when the uri differs by both reference and
		// equals; an equal or both-null uri with no resource does nothing.
		if (resource != 0 || (this.uri != uri && (uri == null
				|| this.uri == null || !uri.equals(this.uri)))) {
			updateDrawable(null);
			resource = 0;
			this.uri = uri;

			int oldWidth = drawableWidth;
			int oldHeight = drawableHeight;

			resolveUri();

			if (oldWidth != drawableWidth || oldHeight != drawableHeight) {
				requestLayout();
			}
			invalidate();
		}
	}

	// requestLayout() is only called when the drawable size changes.
	public void setImageDrawable(Drawable drawable) {
		// Compared by reference, so setting the same drawable object again does nothing. resource
		// and uri are cleared because the drawable itself is now the source.
		if (this.drawable != drawable) {
			resource = 0;
			uri = null;

			int oldWidth = drawableWidth;
			int oldHeight = drawableHeight;

			updateDrawable(drawable);

			if (oldWidth != drawableWidth || oldHeight != drawableHeight) {
				requestLayout();
			}
			invalidate();
		}
	}

	public void setImageBitmap(Bitmap bm) {
		setImageDrawable(new BitmapDrawable(getContext().getResources(), bm));
	}

	/* Methods */
	public float getPanX() {
		return panX;
	}

	/**
	 * Unlike a scroll gesture, this stores the value without constraining it to panRect; the
	 * offset factors are then recomputed from it.
	 */
	public void setPanX(float panX) {
		if (this.panX != panX) {
			this.panX = panX;
			calcOffsetFactor();
			applyMatrix();
		}
	}

	public float getPanY() {
		return panY;
	}

	public void setPanY(float panY) {
		if (this.panY != panY) {
			this.panY = panY;
			calcOffsetFactor();
			applyMatrix();
		}
	}

	public float getPanRectLeft() {
		return panRect.left;
	}

	public float getPanRectTop() {
		return panRect.top;
	}

	public float getPanRectBottom() {
		return panRect.bottom;
	}

	public float getPanRectRight() {
		return panRect.right;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	/**
	 * A changed zoom resizes the pan rectangle and re-derives the pan position from the unchanged
	 * offset factors, so the same relative part of the image stays in view.
	 */
	public void setScaleFactor(float scaleFactor) {
		float constrainedScale = MathUtils.constrain(scaleFactor, minScaleFactor,
				maxScaleFactor);
		if (this.scaleFactor != constrainedScale) {
			this.scaleFactor = constrainedScale;
			calcPanRect();
			calcPanPosition();
			applyMatrix();
		}
	}

	public float getMaxScaleFactor() {
		return maxScaleFactor;
	}

	public void setMaxScaleFactor(float maxScaleFactor) {
		// The maximum is raised to at least the minimum; the zoom is re-clamped only when it now
		// exceeds the new maximum.
		maxScaleFactor = Math.max(minScaleFactor, maxScaleFactor);
		if (this.maxScaleFactor != maxScaleFactor) {
			this.maxScaleFactor = maxScaleFactor;
			if (this.maxScaleFactor < scaleFactor) {
				setScaleFactor(scaleFactor);
			}
		}
	}

	public float getMinScaleFactor() {
		return minScaleFactor;
	}

	public void setMinScaleFactor(float minScaleFactor) {
		// The minimum is kept at or above Float.MIN_NORMAL, so it stays positive, and at or below
		// the maximum; the zoom is re-clamped when it now falls below it.
		minScaleFactor = Math.min(Math.max(Float.MIN_NORMAL, minScaleFactor),
				maxScaleFactor);
		if (this.minScaleFactor != minScaleFactor) {
			this.minScaleFactor = minScaleFactor;
			if (this.minScaleFactor > scaleFactor) {
				setScaleFactor(scaleFactor);
			}
		}
	}

	public float getHorizontalOffsetFactor() {
		return horizontalOffsetFactor;
	}

	/**
	 * Recomputes panX from the factor within the current panRect, using the factor as given.
	 */
	public void setHorizontalOffsetFactor(float horizontalOffsetFactor) {
		if (this.horizontalOffsetFactor != horizontalOffsetFactor) {
			this.horizontalOffsetFactor = horizontalOffsetFactor;
			calcPanPosition();
			applyMatrix();
		}
	}

	public float getVerticalOffsetFactor() {
		return verticalOffsetFactor;
	}

	public void setVerticalOffsetFactor(float verticalOffsetFactor) {
		if (this.verticalOffsetFactor != verticalOffsetFactor) {
			this.verticalOffsetFactor = verticalOffsetFactor;
			calcPanPosition();
			applyMatrix();
		}
	}
	
	/**
	 * True when the image has been neither zoomed nor moved from the centred cover fit that
	 * updateDrawable sets up.
	 */
	public boolean isDefaultCrop() {
		return this.scaleFactor == 1.0f
				&& this.horizontalOffsetFactor == 0.0f
				&& this.verticalOffsetFactor == 0.0f;
	}

}
