/*
 * Integer codes for where captured content came from and which acquire, choose or edit step the
 * flow is in.
 */
package content;

public class Content {
    public static final int SOURCE_CAMERA = 0;
    public static final int SOURCE_PICKER = 1;

    public static final int STATE_ACQUIRE_FROM_CAMERA = 0;
    public static final int STATE_CHOOSE_FROM_PICKER = 1;
    public static final int STATE_EDIT = 2;
}
