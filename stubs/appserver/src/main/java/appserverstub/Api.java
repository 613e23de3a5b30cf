// Stand-in for the app's REST server and media storage, not part of the app (see AppServerStub).
package appserverstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Part of the app-server stand-in (not part of the app): every endpoint the app's AppServer calls,
 * working on data kept in memory while the server runs. Paths are relative to the "/v2" host
 * path, e.g. "/create/user". Each answer is an envelope {code, message, payload}: code 1 for
 * success, the app's negative server codes for failures. Ids come from one sequence for all
 * kinds of object, so an id names one object only. Stored media names are answered as public
 * URLs under the storage base.
 */
final class Api {

    // The app's server codes (model.appserver.ServerCode) that this stand-in answers with.
    static final int OK = 1;
    static final int GENERIC_ERROR = -2;
    static final int INVALID_PASSWORD = -3;
    static final int USER_NOT_FOUND = -6;
    static final int FB_ID_NULL = -10;
    static final int FB_NOT_FOUND = -11;
    static final int EMAIL_EXISTS = -12;
    static final int PHONE_EXISTS = -13;
    static final int USERNAME_EXISTS = -14;
    static final int FACEBOOK_ID_EXISTS = -15;
    static final int MESSAGE_LIST_CREATION_ERROR = -17;
    static final int MESSAGE_NOT_FOUND = -18;
    static final int MESSAGE_NOT_PUBLIC = -20;
    static final int CONTENT_NOT_FOUND = -21;
    static final int POST_NOT_FOUND = -23;
    static final int REACTION_NOT_FOUND = -24;
    static final int PARAM_INVALID = -33;
    static final int NOTIFICATION_NOT_FOUND = -50;
    static final int APP_VERSION_NUMBER_UNSUPPORTED = -98;
    static final int AUTHENTICATION_ERROR = -401;

    static final long TOKEN_LIFETIME_MS = 7L * 24 * 60 * 60 * 1000;
    static final int LIST_CAP = 500;
    static final int FEATURED_CAP = 100;
    static final int FEATURED_IN_FEED = 10;
    static final int SEARCH_CAP = 50;
    static final int THUMB_SIZE = 200;

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss Z", Locale.US);
    private static final Pattern HASHTAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** An answer: the envelope's code and message, and the payload (null for none). */
    static final class Reply {
        final int code;
        final String message;
        final JsonNode payload;

        Reply(int code, String message, JsonNode payload) {
            this.code = code;
            this.message = message;
            this.payload = payload;
        }
    }

    private interface Endpoint {
        Reply call(Params p, User caller) throws Exception;
    }

    static final class User {
        long id, entryDate;
        String username, firstName, lastName, emailAddress, phone, facebookId, gcmKey, deviceId, twitterHandle, accountType;
        String picture; // media name or URL
        Integer messagesSetting = 1, pnsSettings, emailSettings;
        Boolean boothManagerFlag;
        String salt, passwordHash;
        final Set<Long> following = new LinkedHashSet<>();
        final Set<Long> followers = new LinkedHashSet<>();
    }

    static final class Token {
        long userId, expiration;
    }

    static final class Content {
        long id, entryDate, creatorId;
        int typeId;
        String path, thumb, annotation, caption;
        boolean publicFlag;
    }

    /** A post, or a message when message is true. */
    static final class Elicitation {
        long id, entryDate, lastActionDate, elicitorId, contentId, recipientId;
        boolean message, publicFlag;
        String supplement, category;
        Integer priority;
        Boolean elicitorSavedState, facebookPost, twitterPost, messageRead, reactionRead;
        Long reactionId; // a message's latest reaction
        final Set<Long> unreadFor = new HashSet<>(); // message participants who have not acknowledged it
    }

    static final class Reaction {
        long id, entryDate, lastActionDate, elicitationId, reactorId, numViews; // reactorId 0: anonymous
        Long contentId;
        Byte typeId;
        String anonymousToken, path, thumb, moneyShot, caption, referrer, combinedVertical, combinedHorizontal;
        boolean publicFlag;
        Boolean watermarkFlag, contentRevealedFlag;
        int numReReacts, reactionLengthPercentage;
        final Set<Long> likedBy = new LinkedHashSet<>();
    }

    /** A notification for ownerId: sender did type to the target (a user, elicitation or reaction). */
    static final class Interaction {
        long id, entryDate, ownerId, senderId, targetId;
        String type, targetType;
        boolean acknowledged;
    }

    static final class View {
        long entryDate, userId, reactionId, elicitationId;
        int timeViewed, numLoops, numPauses;
        boolean sharedFlag, downloadedSingleReactionFlag, viewedFullscreenFlag, liked;
    }

    private final AppServerStub.MediaStore media;
    private final String storageBase;
    /** Apps older than this (their deviceDumbstruckVersion) are refused; null refuses none. */
    volatile String lowestSupportedVersion;
    private final Map<String, Endpoint> openEndpoints = new HashMap<>();
    private final Map<String, Endpoint> signedInEndpoints = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private long lastId;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Long> facebookTokens = new HashMap<>();
    private final Map<Long, Content> contents = new LinkedHashMap<>();
    private final Map<Long, Elicitation> elicitations = new LinkedHashMap<>();
    private final Map<Long, Reaction> reactions = new LinkedHashMap<>();
    private final Map<Long, Interaction> interactions = new LinkedHashMap<>();
    private final List<View> views = new ArrayList<>();
    /** Contact details a user looked up with /match/user and found nobody for, by probe key. */
    private final Map<String, Set<Long>> unmatchedProbes = new HashMap<>();

