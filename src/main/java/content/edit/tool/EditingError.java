/*
 * Integer severity codes for editing errors, ranging from NONE to FATAL.
 */
package content.edit.tool;

public class EditingError {
    public static final int NONE = 0;
    public static final int WARNING = 1;
    public static final int FATAL = 2;
}
