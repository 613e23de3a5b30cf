/*
 * Maps link strings to page actions, each carrying flags for deep linking and anonymous access.
 * The link strings "elicitation", "react" and "tag" are each shared by one constant that allows
 * anonymous access and one that does not, so the two lookups choose between them: valueFromLink
 * prefers the constant without the anonymous flag, while anonymousValueFromLink considers only
 * anonymous ones.
 */
package page;

public enum Action {
    PROFILE("profile", true),
    ME_PROFILE("me"),
    VIEW_ELICITATION("elicitation", true),
    VIEW_ELICITATION_ANONYMOUS("elicitation", true, true),
    REACT("react", true),
    REACT_ANONYMOUS("react", true, true),
    ACQUIRE_CONTENT("acquireContent"),
    ACQUIRE_POST_CONTENT("acquirePostContent"),
    ACQUIRE_MESSAGE_CONTENT("acquireMessageContent"),
    ACQUIRE_PHOTO("acquirePhoto"),
    CREATE_ELICITATION("createElicitation"),
    CREATE_POST("createPost"),
    CREATE_MESSAGE("createMessage"),
    PEOPLE("people"),
    MESSAGES("messages"),
    VIEW_TAG("tag", true),
    VIEW_TAG_ANONYMOUS("tag", true, true),
    /**
     * Unlike the other anonymous constants, "dl" has no non-anonymous twin, so valueFromLink("dl")
     * returns this constant through the fallback.
     */
    STITCH_ELICITATION("dl", true, true)
    ;

    public final boolean isDeepLinkable;
    public final boolean isAnonymousAllowed;
    public final String linkValue;

    /**
     * The shorter constructors chain to the full one, defaulting omitted flags to false.
     */
    Action(String linkValue) {
        this(linkValue, false);
    }

    Action(String linkValue, boolean isDeepLinkable) {
        this(linkValue, isDeepLinkable, false);
    }

    Action(String linkValue, boolean isDeepLinkable, boolean isAnonymousAllowed) {
        this.linkValue = linkValue;
        this.isDeepLinkable = isDeepLinkable;
        this.isAnonymousAllowed = isAnonymousAllowed;
    }

    /**
     * For "react", REACT is returned because it lacks the anonymous flag; a null or unknown link
     * matches nothing and yields null.
     */
    public static Action valueFromLink(String link) {
        Action anonymousMatch = null;
        for (Action action : Action.values()) {
            if (action.linkValue.equals(link)) {
                if (!action.isAnonymousAllowed)
                    return action;
                // Keep the first anonymous match as a fallback
                if (anonymousMatch == null)
                    anonymousMatch = action;
            }
        }
        return anonymousMatch;
    }

    /**
     * Returns null for links used only by non-anonymous constants, such as "profile".
     */
    public static Action anonymousValueFromLink(String link) {
        for (Action action : Action.values()) {
            if (action.isAnonymousAllowed && action.linkValue.equals(link)) {
                return action;
            }
        }
        return null;
    }

}
