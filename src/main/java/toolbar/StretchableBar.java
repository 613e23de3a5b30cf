/*
 * A bar whose stretch is set as a float scale.
 */
package toolbar;

public interface StretchableBar {
    void setStretchScale(float scale);
}