    Api(AppServerStub.MediaStore media, String storageBase) {
        this.media = media;
        this.storageBase = storageBase;

        openEndpoints.put("/authenticate/user", (p, me) -> authenticate(p));
        openEndpoints.put("/authenticate/user/facebook", (p, me) -> authenticateFacebook(p));
        openEndpoints.put("/create/user", (p, me) -> createUser(p));
        openEndpoints.put("/exists/user", (p, me) -> existsUser(p));
        openEndpoints.put("/reset/user/password", (p, me) -> resetPassword(p));
        openEndpoints.put("/get/user", (p, me) -> get(p, me, "user"));
        openEndpoints.put("/get/elicitation", (p, me) -> get(p, me, "elicitation"));
        openEndpoints.put("/get/post", (p, me) -> get(p, me, "post"));
        openEndpoints.put("/get/message", (p, me) -> get(p, me, "message"));
        openEndpoints.put("/get/reaction", (p, me) -> get(p, me, "reaction"));
        openEndpoints.put("/match/user", this::matchUsers);
        openEndpoints.put("/list/elicitations/featured", (p, me) -> idList(featured(), null));
        openEndpoints.put("/list/elicitations/recent", (p, me) -> idList(publicPosts(e -> true), null));
        openEndpoints.put("/list/elicitations/hashtag", (p, me) -> idList(publicPosts(e -> hashtags(e.supplement).contains(tag(p.get("hashtag")))), null));
        openEndpoints.put("/list/elicitations/category", (p, me) -> idList(publicPosts(e -> e.category != null && e.category.equalsIgnoreCase(p.get("category"))), null));
        openEndpoints.put("/list/reactions/elicitation", this::listElicitationReactions);
        openEndpoints.put("/list/hashtags/trending", (p, me) -> trendingHashtags());
        openEndpoints.put("/create/reaction", this::createReaction);

        signedInEndpoints.put("/logout/user", (p, me) -> logout(p));
        signedInEndpoints.put("/update/user", this::updateUser);
        signedInEndpoints.put("/search/user", this::searchUsers);
        signedInEndpoints.put("/follow/user", this::follow);
        signedInEndpoints.put("/list/users/user/following", (p, me) -> idList(newestFirst(user(p, me).following), null));
        signedInEndpoints.put("/list/users/user/followers", (p, me) -> idList(newestFirst(user(p, me).followers), null));
        signedInEndpoints.put("/list/users/user/mutual", (p, me) -> idList(newestFirst(user(p, me).following.stream()
                .filter(user(p, me).followers::contains).collect(Collectors.toList())), null));
        signedInEndpoints.put("/list/users/user/conversation", (p, me) -> conversations(me));
        signedInEndpoints.put("/create/content", this::createContent);
        signedInEndpoints.put("/create/post", this::createPost);
        signedInEndpoints.put("/create/message", this::createMessages);
        signedInEndpoints.put("/update/message", this::updateMessage);
        signedInEndpoints.put("/acknowledge/message", this::acknowledgeMessages);
        signedInEndpoints.put("/delete/post", (p, me) -> deleteElicitation(p, me, false, true));
        signedInEndpoints.put("/delete/elicitation", (p, me) -> deleteElicitation(p, me, true, true));
        signedInEndpoints.put("/delete/message", (p, me) -> deleteElicitation(p, me, true, false));
        signedInEndpoints.put("/list/elicitations/user/feed", (p, me) -> feed(me));
        signedInEndpoints.put("/list/elicitations/user/timeline", (p, me) -> idList(publicPosts(e -> e.elicitorId == user(p, me).id), null));
        signedInEndpoints.put("/list/elicitations/user/reaction", (p, me) -> idList(reactedPosts(me, r -> r.reactorId == user(p, me).id && r.publicFlag), null));
        signedInEndpoints.put("/list/elicitations/user/reaction/liked", (p, me) -> idList(reactedPosts(me, r -> r.likedBy.contains(user(p, me).id)), null));
        signedInEndpoints.put("/list/messages/user", (p, me) -> idList(messages(m -> isBetween(m, me.id, user(p, me).id)), null));
        signedInEndpoints.put("/list/messages/user/unread", (p, me) -> idList(messages(m -> m.unreadFor.contains(me.id)), null));
        signedInEndpoints.put("/update/reaction", this::claimReactions);
        signedInEndpoints.put("/like/reaction", this::like);
        signedInEndpoints.put("/delete/reaction", this::deleteReaction);
        signedInEndpoints.put("/list/reactions/user", (p, me) -> idList(reactionIds(me, r -> r.reactorId == user(p, me).id), null));
        signedInEndpoints.put("/list/reactions/user/liked", (p, me) -> idList(reactionIds(me, r -> r.likedBy.contains(user(p, me).id)), null));
        signedInEndpoints.put("/create/analytics/view", this::createView);
        signedInEndpoints.put("/search/hashtag", (p, me) -> searchHashtags(p));
        signedInEndpoints.put("/list/interactions/user/notification", (p, me) -> idList(notifications(me, i -> true), null));
        signedInEndpoints.put("/list/interactions/user/notification/unread", (p, me) -> idList(notifications(me, i -> !i.acknowledged), null));
        signedInEndpoints.put("/get/interaction", (p, me) -> get(p, me, "interaction"));
        signedInEndpoints.put("/acknowledge/interaction", this::acknowledgeInteractions);
    }

    /**
     * Answers one call. The caller is the user of a valid accessToken, if any: endpoints the app
     * calls with a required auth refuse to answer without one.
     */
    synchronized Reply handle(String path, Params p) {
        String version = p.get("deviceDumbstruckVersion");
        if (lowestSupportedVersion != null && version != null && compareVersions(version, lowestSupportedVersion) < 0) {
            return error(APP_VERSION_NUMBER_UNSUPPORTED, "This version of the app is no longer supported. Please update it.");
        }
        User caller = caller(p.get("accessToken"));
        Endpoint endpoint = openEndpoints.get(path);
        if (endpoint == null) {
            endpoint = signedInEndpoints.get(path);
            if (endpoint != null && caller == null) {
                return error(AUTHENTICATION_ERROR, "A valid accessToken is required.");
            }
        }
        if (endpoint == null) {
            return error(GENERIC_ERROR, "Unknown service: " + path);
        }
        try {
            return endpoint.call(p, caller);
        } catch (Exception e) {
            return error(GENERIC_ERROR, "Could not process the request: " + e);
        }
    }

    // region Accounts

    private Reply authenticate(Params p) {
        String login = p.text("username");
        User user = login == null ? null : find(u -> login.equalsIgnoreCase(u.username) || login.equalsIgnoreCase(u.emailAddress));
        if (user == null) {
            return error(USER_NOT_FOUND, "No account was found for that username or email address.");
        }
        if (!passwordMatches(user, p.get("password"))) {
            return error(INVALID_PASSWORD, "The password is incorrect.");
        }
        // A Facebook token sent along with a valid sign-in is linked to the account, so that a
        // later Facebook sign-in with that token alone finds it (there is no Graph API here).
        if (p.text("token") != null) {
            facebookTokens.put(p.text("token"), user.id);
        }
        return ok(authentication(user, 1));
    }

    private Reply authenticateFacebook(Params p) {
        String token = p.text("token");
        if (token == null) {
            return error(FB_ID_NULL, "A Facebook token is required.");
        }
        Long userId = facebookTokens.get(token);
        if (userId == null) {
            return p.text("username") != null ? authenticate(p) : error(FB_NOT_FOUND, "No account is connected to this Facebook login.");
        }
        return ok(authentication(users.get(userId), 2));
    }

    private ObjectNode authentication(User user, int type) {
        Token token = new Token();
        token.userId = user.id;
        token.expiration = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        String value = newToken();
        tokens.put(value, token);

        ObjectNode auth = MAPPER.createObjectNode();
        auth.put("accessToken", value);
        auth.put("expiration", token.expiration);
        auth.set("user", userJson(user, user));
        auth.putArray("availableManagedAccounts");
        auth.put("type", type);
        return auth;
    }

    private Reply logout(Params p) {
        tokens.remove(p.get("accessToken"));
        return ok(null);
    }

