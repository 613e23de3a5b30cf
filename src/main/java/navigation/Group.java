/*
 * Navigation group flags, one bit each in bits 0 to 8, so groups combine with OR: PEOPLE |
 * MESSAGES is 4 | 8 = 12.
 */
package navigation;

public class Group {
    /**
     * 0xFFFF sets the low 16 bits and so covers every flag below; NO_GROUP sets none.
     */
    public static final int ALL = 0xFFFF;
    public static final int NO_GROUP = 0;

    public static final int PROFILE_STACK = (1 << 0);
    public static final int SETTINGS = (1 << 1);
    public static final int PEOPLE = (1 << 2);
    public static final int MESSAGES = (1 << 3);
    public static final int ACQUIRE_CONTENT = (1 << 4);
    public static final int TEST_DRIVE = (1 << 5);
    public static final int TAG_STACK = (1 << 6);
    public static final int SEARCH = (1 << 7);
    public static final int STITCH_ELICITATION = (1 << 8);
}
