/*
 * Lets a bar report and accept an integer collapse offset.
 */
package toolbar;

public interface CollapsibleBar {
    int getCollapseOffset();

    void setCollapseOffset(int offset);
}