    private Reply createUser(Params p) {
        String username = p.text("username");
        String password = p.text("password");
        if (username == null || password == null) {
            return error(PARAM_INVALID, "A username and a password are required.");
        }
        String email = p.text("emailAddress");
        String phone = digits(p.text("phone"));
        String facebookId = p.text("facebookId");
        Reply conflict = uniquenessConflict(null, username, email, phone, facebookId);
        if (conflict != null) {
            return conflict;
        }

        User user = new User();
        user.id = nextId();
        user.entryDate = System.currentTimeMillis();
        user.username = username;
        user.emailAddress = email;
        user.phone = phone;
        user.facebookId = facebookId;
        user.firstName = p.get("firstName");
        user.lastName = p.get("lastName");
        user.gcmKey = p.text("gcmKey");
        user.deviceId = p.text("deviceId");
        user.twitterHandle = p.text("twitterHandle");
        setPassword(user, password);
        users.put(user.id, user);

        // Users who looked for this person's contact details before get a USER_JOINED notification.
        for (Map.Entry<String, Set<Long>> probe : unmatchedProbes.entrySet()) {
            if (probeMatches(probe.getKey(), user)) {
                for (long ownerId : probe.getValue()) {
                    notify(ownerId, "USER_JOINED", user.id, "user", user.id);
                }
            }
        }
        return ok(userJson(user, user));
    }

    private Reply existsUser(Params p) {
        String username = p.text("username");
        String email = p.text("emailAddress");
        String phone = digits(p.text("phone"));
        if (username == null && email == null && phone == null) {
            return error(PARAM_INVALID, "A username, email address or phone number is required.");
        }
        boolean exists = username != null && byUsername(username) != null
                || email != null && byEmail(email) != null
                || phone != null && byPhone(phone) != null;
        return ok(BooleanNode.valueOf(exists));
    }

    /** No mail leaves this machine: the stand-in only checks that the account exists. */
    private Reply resetPassword(Params p) {
        String email = p.text("emailAddress");
        if (email == null || byEmail(email) == null) {
            return error(USER_NOT_FOUND, "No account uses that email address.");
        }
        return ok(null);
    }

    /**
     * A patch of the caller's own account: only the keys present apply. A multipart call with a
     * "profilePicture" file part replaces the profile picture instead.
     */
    private Reply updateUser(Params p, User me) throws Exception {
        long id = p.id("id");
        if (id != 0 && id != me.id) {
            return error(AUTHENTICATION_ERROR, "Only your own account can be updated.");
        }
        byte[] picture = p.files.get("profilePicture");
        if (picture != null) {
            String name = "profile-pictures/" + me.id + "_" + nextId() + ".jpg";
            media.put(name, picture, "image/jpeg");
            media.put(name.replaceAll("\\.jpg$", ".thumb.jpg"), thumbnail(picture), "image/jpeg");
            me.picture = name;
            return ok(null);
        }

        boolean changePassword = p.has("oldPassword") || p.has("newPassword");
        if (changePassword) {
            if (!passwordMatches(me, p.get("oldPassword"))) {
                return error(INVALID_PASSWORD, "The current password is incorrect.");
            }
            if (p.text("newPassword") == null) {
                return error(PARAM_INVALID, "A new password is required.");
            }
        }
        String email = p.has("emailAddress") ? p.text("emailAddress") : me.emailAddress;
        String phone = p.has("phone") ? digits(p.text("phone")) : me.phone;
        String facebookId = p.has("facebookId") ? p.text("facebookId") : me.facebookId;
        Reply conflict = uniquenessConflict(me, null, email, phone, facebookId);
        if (conflict != null) {
            return conflict;
        }

        me.emailAddress = email;
        me.phone = phone;
        me.facebookId = facebookId;
        if (p.has("firstName")) me.firstName = p.get("firstName");
        if (p.has("lastName")) me.lastName = p.get("lastName");
        if (p.has("messagesSetting")) me.messagesSetting = p.integer("messagesSetting");
        if (p.has("gcmKey")) me.gcmKey = p.text("gcmKey");
        if (p.has("deviceId")) me.deviceId = p.text("deviceId");
        if (p.has("twitterHandle")) me.twitterHandle = p.text("twitterHandle");
        if (p.has("pnsSettings")) me.pnsSettings = p.integer("pnsSettings");
        if (p.has("emailSettings")) me.emailSettings = p.integer("emailSettings");
        if (changePassword) {
            setPassword(me, p.text("newPassword"));
        }
        return ok(null);
    }

    private Reply uniquenessConflict(User self, String username, String email, String phone, String facebookId) {
        Predicate<User> other = u -> u != self;
        if (username != null && find(other.and(u -> username.equalsIgnoreCase(u.username))) != null) {
            return error(USERNAME_EXISTS, "That username is already taken.");
        }
        if (email != null && find(other.and(u -> email.equalsIgnoreCase(u.emailAddress))) != null) {
            return error(EMAIL_EXISTS, "An account with that email address already exists.");
        }
        if (phone != null && find(other.and(u -> phonesMatch(phone, u.phone))) != null) {
            return error(PHONE_EXISTS, "An account with that phone number already exists.");
        }
        if (facebookId != null && find(other.and(u -> facebookId.equals(u.facebookId))) != null) {
            return error(FACEBOOK_ID_EXISTS, "An account is already connected to that Facebook login.");
        }
        return null;
    }

    // endregion

    // region Users

    private Reply searchUsers(Params p, User me) {
        String query = p.get("searchString") == null ? "" : p.get("searchString").trim().toLowerCase(Locale.ROOT);
        ArrayNode found = MAPPER.createArrayNode();
        users.values().stream()
                .filter(u -> contains(u.username, query) || contains(u.firstName, query) || contains(u.lastName, query)
                        || contains((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName), query))
                .sorted(Comparator.comparing((User u) -> u.username == null || !u.username.toLowerCase(Locale.ROOT).startsWith(query))
                        .thenComparing(u -> u.username == null ? "" : u.username.toLowerCase(Locale.ROOT)))
                .limit(SEARCH_CAP)
                .forEach(u -> found.add(userJson(u, me)));
        return ok(found);
    }

    /**
     * Finds users by username, email address, phone number (digits; a suffix of at least 7 digits
     * matches) or Facebook id. Each answer carries the details it was matched by. Details a
     * signed-in caller looked for in vain are remembered for USER_JOINED.
     */
    private Reply matchUsers(Params p, User me) {
        Map<Long, ObjectNode> found = new LinkedHashMap<>();
        for (String username : p.list("username")) {
            User user = byUsername(username);
            if (user != null && user != me) {
                found.computeIfAbsent(user.id, k -> userJson(user, me));
            }
        }
        matchProbes(found, me, p.list("emailAddress"), "emailAddress", "email:", this::byEmail);
        matchProbes(found, me, p.list("phone"), "phone", "phone:", phone -> byPhone(digits(phone)));
        matchProbes(found, me, p.list("facebookId"), "facebookId", "facebook:", id -> find(u -> id.equals(u.facebookId)));
        ArrayNode result = MAPPER.createArrayNode();
        found.values().forEach(result::add);
        return ok(result);
    }

