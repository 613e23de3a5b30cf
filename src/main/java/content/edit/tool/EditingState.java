/*
 * Integer codes for a tool's editing state: inactive, active or processing.
 */
package content.edit.tool;

public class EditingState {
    public static final int INACTIVE = 0;
    public static final int ACTIVE = 1;
    public static final int PROCESS = 2;
}
