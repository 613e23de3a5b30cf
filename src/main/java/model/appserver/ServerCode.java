/*
 * Integer result codes returned by the app server: one positive success code and negative error
 * codes.
 */
package model.appserver;

public class ServerCode {
    /**
     * Success is positive; Authentication.isError treats every negative code as an error.
     */
    public static final int GENERIC_SUCCESS = 1;

    /**
     * Error codes start at -2; -1 is not defined here.
     */
    public static final int GENERIC_ERROR = -2;
    public static final int INVALID_PASSWORD = -3;
    public static final int CONTENT_STREAM_ERROR = -4;
    public static final int CONTENT_UPLOAD_ERROR = -5;
    public static final int USER_NOT_FOUND = -6;
    public static final int EMAIL_SEND_ERROR = -7;
    public static final int APP_ID_MISMATCH = -8;
    public static final int FB_CONNECT_ERROR = -9;
    public static final int FB_ID_NULL = -10;
    public static final int FB_NOT_FOUND = -11;
    public static final int USER_EXISTS_WITH_EMAIL_ERROR = -12;
    public static final int USER_EXISTS_WITH_PHONE_ERROR = -13;
    public static final int USER_EXISTS_WITH_USERNAME_ERROR = -14;
    public static final int USER_EXISTS_WITH_FACEBOOK_ID_ERROR = -15;
    public static final int INTRODUCTION_MESSAGE_CREATION_ERROR = -16;
    public static final int MESSAGE_LIST_CREATION_ERROR = -17;
    public static final int MESSAGE_NOT_FOUND = -18;
    public static final int USER_ACCOUNT_VALIDATION_ERROR = -19;
    public static final int MESSAGE_NOT_PUBLIC_ERROR = -20;
    public static final int CONTENT_NOT_FOUND = -21;
    public static final int CONTENT_NOT_PUBLIC_ERROR = -22;
    public static final int POST_NOT_FOUND = -23;
    public static final int REACTION_NOT_FOUND = -24;
    public static final int REACTION_ANALYTICS_NOT_FOUND = -25;
    public static final int ACCOUNT_TYPE_INVALID = -26;
    public static final int DOMAIN_ALREADY_REGISTERED = -27;
    public static final int DOMAIN_NOT_REGISTERED = -28;
    public static final int DOMAIN_NOT_REGISTERED_TO_USER = -29;
    public static final int ACCOUNT_NOT_MANAGED_BY_USER = -30;
    public static final int MANAGED_ACCOUNT_ALREADY_EXISTS = -31;
    public static final int MANAGED_ACCOUNT_DOES_NOT_EXIST = -32;
    public static final int PARAM_INVALID = -33;
    public static final int CONFLICTING_REQUIRED_PARAMS = -34;
    /**
     * Codes from here on are not contiguous with the block above, so range checks over the error
     * codes must account for the gaps.
     */
    public static final int NOTIFICATION_NOT_FOUND = -50;
    public static final int REGISTRATION_DISABLED = -99;
    public static final int APP_VERSION_NUMBER_UNSUPPORTED = -98;

    public static final int AUTHENTICATION_ERROR = -401;

    /**
     * REACTION_ALREADY_LIKED, REACTION_NOT_LIKED_BY_USER and VALIDATION_ERROR_EMAIL_REQUIRED all
     * equal -201, so comparing a code with one of them also matches the others, and a switch can
     * use only one of them as a case label.
     */
    public static final int REACTION_ALREADY_LIKED = -201;
    public static final int REACTION_NOT_LIKED_BY_USER = -201;

    public static final int VALIDATION_ERROR_EMAIL_REQUIRED = -201;

}