    private void matchProbes(Map<Long, ObjectNode> found, User me, List<String> probes, String field, String keyPrefix,
                             java.util.function.Function<String, User> lookup) {
        for (String probe : probes) {
            User user = lookup.apply(probe);
            if (user != null && user != me) {
                found.computeIfAbsent(user.id, k -> userJson(user, me)).put(field, probe);
            } else if (user == null && me != null) {
                String value = field.equals("phone") ? digits(probe) : probe.toLowerCase(Locale.ROOT);
                if (value != null && !value.isEmpty()) {
                    unmatchedProbes.computeIfAbsent(keyPrefix + value, k -> new LinkedHashSet<>()).add(me.id);
                }
            }
        }
    }

    private boolean probeMatches(String key, User user) {
        String value = key.substring(key.indexOf(':') + 1);
        if (key.startsWith("email:")) return value.equalsIgnoreCase(user.emailAddress);
        if (key.startsWith("phone:")) return phonesMatch(value, user.phone);
        return value.equals(user.facebookId);
    }

    private Reply follow(Params p, User me) {
        User target = users.get(p.id("id"));
        Boolean follow = p.bool("follow");
        if (target == null) {
            return error(USER_NOT_FOUND, "User not found.");
        }
        if (target == me || follow == null) {
            return error(PARAM_INVALID, target == me ? "You cannot follow yourself." : "follow must be true or false.");
        }
        if (follow) {
            if (me.following.add(target.id)) {
                target.followers.add(me.id);
                notify(target.id, "USER_FOLLOWING", me.id, "user", target.id);
            }
        } else {
            me.following.remove(target.id);
            target.followers.remove(me.id);
        }
        return ok(null);
    }

    /** Users with messages to or from the caller, most recent message activity first. */
    private Reply conversations(User me) {
        Map<Long, Long> lastActivity = new HashMap<>();
        for (Elicitation m : elicitations.values()) {
            if (m.message && (m.elicitorId == me.id || m.recipientId == me.id)) {
                long other = m.elicitorId == me.id ? m.recipientId : m.elicitorId;
                lastActivity.merge(other, m.lastActionDate, Math::max);
            }
        }
        List<Long> ids = lastActivity.keySet().stream()
                .sorted(Comparator.comparing((Long id) -> lastActivity.get(id)).reversed())
                .collect(Collectors.toList());
        return idList(ids, null);
    }

    // endregion

    // region Content, posts and messages

    private Reply createContent(Params p, User me) {
        if (p.text("path") == null) {
            return error(PARAM_INVALID, "A content path is required.");
        }
        Content content = new Content();
        content.id = nextId();
        content.entryDate = System.currentTimeMillis();
        content.creatorId = me.id;
        content.path = p.text("path");
        content.thumb = p.text("thumbPath");
        content.annotation = p.text("annotationPath");
        content.caption = p.text("caption");
        content.typeId = p.integer("typeId") == null ? 0 : p.integer("typeId");
        content.publicFlag = p.bool("publicFlag") == null || p.bool("publicFlag");
        contents.put(content.id, content);
        return ok(contentJson(content, me));
    }

    private Reply createPost(Params p, User me) {
        Content content = contents.get(p.id("contentId"));
        if (content == null || content.creatorId != me.id) {
            return error(CONTENT_NOT_FOUND, "Content not found.");
        }
        Elicitation post = newElicitation(me, content, p);
        post.publicFlag = true;
        post.category = p.text("category");
        post.facebookPost = p.bool("sharedFacebookFlag");
        post.twitterPost = p.bool("sharedTwitterFlag");
        elicitations.put(post.id, post);
        return ok(elicitationJson(post, me));
    }

    /** One message per recipient, all or none; each recipient is notified with RECEIVED_MESSAGE. */
    private Reply createMessages(Params p, User me) {
        Content content = contents.get(p.id("contentId"));
        if (content == null || content.creatorId != me.id) {
            return error(CONTENT_NOT_FOUND, "Content not found.");
        }
        List<User> recipients = new ArrayList<>();
        for (long id : p.ids("userId")) {
            User recipient = users.get(id);
            if (recipient == null) {
                return error(USER_NOT_FOUND, "User not found.");
            }
            if (recipient.messagesSetting == null || recipient.messagesSetting <= 0) {
                return error(MESSAGE_LIST_CREATION_ERROR, recipient.username + " does not accept messages.");
            }
            recipients.add(recipient);
        }
        if (recipients.isEmpty()) {
            return error(PARAM_INVALID, "At least one recipient is required.");
        }
        ArrayNode created = MAPPER.createArrayNode();
        for (User recipient : recipients) {
            Elicitation message = newElicitation(me, content, p);
            message.message = true;
            message.recipientId = recipient.id;
            message.messageRead = false;
            message.reactionRead = false;
            message.unreadFor.add(recipient.id);
            elicitations.put(message.id, message);
            notify(recipient.id, "RECEIVED_MESSAGE", me.id, "elicitation", message.id);
            created.add(elicitationJson(message, me));
        }
        return ok(created);
    }

    private Elicitation newElicitation(User me, Content content, Params p) {
        Elicitation e = new Elicitation();
        e.id = nextId();
        e.entryDate = System.currentTimeMillis();
        e.lastActionDate = e.entryDate;
        e.elicitorId = me.id;
        e.contentId = content.id;
        e.supplement = p.get("supplement");
        e.priority = p.integer("priority");
        e.elicitorSavedState = p.bool("elicitorSavedState");
        return e;
    }

    /** The recipient sets messageRead, the sender reactionRead. */
    private Reply updateMessage(Params p, User me) {
        Elicitation message = elicitations.get(p.id("id"));
        if (message == null || !message.message || message.elicitorId != me.id && message.recipientId != me.id) {
            return error(MESSAGE_NOT_FOUND, "Message not found.");
        }
        if (me.id == message.recipientId && p.bool("messageRead") != null) {
            message.messageRead = p.bool("messageRead");
        }
        if (me.id == message.elicitorId && p.bool("reactionRead") != null) {
            message.reactionRead = p.bool("reactionRead");
        }
        message.lastActionDate = System.currentTimeMillis();
        return ok(null);
    }

    private Reply acknowledgeMessages(Params p, User me) {
        int matched = 0;
        for (long id : p.ids("id")) {
            Elicitation message = elicitations.get(id);
            if (message != null && message.message && (message.elicitorId == me.id || message.recipientId == me.id)) {
                message.unreadFor.remove(me.id);
                matched++;
            }
        }
        return matched > 0 ? ok(null) : error(MESSAGE_NOT_FOUND, "Message not found.");
    }

    private Reply deleteElicitation(Params p, User me, boolean messages, boolean posts) {
        Elicitation e = elicitations.get(p.id("id"));
        if (e == null || (e.message ? !messages : !posts)) {
            return error(e != null && e.message ? MESSAGE_NOT_FOUND : POST_NOT_FOUND, "Not found.");
        }
        if (e.elicitorId != me.id) {
            return error(GENERIC_ERROR, "Only its author can delete this.");
        }
        for (Reaction r : new ArrayList<>(reactions.values())) {
            if (r.elicitationId == e.id) {
                removeReaction(r);
            }
        }
        elicitations.remove(e.id);
        interactions.values().removeIf(i -> i.targetType.equals("elicitation") && i.targetId == e.id);
        return ok(null);
    }

