/*
 * Mutable pair of end points a and b; the empty constructor leaves both null.
 */
package util;

public class LineSegmentF {
    public PointF a;
    public PointF b;

    public LineSegmentF() {}

    public LineSegmentF(PointF a, PointF b) {
        this.a = a;
        this.b = b;
    }
}
