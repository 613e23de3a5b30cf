package util;

/**
 * A mutable pair of int coordinates.
 */
public class Point {
    public int x;
    public int y;

    public Point() {
    }
}