    /**
     * Posts by the people the caller follows and the caller's own ("following"), plus the top
     * featured posts ("featured"), newest first.
     */
    private Reply feed(User me) {
        List<Long> following = publicPosts(e -> e.elicitorId == me.id || me.following.contains(e.elicitorId));
        List<Long> featured = featured().stream().filter(id -> !following.contains(id)).limit(FEATURED_IN_FEED).collect(Collectors.toList());
        List<Long> all = new ArrayList<>(following);
        all.addAll(featured);
        Map<String, List<Long>> categories = new LinkedHashMap<>();
        categories.put("following", following);
        categories.put("featured", featured);
        return idList(newestFirst(all), categories);
    }

    /** Public posts ranked by reactions and likes, then newest first. */
    private List<Long> featured() {
        return elicitations.values().stream()
                .filter(e -> !e.message && e.publicFlag)
                .sorted(Comparator.comparing((Elicitation e) -> -score(e)).thenComparing(e -> -e.id))
                .limit(FEATURED_CAP)
                .map(e -> e.id)
                .collect(Collectors.toList());
    }

    private int score(Elicitation e) {
        int score = 0;
        for (Reaction r : reactions.values()) {
            if (r.elicitationId == e.id && r.publicFlag) {
                score += 1 + r.likedBy.size();
            }
        }
        return score;
    }

    private List<Long> publicPosts(Predicate<Elicitation> filter) {
        return newestFirst(elicitations.values().stream()
                .filter(e -> !e.message && e.publicFlag)
                .filter(filter)
                .map(e -> e.id)
                .collect(Collectors.toList()));
    }

    private List<Long> messages(Predicate<Elicitation> filter) {
        return newestFirst(elicitations.values().stream()
                .filter(e -> e.message)
                .filter(filter)
                .map(e -> e.id)
                .collect(Collectors.toList()));
    }

    /** Posts holding reactions that pass the filter, by their newest such reaction. */
    private List<Long> reactedPosts(User me, Predicate<Reaction> filter) {
        LinkedHashSet<Long> posts = new LinkedHashSet<>();
        for (long id : reactionIds(me, filter)) {
            Elicitation e = elicitations.get(reactions.get(id).elicitationId);
            if (e != null && !e.message) {
                posts.add(e.id);
            }
        }
        return new ArrayList<>(posts);
    }

    private static boolean isBetween(Elicitation message, long userA, long userB) {
        return message.elicitorId == userA && message.recipientId == userB || message.elicitorId == userB && message.recipientId == userA;
    }

    // endregion

    // region Reactions

    private Reply listElicitationReactions(Params p, User me) {
        Elicitation e = elicitations.get(p.id("id"));
        if (e == null || !visible(e, me)) {
            return error(e != null && e.message ? MESSAGE_NOT_FOUND : POST_NOT_FOUND, "Not found.");
        }
        return idList(reactionIds(me, r -> r.elicitationId == e.id), null);
    }

    /**
     * The reactor is the caller; without a valid token the reaction is anonymous and its answer
     * carries the anonymousToken that claims it later. Reacting to a message re-opens it for the
     * other party.
     */
    private Reply createReaction(Params p, User me) {
        Elicitation e = elicitations.get(p.id("elicitationId"));
        if (e == null) {
            return error(POST_NOT_FOUND, "Post not found.");
        }
        if (!visible(e, me)) {
            return error(MESSAGE_NOT_PUBLIC, "This message is private.");
        }
        if (p.text("path") == null) {
            return error(PARAM_INVALID, "A reaction path is required.");
        }
        Reaction r = new Reaction();
        r.id = nextId();
        r.entryDate = System.currentTimeMillis();
        r.lastActionDate = r.entryDate;
        r.elicitationId = e.id;
        r.reactorId = me == null ? 0 : me.id;
        r.anonymousToken = me == null ? newToken() : null;
        r.path = p.text("path");
        r.thumb = p.text("thumbPath");
        r.moneyShot = p.text("moneyShot");
        r.caption = p.text("caption");
        r.referrer = p.text("referrer");
        r.combinedVertical = p.text("combinedReactionVerticalPath");
        r.combinedHorizontal = p.text("combinedReactionHorizontalPath");
        r.contentId = p.id("contentId") > 0 ? p.id("contentId") : null;
        r.typeId = p.integer("typeId") == null ? null : p.integer("typeId").byteValue();
        r.publicFlag = !e.message && (p.bool("publicFlag") == null || p.bool("publicFlag"));
        r.watermarkFlag = p.bool("watermarkFlag");
        r.contentRevealedFlag = p.bool("contentRevealedFlag");
        r.numReReacts = p.integer("numReReacts") == null ? 0 : p.integer("numReReacts");
        r.reactionLengthPercentage = p.integer("reactionLengthPercentage") == null ? 0 : p.integer("reactionLengthPercentage");
        reactions.put(r.id, r);

        e.lastActionDate = r.entryDate;
        if (e.message) {
            long other = r.reactorId == e.elicitorId ? e.recipientId : e.elicitorId;
            e.reactionId = r.id;
            e.unreadFor.add(other);
            if (r.reactorId == e.recipientId) {
                e.reactionRead = false;
            }
            notify(other, "REACTED_MESSAGE", r.reactorId, "reaction", r.id);
        } else {
            notify(e.elicitorId, "REACTED_POST", r.reactorId, "reaction", r.id);
        }
        ObjectNode json = reactionJson(r, me);
        if (r.anonymousToken != null) {
            json.put("anonymousToken", r.anonymousToken);
        }
        return ok(json);
    }

    /** Claims anonymous reactions: each id whose anonymousToken was sent becomes the caller's. */
    private Reply claimReactions(Params p, User me) {
        Set<String> claimTokens = new HashSet<>(p.list("anonymousToken"));
        int claimed = 0;
        for (long id : p.ids("id")) {
            Reaction r = reactions.get(id);
            if (r != null && r.reactorId == 0 && r.anonymousToken != null && claimTokens.contains(r.anonymousToken)) {
                r.reactorId = me.id;
                r.anonymousToken = null;
                for (Interaction i : interactions.values()) {
                    if (i.targetType.equals("reaction") && i.targetId == r.id && i.senderId == 0) {
                        i.senderId = me.id;
                    }
                }
                claimed++;
            }
        }
        return claimed > 0 ? ok(null) : error(REACTION_NOT_FOUND, "No reaction matched its anonymous token.");
    }

    /** Idempotent; a new like notifies the reactor (LIKED_REACTION) and the post's author (LIKED_POST). */
    private Reply like(Params p, User me) {
        Reaction r = reactions.get(p.id("id"));
        Boolean liked = p.bool("liked");
        if (r == null || !visible(r, me)) {
            return error(REACTION_NOT_FOUND, "Reaction not found.");
        }
        if (liked == null) {
            return error(PARAM_INVALID, "liked must be true or false.");
        }
        if (!liked) {
            r.likedBy.remove(me.id);
        } else if (r.likedBy.add(me.id)) {
            Elicitation e = elicitations.get(r.elicitationId);
            notify(r.reactorId, "LIKED_REACTION", me.id, "reaction", r.id);
            if (!e.message && e.elicitorId != r.reactorId) {
                notify(e.elicitorId, "LIKED_POST", me.id, "reaction", r.id);
            }
        }
        return ok(null);
    }

