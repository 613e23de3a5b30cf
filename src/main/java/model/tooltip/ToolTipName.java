/*
 * String keys naming individual tooltips. Anything that stores or compares them sees the literal
 * values, which differ from the constant names, so go through the constants.
 */
package model.tooltip;

public class ToolTipName {

    public static final String CREATE_CONTENT_RECORD_ACTION = "CreateContentRecordAction";
    public static final String CREATE_POST_TAB = "CreatePostTab";
    public static final String CREATE_MESSAGE_TAB = "CreateMessageTab";
    public static final String HOME_TOOLBAR_CAMERA = "HomeToolbarCamera";

    public static final String DUMBSTRUCK_PLAYER_OVERLAY_REACT = "DSPlayerOverlayReact";
    public static final String DUMBSTRUCK_PLAYER_OVERLAY_RECORD = "DSPlayerOverlayRecord";
    public static final String DUMBSTRUCK_PLAYER_REACTIONS_SWIPE = "DSPlayerReactionsSwipe";

}
