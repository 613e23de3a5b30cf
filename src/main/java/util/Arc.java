/*
 * Plain holder pairing an int angle with an int sweep, both public and mutable.
 */
package util;

public class Arc {

    public int angle;
    public int sweep;

    public Arc() {
    }

    public Arc(int angle, int sweep) {
        this.angle = angle;
        this.sweep = sweep;
    }
}
