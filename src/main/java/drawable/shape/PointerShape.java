package drawable.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

import util.MathUtils;

/**
 * Triangular shape pointing in one of four directions, optionally with a rounded tip.
 */
public class PointerShape extends Shape {
    
    /**
     * Path and rects are reused across resizes, so building and drawing allocate nothing. The
     * constructors do not build the path; onResize does.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final RectF pointerArcRect = new RectF();
    private int pointingDirection;
    private float pointerRadius;
    
    /**
     * No parameter accepting constructor.
     */
    public PointerShape() {
    }
    
    /**
     * Constructor.
     *
     * @param pointingDirection Direction pointer is pointing.
     * @param pointerRadius     Radius of the arc used to round the pointer tip.  If this is set to
     *                          0 then the pointer will be formed by a corner.
     */
    public PointerShape(int pointingDirection, float pointerRadius) {
        this.pointingDirection = pointingDirection;
        this.pointerRadius = pointerRadius;
    }
    
    /**
     * Constructor.
     *
     * @param pointingDirection Direction pointer is pointing.
     */
    public PointerShape(int pointingDirection) {
        this(pointingDirection, 0);
    }
    
    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Draws whatever constructPath last built, which is an empty path before the first resize.
        canvas.drawPath(path, paint);
    }
    
    @Override
    protected void onResize(float width, float height) {
        // Re-build the path for the new size.
        rect.set(0, 0, width, height);
        constructPath();
    }
    
    private void constructPath() {
        // Empty bounds give an empty path, so draw paints nothing. Setters called before the first
        // resize also land here.
        if (rect.isEmpty()) {
            // Reset path.
            path.reset();
        } else {
            // Construct path.
            float startX;
            float startY;
            float endX;
            float endY;
            float arcEndX;
            float arcEndY;
            float arcStartAngle;
            // Each branch sets the base from start to end and puts the tip on the side named by
            // the direction.
            if (pointingDirection == DIRECTION_UP) {
                startX = rect.left;
                // The base lies one unit past rect.bottom, outside the bounds. The other
                // directions use the edge itself.
                startY = rect.bottom + 1;
                endX = rect.right;
                endY = startY;
                // With width 20, height 10 and radius 0 on a rect at 0,0, the tip is (10, 0) and
                // the base runs from (0, 11) to (20, 11).
                float arcStartX = rect.left + (rect.width() - pointerRadius) / 2f;
                float arcStartY = rect.top + pointerRadius;
                float widthHeightRatio = Math.abs((arcStartX - startX) / (arcStartY - startY));
                // With width 20, height 10 and radius 2, the ratio is 9/9 = 1, so the arc starts
                // at 180 + 45 = 225 degrees. Android angles grow clockwise because y points down.
                arcStartAngle = 180 + (float) MathUtils.radianToDegree(Math.atan(widthHeightRatio));
                arcEndX = arcStartX + pointerRadius + pointerRadius;
                arcEndY = arcStartY;
                pointerArcRect.set(arcStartX, rect.top, arcEndX, arcEndY + pointerRadius);
            } else if (pointingDirection == DIRECTION_RIGHT) {
                startX = rect.left;
                startY = rect.top;
                endX = rect.left;
                endY = rect.bottom;
                float arcStartX = rect.right - pointerRadius;
                float arcStartY = rect.top + (rect.height() - pointerRadius) / 2f;
                float heightWidthRatio = Math.abs((arcStartY - startY) / (arcStartX - startX));
                arcStartAngle = 270 + (float) MathUtils.radianToDegree(Math.atan(heightWidthRatio));
                arcEndX = arcStartX;
                arcEndY = arcStartY + pointerRadius + pointerRadius;
                pointerArcRect.set(arcStartX - pointerRadius, arcStartY, rect.right, arcEndY);
            } else if (pointingDirection == DIRECTION_DOWN) {
                startX = rect.right;
                startY = rect.top;
                endX = rect.left;
                endY = rect.top;
                float arcStartX = rect.right - (rect.width() - pointerRadius) / 2f;
                float arcStartY = rect.bottom - pointerRadius;
                float widthHeightRatio = Math.abs((arcStartX - startX) / (arcStartY - startY));
                arcStartAngle = (float) MathUtils.radianToDegree(Math.atan(widthHeightRatio));
                arcEndX = arcStartX - pointerRadius - pointerRadius;
                arcEndY = arcStartY;
                pointerArcRect.set(arcEndX, arcEndY - pointerRadius, arcStartX, rect.bottom);
            } else {
                startX = rect.right;
                startY = rect.bottom;
                endX = rect.right;
                endY = rect.top;
                float arcStartX = rect.left + pointerRadius;
                float arcStartY = rect.bottom - (rect.height() - pointerRadius) / 2f;
                float heightWidthRatio = Math.abs((arcStartY - startY) / (arcStartX - startX));
                arcStartAngle = 90 + (float) MathUtils.radianToDegree(Math.atan(heightWidthRatio));
                arcEndX = arcStartX;
                arcEndY = arcStartY - pointerRadius - pointerRadius;
                pointerArcRect.set(rect.left, arcEndY, arcStartX + pointerRadius, arcStartY);
            }
            // Reset before rebuilding, otherwise the new outline is appended to the old one.
            path.reset();
            path.moveTo(startX, startY);
            // A zero or negative radius draws a sharp tip. arcTo always sweeps 90 degrees from
            // arcStartAngle and joins the arc to the current point with a line.
            if (pointerRadius > 0)
                path.arcTo(pointerArcRect, arcStartAngle, 90);
            else
                path.lineTo(arcEndX, arcEndY);
            path.lineTo(endX, endY);
            path.lineTo(startX, startY);
            path.close();
        }
    }
    
    /**
     * Get the current rectangle shape of this element.
     *
     * @return Rectangle shape.
     */
    protected final RectF rect() {
        // Returns the live instance. Changing it alters the bounds used by the next rebuild, but
        // does not rebuild by itself.
        return rect;
    }
    
    /**
     * Direction pointer is pointing.
     *
     * @return Direction pointer is pointing.
     */
    public int getPointingDirection() {
        return pointingDirection;
    }
    
    /**
     * Set the pointing direction,
     *
     * @param pointingDirection New pointing direction.
     */
    public void setPointingDirection(int pointingDirection) {
        // Rebuilds only on change, using the size from the last onResize.
        if (this.pointingDirection != pointingDirection) {
            this.pointingDirection = pointingDirection;
            constructPath();
        }
    }
    
    /**
     * Radius of the arc used to round the pointer tip.  If this is set to 0 then the pointer will
     * be formed by a corner.
     *
     * @return Radius of the arc used to round the pointer tip.
     */
    public float getPointerRadius() {
        return pointerRadius;
    }
    
    /**
     * Set the pointer radius.
     *
     * @param pointerRadius New pointer radius.
     * @see #getPointerRadius()
     */
    public void setPointerRadius(float pointerRadius) {
        if (this.pointerRadius != pointerRadius) {
            this.pointerRadius = pointerRadius;
            constructPath();
        }
    }
    
    /**
     * Direction element is pointing towards left.
     */
    public static final int DIRECTION_LEFT = 0;
    /**
     * Direction element is pointing towards up.
     */
    public static final int DIRECTION_UP = 1;
    /**
     * Direction element is pointing towards right.
     */
    public static final int DIRECTION_RIGHT = 2;
    /**
     * Direction element is pointing towards down.
     */
    public static final int DIRECTION_DOWN = 3;
    
}
