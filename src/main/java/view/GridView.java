/*
 * Draws evenly spaced interior grid lines over the view, numColumns by numRows cells, in a chosen
 * color, width and solid, dashed or dotted style. Attributes or a style resource feed the setters,
 * and each setter rebuilds only the state its value affects before it schedules a redraw. The
 * vertical and horizontal lines are prebuilt into two paths whenever the size or the counts
 * change, so onDraw only draws them.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;

import com.evdevo.dumbstruck.R;

import util.DisplayUtil;

public class GridView extends View {

    public static final int LINE_STYLE_SOLID = 0;
    public static final int LINE_STYLE_DASHED = 1;
    public static final int LINE_STYLE_DOTTED = 2;

    // the grid color
    private int gridColor = Color.WHITE;
    // the number of columns
    private int numColumns = 4;
    // the number of rows
    private int numRows = 4;
    // the width of the grid line
    private float lineWidth = DisplayUtil.dpToPx(1f);
    // the line style (solid vs. dashed vs. dotted)
    private int lineStyle = 0;

    // the column width, derived from the view width and the number of columns
    protected float cellWidth = -1f;
    // the row height, derived from the view height and the number of rows
    protected float cellHeight = -1f;

    // Paint: allocate as few as possible during rendering in onDraw. Allocating these during the measure/layout cycle is okay.
    protected final Paint verticalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Vertical and horizontal lines use separate paints because dotted lines need a different dot
     * phase in each direction, one taken from the row height and one from the column width.
     */
    protected final Paint horizontalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // the path for the vertical lines
    protected final Path verticalPath = new Path();
    // the path for the horizontal lines
    protected final Path horizontalPath = new Path();

    public GridView(Context context) {
        this(context, null);
    }
    public GridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public GridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Fill as well as stroke, so the circles stamped along dotted lines are drawn filled.
        verticalPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        horizontalPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // customize the appearance from attributes
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.GridView);
        try {
            // The numeric indexes are positions in the R.styleable.GridView array. A missing
            // attribute falls back to the current field value, so the setter sees no change.
            setGridColor(ta.getColor(2, gridColor));
            setNumColumns(ta.getInt(3, numColumns));
            setNumRows(ta.getInt(4, numRows));
            setLineWidth(ta.getDimension(1, lineWidth));
            setLineStyle(ta.getInt(0, lineStyle));
        }
        finally {
            ta.recycle();
        }
        // The setters skip unchanged values, so attributes equal to the field defaults would never
        // reach the paints; these calls apply the default color, width and style explicitly.
        updateGridColor();
        updateLineWidth();
    }

    /**
     * Only values that differ from the current ones cause updates and a redraw, and attributes the
     * style lacks keep their current values.
     */
    public void setGridStyle(@StyleRes int styleRes) {
        // customize the appearance from a style resource
        TypedArray ta = getContext().obtainStyledAttributes(styleRes, R.styleable.GridView);
        try {
            setGridColor(ta.getColor(2, gridColor));
            setNumColumns(ta.getInt(3, numColumns));
            setNumRows(ta.getInt(4, numRows));
            setLineWidth(ta.getDimension(1, lineWidth));
            setLineStyle(ta.getInt(0, lineStyle));
        }
        finally {
            ta.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateCellSize();
        updatePath();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cell sizes start at -1 and are zero while the view has no size, so the grid is rebuilt
        // here if it was never built from a real size.
        if (cellWidth <= 0f || cellHeight <= 0f) {
            updateCellSize();
            updatePath();
        }
        canvas.drawPath(verticalPath, verticalPaint);
        canvas.drawPath(horizontalPath, horizontalPaint);
    }

    protected void updateCellSize() {
        // A 400 by 300 view with 4 columns and 3 rows gives 100 by 100 cells; zero columns give an
        // infinite or NaN width, which leaves no vertical lines.
        cellWidth = (float)getWidth() / numColumns;
        cellHeight = (float)getHeight() / numRows;
        // Line width and style are refreshed too, because the dotted style takes its dot phases
        // from the cell size.
        updateLineWidth();
    }

    protected void updatePath() {
        int width = getWidth();
        int height = getHeight();
        verticalPath.reset();
        // Offsets stop before the far edge, so 100 px cells in a 400 px view give lines at 100,
        // 200 and 300, and no border lines.
        for (float offsetAmount = cellWidth; offsetAmount < width; offsetAmount += cellWidth) {
            verticalPath.moveTo(offsetAmount, 0);
            verticalPath.lineTo(offsetAmount, (float)height);
        }
        horizontalPath.reset();
        for (float offsetAmount = cellHeight; offsetAmount < height; offsetAmount += cellHeight) {
            horizontalPath.moveTo(0, offsetAmount);
            horizontalPath.lineTo((float)width, offsetAmount);
        }
    }

    protected void updateGridColor() {
        verticalPaint.setColor(gridColor);
        horizontalPaint.setColor(gridColor);
    }

    protected void updateLineWidth() {
        verticalPaint.setStrokeWidth(Math.round(lineWidth));
        horizontalPaint.setStrokeWidth(Math.round(lineWidth));
        updateLineStyle();
    }

    protected void updateLineStyle() {
        if (lineStyle == LINE_STYLE_DASHED) {
            // Dashes are twice the line width long, with gaps of one line width, so a 3 px line
            // draws 6 px dashes and 3 px gaps; the stroke above is rounded but these lengths are
            // not.
            verticalPaint.setPathEffect(new DashPathEffect(new float[] { lineWidth * 2f, lineWidth * 1f }, 0));
            horizontalPaint.setPathEffect(new DashPathEffect(new float[] { lineWidth * 2f, lineWidth * 1f }, 0));
        }
        else if (lineStyle == LINE_STYLE_DOTTED) {
            // Dots are circles one line width across, stamped every two line widths; a 4 px line
            // steps by 8, so a 100 px row height gives the vertical lines a phase of 4.
            float radius = lineWidth / 2f;
            Path dotPath = new Path();
            dotPath.addCircle(radius, radius, radius, Path.Direction.CCW);

            float advance = 2f * lineWidth;
            float phase = cellHeight % advance; // offsets the dots of the vertical lines by the row height
            verticalPaint.setPathEffect(new PathDashPathEffect(dotPath, advance, phase, PathDashPathEffect.Style.TRANSLATE));

            phase = cellWidth % advance; // offsets the dots of the horizontal lines by the column width
            horizontalPaint.setPathEffect(new PathDashPathEffect(dotPath, advance, phase, PathDashPathEffect.Style.TRANSLATE));
        }
        else {
            // defaults to LINE_STYLE_SOLID
            verticalPaint.setPathEffect(null);
            horizontalPaint.setPathEffect(null);
        }
    }

    public int getGridColor() {
        return gridColor;
    }
    public void setGridColor(int gridColor) {
        // Each setter acts only on a real change and uses postInvalidate, so the redraw can be
        // requested from any thread.
        if (this.gridColor != gridColor) {
            this.gridColor = gridColor;
            updateGridColor();
            postInvalidate();
        }
    }

    public int getNumColumns() {
        return numColumns;
    }
    public void setNumColumns(int numColumns) {
        if (this.numColumns != numColumns) {
            this.numColumns = numColumns;
            updateCellSize();
            updatePath();
            postInvalidate();
        }
    }

    public int getNumRows() {
        return numRows;
    }
    public void setNumRows(int numRows) {
        if (this.numRows != numRows) {
            this.numRows = numRows;
            updateCellSize();
            updatePath();
            postInvalidate();
        }
    }

    public float getLineWidth() {
        return lineWidth;
    }
    public void setLineWidth(float lineWidth) {
        if (this.lineWidth != lineWidth) {
            this.lineWidth = lineWidth;
            updateLineWidth();
            postInvalidate();
        }
    }

    public int getLineStyle() {
        return lineStyle;
    }
    public void setLineStyle(int lineStyle) {
        if (this.lineStyle != lineStyle) {
            this.lineStyle = lineStyle;
            updateLineStyle();
            postInvalidate();
        }
    }
}
