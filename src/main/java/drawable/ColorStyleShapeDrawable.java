/*
 * A ShapeDrawable whose constructors can preset the paint color, and optionally the paint style
 * such as fill or stroke, for the given shape.
 */
package drawable;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class ColorStyleShapeDrawable extends ShapeDrawable {

    public ColorStyleShapeDrawable(Shape shape) {
        super(shape);
    }

    public ColorStyleShapeDrawable(Shape shape, int color) {
        super(shape);
        getPaint().setColor(color);
    }

    public ColorStyleShapeDrawable(Shape shape, int color, Paint.Style style) {
        super(shape);
        getPaint().setColor(color);
        getPaint().setStyle(style);
    }

}
