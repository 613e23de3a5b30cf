/*
 * Gathers the string names of app events and the keys of their properties as constants, grouped by
 * screen or flow. Nothing here records or sends an event.
 */
package model.appevent;

public class AppEvent
{
    /**
     * Key for the sign-up type property; its values are the SIGN_UP_TYPE constants below.
     */
    public static final String PROPERTY_AUTH_TYPE = "signUpType";

    /**
     * Key for the property that names the current screen.
     */
    public static final String PROPERTY_PAGE_NAME = "screen";

    public static final String APP_OPENED = "AppOpened";
    public static final String APP_CLOSED = "AppClosed";

    /**
     * Values for the sign-up type, which AppEventUser stores in signUpType.
     */
    public static final String SIGN_UP_TYPE_EMAIL = "EMAIL";
    public static final String SIGN_UP_TYPE_FB = "FB";

    /**
     * Taps on the start screen buttons for sign-up, sign-in, Facebook sign-up and sign-in, and
     * trying the app.
     */
    public static final String START_SIGN_UP_BUTTON_TAP = "SignUpNew";
    public static final String START_SIGN_IN_BUTTON_TAP = "SignIn";
    public static final String START_SIGN_UP_FB_BUTTON_TAP = "SignUpFB";
    public static final String START_SIGN_IN_FB_BUTTON_TAP = "SignInFB";
    public static final String START_TRY_IT_OUT_BUTTON_TAP = "TryItOut";

    /**
     * Presses on the navigation bar buttons; the message value lacks the Bar suffix the others
     * have, so match events by their string values.
     */
    public static final String TOOLBAR_HOME_BUTTON_PRESS = "HomeNavigationBar";
    public static final String TOOLBAR_PROFILE_BUTTON_PRESS = "ProfileNavigationBar";
    public static final String TOOLBAR_SEARCH_BUTTON_PRESS = "SearchNavigationBar";
    public static final String TOOLBAR_MESSAGE_BUTTON_PRESS = "MessageNavigation";
    public static final String TOOLBAR_NOTIFICATION_BUTTON_PRESS = "NotificationNavigationBar";
    public static final String TOOLBAR_CREATE_CONTENT_BUTTON_PRESS = "CreatePlusNavigationBar";

    /**
     * Steps of the sign-up form, each with its own Facebook variant where one exists.
     */
    public static final String SIGN_UP_VALIDATION_ALERT = "SignUpWhoops";
    public static final String SIGN_UP_NEXT_BUTTON_TAP = "SignUpNext";
    public static final String SIGN_UP_SUBMIT_BUTTON_TAP = "SignUpFinish";
    public static final String SIGN_UP_FB_VALIDATION_ALERT = "SignUpWhoopsFB";
    public static final String SIGN_UP_FB_SUBMIT_BUTTON_TAP = "SignUpFinishFB";

    public static final String MESSAGE_REACTION_SEND = "MessageSendReaction";

    /**
     * Taps on links inside notifications about new reactions and new followers.
     */
    public static final String NOTIFICATION_REACTION_LINK_TAP = "NotificationNewReaction";
    public static final String NOTIFICATION_FOLLOWER_LINK_TAP = "NotificationNewFollower";

    /**
     * Actions on a feed card, such as like, expand, react, share to each target, report and
     * delete.
     */
    public static final String FEED_LIKE_BUTTON_TAP = "CardLike";
    public static final String FEED_EXPAND_BUTTON_TAP = "ExpandButton";
    public static final String FEED_EXPAND_DOUBLE_TAP = "ExpandTapped";
    public static final String FEED_REACT_BUTTON_TAP = "CardReact";
    public static final String FEED_RE_REACT_BUTTON_TAP = "ReReact";
    public static final String FEED_SHARE_URL = "ShareUrl";
    public static final String FEED_SHARE_TWITTER = "ShareTwitter";
    public static final String FEED_SHARE_FB = "ShareFB";
    public static final String FEED_POST_REPORT = "ReportPost";
    public static final String FEED_POST_DELETE = "DeletePost";

    /**
     * Taps on the icons laid over a feed item.
     */
    public static final String FEED_OVERLAY_REVEAL_ICON_TAP = "View";
    public static final String FEED_OVERLAY_REACT_ICON_TAP = "OverlayReact";

