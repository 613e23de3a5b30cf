/*
 * Holds a minimum and maximum age as two public int fields.
 */
package model.facebook;

public class AgeRange {
    public int min;
    public int max;
}
