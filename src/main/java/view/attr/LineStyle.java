/*
 * Three integer line-style codes, solid, dashed and dotted, numbered 0 to 2.
 */
package view.attr;

public class LineStyle {
    // Line style constants
    public static final int SOLID = 0;
    public static final int DASHED = 1;
    public static final int DOTTED = 2;
}