    /**
     * The four ways a feed popup can be closed: button, double tap, slide and back press.
     */
    public static final String FEED_POPUP_CLOSE_BUTTON_TAP = "CloseButton";
    public static final String FEED_POPUP_CLOSE_DOUBLE_TAP = "CloseTap";
    public static final String FEED_POPUP_CLOSE_GESTURE = "CloseSlide";
    public static final String FEED_POPUP_CLOSE_BACK_PRESS = "CloseBackPress";

    /**
     * Steps on the react screen, from choosing a reaction by swipe or grid through recording,
     * sending, reporting, deleting and downloading.
     */
    public static final String FEED_REACT_BACK_PRESS = "ReactBack";
    public static final String FEED_REACTION_SELECT_SWIPE = "ReactionSelectedSwipe";
    public static final String FEED_REACTION_SELECT_GRID = "ReactionSelectedGrid";
    public static final String FEED_GRID_BUTTON_TAP = "ReactionGridButton";
    public static final String FEED_REACTION_SEND = "SendReaction";
    public static final String FEED_REACTION_REPORT = "ReportReaction";
    public static final String FEED_REACTION_DELETE = "DeleteReaction";
    public static final String FEED_REACTION_DOWNLOAD = "DownloadReaction";
    public static final String FEED_REACT_RECORD_START = "StartRecord";
    public static final String FEED_REACT_RECORD_STOP = "StopRecord";

    /**
     * Follow and unfollow actions, followed by taps on a user's name or picture.
     */
    public static final String USER_FOLLOW = "FollowUser";
    public static final String USER_UNFOLLOW = "UnfollowUser";

    public static final String USER_TEXT_LINK_TAP = "UsernamePressed";
    public static final String USER_IMAGE_LINK_TAP = "ProfilePicturePressed";

    /**
     * The forgot-password link and the back button on its page.
     */
    public static final String SIGN_IN_FORGOT_PASSWORD_ICON_TAP = "ForgotPassword";
    public static final String SIGN_IN_FORGOT_PASSWORD_PAGE_BACK_BUTTON_TAP = "ForgotBack";

    public static final String FOLLOWING_VIEW = "ViewFollowing";
    public static final String FOLLOWERS_VIEW = "ViewFollowers";

    /**
     * Whether a user search found any results.
     */
    public static final String SEARCH_USER_RESULTS_FOUND = "SearchFoundResults";
    public static final String SEARCH_USER_EMPTY_RESULT = "SearchFoundNoResults";

    /**
     * Ways to get content, either captured with the camera or picked from the device.
     */
    public static final String CREATE_CONTENT_PHOTO_TAKEN = "CreatePhotoTaken";
    public static final String CREATE_CONTENT_RECORDED_VIDEO_TAKEN = "CreateVideoTaken";
    public static final String CREATE_CONTENT_PICKER_VIDEO_SELECT = "CreateUploadVideoSelected";
    public static final String CREATE_CONTENT_PICKER_PHOTO_SELECT = "CreateUploadPhotoSelected";

    /**
     * Edit tools applied to content; the video trim event uses the value CreateVideoCropped.
     */
    public static final String CONTENT_TOOL_PHOTO_CROP = "CreatePhotoCropped";
    public static final String CONTENT_TOOL_VIDEO_TRIM = "CreateVideoCropped";
    public static final String CONTENT_TOOL_STICKERS_ADD =  "CreateStickersAdded";
    public static final String CONTENT_TOOL_TEXT_ADD = "CreateTextAdded";
    public static final String CONTENT_TOOL_DRAWING_ADD = "CreateDrawingAdded";

    /**
     * Share and send choices made after content is created.
     */
    public static final String CREATE_ELICITATION_POST_CAPTION_ADD = "ShareCaptionAdded";
    public static final String CREATE_ELICITATION_COPY_URL_SELECT = "ShareCopySelected";
    public static final String CREATE_ELICITATION_POST_FACEBOOK_SELECT = "ShareFacebookSelected";
    public static final String CREATE_ELICITATION_POST_TWITTER_SELECT = "ShareTwitterSelected";
    public static final String CREATE_ELICITATION_POST_SHARE = "SharedPost";
    public static final String CREATE_ELICITATION_MESSAGE_SEND = "SentMessage";
}