    private Reply deleteReaction(Params p, User me) {
        Reaction r = reactions.get(p.id("id"));
        if (r == null) {
            return error(REACTION_NOT_FOUND, "Reaction not found.");
        }
        Elicitation e = elicitations.get(r.elicitationId);
        if (r.reactorId != me.id && (e == null || e.elicitorId != me.id)) {
            return error(GENERIC_ERROR, "Only the reactor or the post's author can delete this reaction.");
        }
        removeReaction(r);
        return ok(null);
    }

    private void removeReaction(Reaction r) {
        reactions.remove(r.id);
        interactions.values().removeIf(i -> i.targetType.equals("reaction") && i.targetId == r.id);
        Elicitation e = elicitations.get(r.elicitationId);
        if (e != null && Long.valueOf(r.id).equals(e.reactionId)) {
            e.reactionId = reactions.values().stream().filter(x -> x.elicitationId == e.id).map(x -> x.id).max(Long::compare).orElse(null);
        }
    }

    /** Reactions that pass the filter and that the viewer may see, newest first. */
    private List<Long> reactionIds(User viewer, Predicate<Reaction> filter) {
        return newestFirst(reactions.values().stream()
                .filter(filter)
                .filter(r -> visible(r, viewer))
                .map(r -> r.id)
                .collect(Collectors.toList()));
    }

    private Reply createView(Params p, User me) {
        View view = new View();
        view.entryDate = System.currentTimeMillis();
        view.userId = me.id;
        view.reactionId = p.id("reactionId");
        view.elicitationId = p.id("elicitationId");
        Reaction r = reactions.get(view.reactionId);
        if (view.reactionId != 0 && r == null) {
            return error(REACTION_NOT_FOUND, "Reaction not found.");
        }
        view.timeViewed = p.integer("timeViewed") == null ? 0 : p.integer("timeViewed");
        view.numLoops = p.integer("numLoops") == null ? 0 : p.integer("numLoops");
        view.numPauses = p.integer("numPauses") == null ? 0 : p.integer("numPauses");
        view.sharedFlag = Boolean.TRUE.equals(p.bool("sharedFlag"));
        view.downloadedSingleReactionFlag = Boolean.TRUE.equals(p.bool("downloadedSingleReactionFlag"));
        view.viewedFullscreenFlag = Boolean.TRUE.equals(p.bool("viewedFullscreenFlag"));
        view.liked = Boolean.TRUE.equals(p.bool("liked"));
        views.add(view);
        if (r != null) {
            r.numViews++;
        }

        ObjectNode json = MAPPER.createObjectNode();
        json.put("timeViewed", view.timeViewed);
        json.put("numLoops", view.numLoops);
        json.put("numPauses", view.numPauses);
        json.put("sharedFlag", view.sharedFlag);
        json.put("downloadedSingleReactionFlag", view.downloadedSingleReactionFlag);
        json.put("viewedFullscreenFlag", view.viewedFullscreenFlag);
        json.put("liked", view.liked);
        return ok(json);
    }

    // endregion

    // region Hashtags

    /** Tags of public post captions: the most used in the last week first, then the most used ever. */
    private Reply trendingHashtags() {
        ObjectNode payload = MAPPER.createObjectNode();
        ArrayNode strings = payload.putArray("strings");
        hashtagStats().entrySet().stream()
                .sorted(Comparator.comparing((Map.Entry<String, long[]> t) -> -t.getValue()[2])
                        .thenComparing(t -> -t.getValue()[0])
                        .thenComparing(t -> -t.getValue()[3]))
                .limit(SEARCH_CAP)
                .forEach(t -> strings.add(t.getKey()));
        return ok(payload);
    }

    private Reply searchHashtags(Params p) {
        String prefix = tag(p.get("searchString"));
        ArrayNode found = MAPPER.createArrayNode();
        hashtagStats().entrySet().stream()
                .filter(t -> t.getKey().startsWith(prefix))
                .sorted(Comparator.comparing((Map.Entry<String, long[]> t) -> -t.getValue()[0]).thenComparing(Map.Entry::getKey))
                .limit(SEARCH_CAP)
                .forEach(t -> {
                    ObjectNode hashtag = found.addObject();
                    hashtag.put("hashtagValue", t.getKey());
                    hashtag.put("refCount", t.getValue()[0]);
                    hashtag.put("refCountDay", t.getValue()[1]);
                    hashtag.put("refCountWeek", t.getValue()[2]);
                    hashtag.put("lastRefDate", date(t.getValue()[3]));
                });
        return ok(found);
    }

    /** Per tag: {posts ever, posts in the last day, posts in the last week, last use}. */
    private Map<String, long[]> hashtagStats() {
        long now = System.currentTimeMillis();
        Map<String, long[]> stats = new HashMap<>();
        for (Elicitation e : elicitations.values()) {
            if (!e.message && e.publicFlag) {
                for (String tag : hashtags(e.supplement)) {
                    long[] s = stats.computeIfAbsent(tag, k -> new long[4]);
                    s[0]++;
                    s[1] += now - e.entryDate < DAY_MS ? 1 : 0;
                    s[2] += now - e.entryDate < 7 * DAY_MS ? 1 : 0;
                    s[3] = Math.max(s[3], e.entryDate);
                }
            }
        }
        return stats;
    }

    private static Set<String> hashtags(String text) {
        Set<String> tags = new LinkedHashSet<>();
        if (text != null) {
            Matcher matcher = HASHTAG.matcher(text);
            while (matcher.find()) {
                tags.add(matcher.group(1).toLowerCase(Locale.ROOT));
            }
        }
        return tags;
    }

    private static String tag(String value) {
        String tag = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        return tag.startsWith("#") ? tag.substring(1) : tag;
    }

    // endregion

    // region Notifications

    private void notify(long ownerId, String type, long senderId, String targetType, long targetId) {
        if (ownerId <= 0 || ownerId == senderId) {
            return;
        }
        for (Interaction i : interactions.values()) {
            if (i.ownerId == ownerId && i.senderId == senderId && i.type.equals(type) && i.targetType.equals(targetType) && i.targetId == targetId) {
                return; // already notified of exactly this
            }
        }
        Interaction i = new Interaction();
        i.id = nextId();
        i.entryDate = System.currentTimeMillis();
        i.ownerId = ownerId;
        i.senderId = senderId;
        i.type = type;
        i.targetType = targetType;
        i.targetId = targetId;
        interactions.put(i.id, i);
    }

    private List<Long> notifications(User me, Predicate<Interaction> filter) {
        return newestFirst(interactions.values().stream()
                .filter(i -> i.ownerId == me.id)
                .filter(filter)
                .map(i -> i.id)
                .collect(Collectors.toList()));
    }

