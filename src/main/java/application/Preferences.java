/*
 * String constants for the shared-preferences file name and the keys stored in it. Changing any of
 * these strings makes values saved under the old string unreachable.
 */
package application;

public class Preferences {

    public static final String NAME                        = "DumbstruckSharedPreferences";
    /**
     * Starts with "Cache", but is NOT the same as Android's cache dir
     */
    public static final String KEY_PREFIX_CACHE            = "Cache_";
    /**
     * Unlike the other keys, this and the cache prefix end in an underscore, so they read as
     * prefixes followed by more text.
     */
    public static final String KEY_PREFIX_TOOL_TIP         = "ToolTip_";
    public static final String KEY_CREDENTIALS_USER        = "KeyCredentialsUser";
    public static final String KEY_CREDENTIALS_PASSWORD    = "KeyCredentialsPassword";
    /**
     * These two GCM keys use lower camel case, unlike the "Key"-prefixed names around them; keep
     * the stored strings exactly as written.
     */
    public static final String KEY_GCM_ID                  = "gcmId";
    public static final String KEY_GCM_ID_SENT             = "gcmIdSent";
    public static final String KEY_PENDING_REACTIONS       = "KeyPendingReactions";
    public static final String KEY_PENDING_LIKED_REACTIONS = "KeyPendingLikedReactions";
    public static final String KEY_REVEALED_ELICITATIONS   = "KeyRevealedElicitations";
    public static final String KEY_OFFLINE_NOTIFICATIONS   = "KeyOfflineNotifications";
    public static final String KEY_APP_SERVER_AUTH         = "KeyAppServerAuth";
    public static final String KEY_SAVE_TO_GALLERY         = "KeySaveToGallery";
    public static final String KEY_ANONYMOUS_REACTIONS     = "KeyAnonymousReactions";
    public static final String KEY_MATCH_CONTACTS_ALLOWED  = "KeyMatchContactsAllowed";
}
