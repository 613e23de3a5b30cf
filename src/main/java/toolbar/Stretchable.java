/*
 * Stretches by an integer value and reports whether stretching is possible.
 */
package toolbar;

public interface Stretchable {
    void stretch(int value);

    boolean canStretch();
}