    /** The ids may include target ids of loaded interactions: only the caller's interactions count. */
    private Reply acknowledgeInteractions(Params p, User me) {
        int matched = 0;
        for (long id : p.ids("id")) {
            Interaction i = interactions.get(id);
            if (i != null && i.ownerId == me.id) {
                i.acknowledged = true;
                matched++;
            }
        }
        return matched > 0 ? ok(null) : error(NOTIFICATION_NOT_FOUND, "Notification not found.");
    }

    // endregion

    // region Get

    /**
     * One element per requested id, in the requested order: the object, or an error element when
     * it is missing or not visible to the caller. Interactions that are not the caller's are left
     * out instead (their ids arrive mixed with target ids).
     */
    private Reply get(Params p, User me, String type) {
        ArrayNode result = MAPPER.createArrayNode();
        for (long id : p.ids("id")) {
            switch (type) {
                case "user": {
                    User user = users.get(id);
                    result.add(user != null ? userJson(user, me) : errorElement(id, USER_NOT_FOUND, "User not found."));
                    break;
                }
                case "reaction": {
                    Reaction r = reactions.get(id);
                    result.add(r != null && visible(r, me) ? reactionJson(r, me) : errorElement(id, REACTION_NOT_FOUND, "Reaction not found."));
                    break;
                }
                case "interaction": {
                    Interaction i = interactions.get(id);
                    if (i != null && i.ownerId == me.id) {
                        result.add(interactionJson(i, me));
                    }
                    break;
                }
                default: {
                    Elicitation e = elicitations.get(id);
                    boolean kind = e != null && (type.equals("elicitation") || e.message == type.equals("message"));
                    if (kind && visible(e, me)) {
                        result.add(elicitationJson(e, me));
                    } else if (kind) {
                        result.add(errorElement(id, MESSAGE_NOT_PUBLIC, "This message is private."));
                    } else {
                        result.add(errorElement(id, type.equals("message") ? MESSAGE_NOT_FOUND : POST_NOT_FOUND, "Not found."));
                    }
                }
            }
        }
        return ok(result);
    }

    private static boolean visible(Elicitation e, User viewer) {
        return e.publicFlag || viewer != null && (viewer.id == e.elicitorId || viewer.id == e.recipientId);
    }

    private boolean visible(Reaction r, User viewer) {
        Elicitation e = elicitations.get(r.elicitationId);
        return e != null && visible(e, viewer)
                && (r.publicFlag || viewer != null && (viewer.id == r.reactorId || viewer.id == e.elicitorId || viewer.id == e.recipientId));
    }

    // endregion

    // region JSON

    /** A full user; contact and device details only for the user themself. */
    private ObjectNode userJson(User u, User viewer) {
        ObjectNode json = MAPPER.createObjectNode();
        json.put("id", u.id);
        json.put("entryDate", date(u.entryDate));
        putIfNotNull(json, "username", u.username);
        putIfNotNull(json, "firstName", u.firstName);
        putIfNotNull(json, "lastName", u.lastName);
        putIfNotNull(json, "profilePicture", url(u.picture));
        json.put("numFollowers", u.followers.size());
        json.put("numFollowing", u.following.size());
        putIfNotNull(json, "messagesSetting", u.messagesSetting);
        json.put("totalLikes", reactions.values().stream().filter(r -> r.reactorId == u.id && r.publicFlag).mapToInt(r -> r.likedBy.size()).sum());
        json.put("verifiedFlag", 0);
        putIfNotNull(json, "twitterHandle", u.twitterHandle);
        putIfNotNull(json, "accountType", u.accountType);
        putIfNotNull(json, "pnsSettings", u.pnsSettings);
        putIfNotNull(json, "emailSettings", u.emailSettings);
        if (u.boothManagerFlag != null) {
            json.put("boothManagerFlag", u.boothManagerFlag);
        }
        if (viewer == u) {
            putIfNotNull(json, "emailAddress", u.emailAddress);
            putIfNotNull(json, "phone", u.phone);
            putIfNotNull(json, "facebookId", u.facebookId);
            putIfNotNull(json, "gcmKey", u.gcmKey);
            putIfNotNull(json, "deviceId", u.deviceId);
        }
        return json;
    }

    private ObjectNode contentJson(Content c, User viewer) {
        ObjectNode json = MAPPER.createObjectNode();
        json.put("id", c.id);
        json.put("entryDate", date(c.entryDate));
        json.put("typeId", c.typeId);
        putIfNotNull(json, "path", url(c.path));
        putIfNotNull(json, "thumb", url(c.thumb));
        putIfNotNull(json, "annotationImage", url(c.annotation));
        putIfNotNull(json, "caption", c.caption);
        json.put("numPublicReactions", reactions.values().stream()
                .filter(r -> r.publicFlag && elicitations.containsKey(r.elicitationId) && elicitations.get(r.elicitationId).contentId == c.id)
                .count());
        json.put("publicFlag", c.publicFlag);
        User creator = users.get(c.creatorId);
        if (creator != null) {
            json.set("creator", userJson(creator, viewer));
        }
        return json;
    }

    private ObjectNode elicitationJson(Elicitation e, User viewer) {
        ObjectNode json = MAPPER.createObjectNode();
        json.put("type", e.message ? "message" : "post");
        json.put("id", e.id);
        json.put("entryDate", date(e.entryDate));
        json.put("lastActionDate", date(e.lastActionDate));
        json.set("elicitor", userJson(users.get(e.elicitorId), viewer));
        Content content = contents.get(e.contentId);
        if (content != null) {
            json.set("content", contentJson(content, viewer));
        }
        putIfNotNull(json, "supplement", e.supplement);
        json.put("totalLikes", reactions.values().stream().filter(r -> r.elicitationId == e.id && r.publicFlag).mapToInt(r -> r.likedBy.size()).sum());
        json.put("publicFlag", e.publicFlag);
        putIfNotNull(json, "priority", e.priority);
        if (e.elicitorSavedState != null) {
            json.put("elicitorSavedState", e.elicitorSavedState);
        }
        if (e.message) {
            json.set("recipient", userJson(users.get(e.recipientId), viewer));
            Reaction reaction = e.reactionId == null ? null : reactions.get(e.reactionId);
            if (reaction != null) {
                json.set("reaction", reactionJson(reaction, viewer));
            }
            json.put("messageRead", Boolean.TRUE.equals(e.messageRead));
            json.put("reactionRead", Boolean.TRUE.equals(e.reactionRead));
        } else {
            putIfNotNull(json, "category", e.category);
            if (e.facebookPost != null) {
                json.put("facebookPost", e.facebookPost);
            }
            if (e.twitterPost != null) {
                json.put("twitterPost", e.twitterPost);
            }
        }
        return json;
    }

    private ObjectNode reactionJson(Reaction r, User viewer) {
        ObjectNode json = MAPPER.createObjectNode();
        json.put("id", r.id);
        json.put("entryDate", date(r.entryDate));
        json.put("lastActionDate", date(r.lastActionDate));
        json.put("elicitationId", r.elicitationId);
        if (r.contentId != null) {
            json.put("contentId", r.contentId);
        }
        User reactor = users.get(r.reactorId);
        if (reactor != null) {
            json.set("reactor", userJson(reactor, viewer));
        }
        if (r.typeId != null) {
            json.put("typeId", r.typeId.intValue());
        }
        putIfNotNull(json, "path", url(r.path));
        putIfNotNull(json, "thumb", url(r.thumb));
        putIfNotNull(json, "moneyShot", url(r.moneyShot != null ? r.moneyShot : r.thumb));
        putIfNotNull(json, "caption", r.caption);
        json.put("publicFlag", r.publicFlag);
        json.put("numPublicLikes", r.likedBy.size());
        json.put("numViews", r.numViews);
        if (r.watermarkFlag != null) {
            json.put("watermarkFlag", r.watermarkFlag);
        }
        if (r.contentRevealedFlag != null) {
            json.put("contentRevealedFlag", r.contentRevealedFlag);
        }
        json.put("numReReacts", r.numReReacts);
        json.put("reactionLengthPercentage", r.reactionLengthPercentage);
        putIfNotNull(json, "referrer", r.referrer);
        putIfNotNull(json, "combinedReactionVerticalPath", url(r.combinedVertical));
        putIfNotNull(json, "combinedReactionHorizontalPath", url(r.combinedHorizontal));
        return json;
    }

    /** The sender is a full user, or {"id":0} for an anonymous one. */
    private ObjectNode interactionJson(Interaction i, User viewer) {
        ObjectNode json = MAPPER.createObjectNode();
        json.put("targetType", i.targetType);
        json.put("id", i.id);
        json.put("entryDate", date(i.entryDate));
        json.put("type", i.type);
        User sender = users.get(i.senderId);
        if (sender != null) {
            json.set("sender", userJson(sender, viewer));
        } else {
            json.putObject("sender").put("id", 0);
        }
        switch (i.targetType) {
            case "user":
                json.set("target", userJson(users.get(i.targetId), viewer));
                break;
            case "elicitation":
                json.set("target", elicitationJson(elicitations.get(i.targetId), viewer));
                break;
            default:
                json.set("target", reactionJson(reactions.get(i.targetId), viewer));
        }
        return json;
    }

    private static ObjectNode errorElement(long id, int code, String message) {
        ObjectNode json = MAPPER.createObjectNode();
        json.put("id", id);
        json.putObject("error").put("code", code).put("message", message);
        return json;
    }

    /** {"ids":[...]} plus, when given, "idCategories":[{"category":..,"ids":[...]}, ...]. */
    private static Reply idList(List<Long> ids, Map<String, List<Long>> categories) {
        ObjectNode payload = MAPPER.createObjectNode();
        ArrayNode array = payload.putArray("ids");
        ids.stream().limit(LIST_CAP).forEach(array::add);
        if (categories != null) {
            ArrayNode idCategories = payload.putArray("idCategories");
            categories.forEach((category, categoryIds) -> {
                ObjectNode entry = idCategories.addObject();
                entry.put("category", category);
                ArrayNode entryIds = entry.putArray("ids");
                categoryIds.stream().limit(LIST_CAP).forEach(entryIds::add);
            });
        }
        return ok(payload);
    }

    /** A media name as its public URL under the storage base; URLs stay as they are. */
    private String url(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        if (name.startsWith("http://") || name.startsWith("https://")) {
            return name;
        }
        return storageBase + "/" + (name.startsWith("/") ? name.substring(1) : name);
    }

    private static String date(long millis) {
        return DATE_FORMAT.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    private static void putIfNotNull(ObjectNode json, String key, Object value) {
        if (value instanceof Integer) {
            json.put(key, (Integer) value);
        } else if (value != null) {
            json.put(key, value.toString());
        }
    }

    static Reply ok(JsonNode payload) {
        return new Reply(OK, "OK", payload);
    }

    /** Compares dotted version numbers part by part, e.g. "2.1.1" < "2.10". */
    private static int compareVersions(String a, String b) {
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int x = i < as.length ? parseOrZero(as[i]) : 0, y = i < bs.length ? parseOrZero(bs[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int parseOrZero(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Reply error(int code, String message) {
        return new Reply(code, message, null);
    }

    // endregion

    // region Helpers

    private long nextId() {
        return ++lastId;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private User caller(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t != null && t.expiration <= System.currentTimeMillis()) {
            tokens.remove(token);
            t = null;
        }
        return t == null ? null : users.get(t.userId);
    }

    /** The user named by the "id" parameter (the qualifying user of a list), else the caller. */
    private User user(Params p, User me) {
        User user = users.get(p.id("id"));
        return user != null ? user : me;
    }

    private User find(Predicate<User> filter) {
        return users.values().stream().filter(filter).findFirst().orElse(null);
    }

    private User byUsername(String username) {
        return find(u -> username.equalsIgnoreCase(u.username));
    }

    private User byEmail(String email) {
        return find(u -> email.equalsIgnoreCase(u.emailAddress));
    }

    private User byPhone(String phone) {
        return phone == null ? null : find(u -> phonesMatch(phone, u.phone));
    }

    /** Digit strings match when equal, or when the shorter, of at least 7 digits, ends the longer. */
    private static boolean phonesMatch(String a, String b) {
        a = digits(a);
        b = digits(b);
        if (a == null || b == null || a.isEmpty() || b.isEmpty()) {
            return false;
        }
        String shorter = a.length() <= b.length() ? a : b;
        String longer = shorter == a ? b : a;
        return a.equals(b) || shorter.length() >= 7 && longer.endsWith(shorter);
    }

    private static String digits(String phone) {
        return phone == null ? null : phone.replaceAll("\\D", "");
    }

    private static boolean contains(String value, String query) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(query);
    }

    /** Ids newest first: ids grow with time, so that is the highest id first. */
    private static List<Long> newestFirst(java.util.Collection<Long> ids) {
        List<Long> sorted = new ArrayList<>(ids);
        sorted.sort(Comparator.reverseOrder());
        return sorted;
    }

    private void setPassword(User user, String password) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        user.salt = Base64.getEncoder().encodeToString(salt);
        user.passwordHash = hash(user.salt, password);
    }

    private static boolean passwordMatches(User user, String password) {
        return password != null && user.passwordHash.equals(hash(user.salt, password));
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Base64.getEncoder().encodeToString(digest.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JPEG at most THUMB_SIZE pixels on its longer side; bytes that are no readable image stay as they are. */
    private static byte[] thumbnail(byte[] image) {
        try {
            BufferedImage source = ImageIO.read(new ByteArrayInputStream(image));
            if (source == null) {
                return image;
            }
            double scale = Math.min(1.0, (double) THUMB_SIZE / Math.max(source.getWidth(), source.getHeight()));
            int width = Math.max(1, (int) Math.round(source.getWidth() * scale));
            int height = Math.max(1, (int) Math.round(source.getHeight() * scale));
            BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = thumb.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.drawImage(source, 0, 0, width, height, null);
            graphics.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(thumb, "jpg", out);
            return out.toByteArray();
        } catch (Throwable e) {
            return image;
        }
    }

    // endregion
}
