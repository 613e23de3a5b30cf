/*
 * Models an app user as a serializable, comparable, navigable object. At class load it copies the
 * bundled default profile image and its thumbnail from assets into the cache directory, once as a
 * default copy and once as a temporary copy. Static factories build bare users carrying a single
 * field to match on (username, email, digits-only phone or Facebook id), or filled-in users from
 * address-book contacts. setLoaded fills in picture and thumbnail URIs whenever a user is marked
 * loaded, using the temporary files for the signed-in user and the defaults for everyone else.
 * navigateTo opens a profile page, and createSpanReplacement turns a user into styled, optionally
 * clickable name text.
 */
package model.dumbstruck;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.Log;

import annotation.PageLinkParameter;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import list.DumbstruckList;

import model.appserver.QueryStringIgnore;
import model.contact.Contact;
import model.facebook.GraphUser;

import navigation.NavigationRequest;

import org.apache.commons.lang3.ObjectUtils;

import page.Action;

import span.SpanReplacement;
import span.StyleableClickableSpan;

import util.FileUtil;
import util.UriUtil;

/**
 * Registers the class under the JSON type name "user", and as a page link parameter named "u"
 * whose value is taken from the id field.
 */
@JsonTypeName("user")
@PageLinkParameter(name = User.LINK_PARAMETER, valueField = "id")
public class User extends DumbstruckObject implements Navigable, Comparable<User>, Serializable {

    public static final String TYPE_NAME = "user";
    public static final String LINK_PARAMETER = "u";

    public static final String DEFAULT_PROFILE_PATH          = new File(Dumbstruck.Current().getCacheDir(), "default_profile.jpg").getAbsolutePath();
    public static final String DEFAULT_PROFILE_THUMB_PATH    = new File(Dumbstruck.Current().getCacheDir(), "default_profile.thumb.jpg").getAbsolutePath();
    public static final String TEMP_PROFILE_PATH             = new File(Dumbstruck.Current().getCacheDir(), "tmp_profile.jpg").getAbsolutePath();
    public static final String TEMP_PROFILE_THUMB_PATH       = new File(Dumbstruck.Current().getCacheDir(), "tmp_profile.thumb.jpg").getAbsolutePath();
    /**
     * Asset-relative sources for the bundled images; the static block below copies each one to
     * both its default and its temporary cache path.
     */
    public static final String DEFAULT_PROFILE_ASSETS_PATH   = "images/default_profile.jpg";
    public static final String DEFAULT_PROFILE_ASSETS_THUMB_PATH   = "images/default_profile.thumb.jpg";
    public static final String DEFAULT_PROFILE_URI           = "file://" + DEFAULT_PROFILE_PATH;
    public static final String DEFAULT_PROFILE_THUMB_URI     = "file://" + DEFAULT_PROFILE_THUMB_PATH;
    public static final String TEMP_PROFILE_URI              = "file://" + TEMP_PROFILE_PATH;
    public static final String TEMP_PROFILE_THUMB_URI        = "file://" + TEMP_PROFILE_THUMB_PATH;


    /**
     * One collator is shared by every comparison. Its strength is set to PRIMARY in a later static
     * block, so names that differ only in case or accents collate as equal.
     */
    private static final Collator nameCollator = Collator.getInstance();
    
    /**
     * Kept out of JSON. The field is final, so this always returns the same list that was created
     * with the instance.
     */
    @JsonIgnore
    public DumbstruckList<Message> getMessages() {
        return messages;
    }
    /**
     * The copy constructor does not copy this list, so a copied user starts with its own new,
     * empty list.
     */
    private final DumbstruckList<Message> messages = new DumbstruckList(Message.class, 10);
    

    static {
        // Static initializers run in textual order, so this block runs before ANONYMOUS is built
        // and the cache files exist before any URI points at them. Each file's length is read from
        // a descriptor that is closed at once, and every copy opens a fresh asset stream, so no
        // copy reads a stream another copy already used. Any IOException is only printed; class
        // loading continues and the cache files may be missing.
        Context context = Dumbstruck.Current();
        try {
            AssetManager manager = context.getAssets();
            AssetFileDescriptor descriptor = manager.openFd(DEFAULT_PROFILE_ASSETS_PATH);
            int length = (int)descriptor.getLength();
            descriptor.close();
            FileUtil.copyFile(manager.open(DEFAULT_PROFILE_ASSETS_PATH), length, new File(DEFAULT_PROFILE_PATH));
            FileUtil.copyFile(manager.open(DEFAULT_PROFILE_ASSETS_PATH), length, new File(TEMP_PROFILE_PATH));

            descriptor = manager.openFd(DEFAULT_PROFILE_ASSETS_THUMB_PATH);
            length = (int)descriptor.getLength();
            descriptor.close();
            FileUtil.copyFile(manager.open(DEFAULT_PROFILE_ASSETS_THUMB_PATH), length, new File(DEFAULT_PROFILE_THUMB_PATH));
            FileUtil.copyFile(manager.open(DEFAULT_PROFILE_ASSETS_THUMB_PATH), length, new File(TEMP_PROFILE_THUMB_PATH));
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
    /**
     * Restores the temporary picture and thumbnail to the bundled images by repeating the static
     * block's temporary-file copies; the default files are left untouched. Errors are printed and
     * swallowed, so callers get no signal of failure.
     */
    public static void resetTempProfilePic() {
        Context context = Dumbstruck.Current();
        try {
            AssetManager manager = context.getAssets();
            AssetFileDescriptor descriptor = manager.openFd(DEFAULT_PROFILE_ASSETS_PATH);
            int length = (int)descriptor.getLength();
            descriptor.close();
            FileUtil.copyFile(manager.open(DEFAULT_PROFILE_ASSETS_PATH), length, new File(TEMP_PROFILE_PATH));

            descriptor = manager.openFd(DEFAULT_PROFILE_ASSETS_THUMB_PATH);
            length = (int)descriptor.getLength();
            descriptor.close();
            FileUtil.copyFile(manager.open(DEFAULT_PROFILE_ASSETS_THUMB_PATH), length, new File(TEMP_PROFILE_THUMB_PATH));
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Placeholder user for anonymous content, built with the no-argument constructor and marked
     * loaded.
     */
    public static final User ANONYMOUS;
    static {
        ANONYMOUS = new User();
        ANONYMOUS.setUsername(Dumbstruck.current.getResources().getString(R.string.anonymous_username));
        ANONYMOUS.setProfilePicture(DEFAULT_PROFILE_URI);
        ANONYMOUS.setProfilePictureThumb(DEFAULT_PROFILE_THUMB_URI);
        // This runs the setLoaded override below. The picture is non-empty and does not end in
        // "/1.jpg", so the thumbnail set on the previous line is recomputed from the picture. The
        // signed-in-user branch is never reached during class load.
        ANONYMOUS.setLoaded(true);
    }

    static {
        nameCollator.setStrength(Collator.PRIMARY);
    }
    public User() {
    }

    @JsonCreator
    public User(long id) {
        super(id);
    }
    /**
     * Copies every profile field except the message list. A null source leaves the fields at their
     * defaults after super(other). setLoaded is called last so that, for a loaded source, the
     * thumbnail is recomputed from the picture that has already been copied.
     */
    public User(User other) {
        super(other);

        if (other != null) {
            this.username = other.username;
            this.firstName = other.firstName;
            this.lastName = other.lastName;
            this.totalLikes = other.totalLikes;
            this.numFollowers = other.numFollowers;
            this.numFollowing = other.numFollowing;
            this.profilePicture = other.profilePicture;
            this.profilePictureThumb = other.profilePictureThumb;
            this.twitterHandle = other.twitterHandle;
            this.verifiedFlag = other.verifiedFlag;
            this.phone = other.phone;
            this.emailAddress = other.emailAddress;
            this.pnsToken = other.pnsToken;
            this.gcmKey = other.gcmKey;
            this.facebookId = other.facebookId;
            this.accountType = other.accountType;
            this.pnsSettings = other.pnsSettings;
            this.emailSettings = other.emailSettings;
            this.messagesSetting = other.messagesSetting;
            this.boothManagerFlag = other.boothManagerFlag;
            this.password = other.password;
            this.oldPassword = other.oldPassword;
            this.newPassword = other.newPassword;
            this.deviceId = other.deviceId;
            setLoaded(other.isLoaded());
        }
    }

    /**
     * Each for...Match factory builds a bare user that carries only the one field the match
     * request should compare.
     */
    public static User forUsernameMatch(final String username) {
        final User user = new User();
        user.setUsername(username);
        return user;
    }
    public static User forEmailMatch(final String email) {
        final User user = new User();
        user.setEmailAddress(email);
        return user;
    }
    public static User forPhoneMatch(String phone) {
        final User user = new User();
        // Null passes through unchanged; otherwise every non-digit is stripped, so "+1 (555)
        // 010-2345" becomes "15550102345".
        user.setPhone(phone == null ? phone : phone.replaceAll("\\D", "")); // Removes non-digits
        return user;
    }
    public static User forFacebookIdMatch(final String facebookId) {
        final User user = new User();
        user.setFacebookId(facebookId);
        return user;
    }
    /**
     * Matches on the Facebook id only. A null graph user gives null, and fromGraphUsers adds that
     * null to its list as an entry rather than skipping it.
     */
    public static User fromGraphUser(final GraphUser graphUser) {
        if (graphUser != null)
            return forFacebookIdMatch(graphUser.id);
        return null;
    }
    public static ArrayList<User> fromGraphUsers(final List<GraphUser> graphUsers) {
        final ArrayList<User> users = new ArrayList<>();
        if (graphUsers != null) {
            for (GraphUser obj : graphUsers) {
                users.add(fromGraphUser(obj));
            }
        }
        return users;
    }
    /**
     * The contact itself must not be null. One probe is built per email address, then one per
     * phone number, so a contact with two emails and one phone yields three users in that order.
     */
    public static ArrayList<User> forContactMatch(final Contact contact) {
        final ArrayList<User> contactUsers = new ArrayList<>();
        if (contact.getEmailAddresses() != null) {
            for (String email : contact.getEmailAddresses()) {
                contactUsers.add(User.forEmailMatch(email));
            }
        }
        if (contact.getPhoneNumbers() != null) {
            for (String phone : contact.getPhoneNumbers()) {
                contactUsers.add(User.forPhoneMatch(phone));
            }
        }
        return contactUsers;
    }
    /**
     * A null contact gives an empty user on which setLoaded is never called. Otherwise the display
     * name becomes the username, and only the first email and the first phone (digits only) are
     * kept. The picture is taken from ANONYMOUS, so setLoaded derives the thumbnail from it.
     */
    public static User fromContact(final Contact contact) {
        final User user = new User();
        if (contact != null) {
            user.setUsername(contact.getDisplayName());
            // Empty rather than null names make compareTo build the full name " " (an empty first
            // name plus a space, and an empty last name). Two contacts therefore tie on name and
            // are ordered by username.
            user.setFirstName("");
            user.setLastName("");
            if (contact.getEmailAddresses() != null && contact.getEmailAddresses().size() > 0)
                user.setEmailAddress(contact.getEmailAddresses().get(0));
            if (contact.getPhoneNumbers() != null && contact.getPhoneNumbers().size() > 0)
                user.setPhone(contact.getPhoneNumbers().get(0).replaceAll("\\D", ""));
            user.setProfilePicture(ANONYMOUS.getProfilePicture());
            user.setLoaded(true);
        }
        return user;
    }
    public static ArrayList<User> fromContacts(final List<Contact> contacts) {
        final ArrayList<User> contactUsers = new ArrayList<>();
        if (contacts != null) {
            for (Contact contact : contacts) {
                contactUsers.add(fromContact(contact));
            }
        }
        return contactUsers;
    }

    /**
     * Only marking a user loaded changes the pictures; setLoaded(false) just updates the base
     * flag. A stored picture yields a thumbnail URI derived by UriUtil.prependExtension with
     * ".thumb", and if that throws, the picture is used as its own thumbnail.
     */
    @Override
    public void setLoaded(boolean isLoaded) {
        super.setLoaded(isLoaded);
        if (isLoaded) {
            // A picture path ending in "/1.jpg" is treated as no picture.
            if (profilePicture != null && profilePicture.endsWith("/1.jpg"))
                profilePicture = null;

            if (!TextUtils.isEmpty(profilePicture)) {
                try {
                    profilePictureThumb = UriUtil.prependExtension(Uri.parse(profilePicture), ".thumb").toString();
                } catch (Exception e) {
                    Log.e(this.getClass().getSimpleName(), "Could not infer profile thumb path: " + profilePicture, e);
                    profilePictureThumb = profilePicture;
                }
            } else {
                // No picture is set. The signed-in user, recognised through equals, gets the
                // temporary files that resetTempProfilePic restores; everyone else gets the shared
                // default files.
                if (this.equals(Dumbstruck.Me().user.get())) {
                    profilePicture = User.TEMP_PROFILE_URI;
                    profilePictureThumb = User.TEMP_PROFILE_THUMB_URI;
                } else {
                    profilePicture = User.DEFAULT_PROFILE_URI;
                    profilePictureThumb = User.DEFAULT_PROFILE_THUMB_URI;
                }
            }
        }
    }

    /**
     * The boxed Integer and Boolean fields can be null, so callers unboxing totalLikes, the three
     * settings or boothManagerFlag must check first. The primitive counters and verifiedFlag
     * default to 0.
     */
    private String username;
    private String firstName;
    private String lastName;
    private Integer totalLikes;
    private long numFollowers;
    private long numFollowing;
    private String profilePicture;
    private String profilePictureThumb;
    private String twitterHandle;
    private int verifiedFlag;
    private String phone;
    private String emailAddress;
    private String pnsToken;
    private String gcmKey;
    private String facebookId;
    private String accountType;
    private Integer pnsSettings;
    private Integer emailSettings;
    private Integer messagesSetting;
    private Boolean boothManagerFlag;
    private String password;
    private String oldPassword;
    private String newPassword;
    private String deviceId;

    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getFirstName() {
        return firstName;
    }
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
    public String getLastName() {
        return lastName;
    }
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
    public Integer getTotalLikes() {
        return totalLikes;
    }
    public void setTotalLikes(Integer totalLikes) {
        this.totalLikes = totalLikes;
    }
    @QueryStringIgnore
    public long getNumFollowers() {
        return numFollowers;
    }
    public void setNumFollowers(long numFollowers) {
        this.numFollowers = numFollowers;
    }
    @QueryStringIgnore
    public long getNumFollowing() {
        return numFollowing;
    }
    public void setNumFollowing(long numFollowing) {
        this.numFollowing = numFollowing;
    }
    public String getProfilePicture() {
        return profilePicture;
    }
    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }
    @QueryStringIgnore
    public String getProfilePictureThumb() {
        return profilePictureThumb;
    }
    public void setProfilePictureThumb(String profilePictureThumb) {
        this.profilePictureThumb = profilePictureThumb;
    }
    public String getTwitterHandle() {
        return twitterHandle;
    }
    public void setTwitterHandle(String twitterHandle) {
        this.twitterHandle = twitterHandle;
    }
    @QueryStringIgnore
    public int getVerifiedFlag() {
        return verifiedFlag;
    }
    public void setVerifiedFlag(int verifiedFlag) {
        this.verifiedFlag = verifiedFlag;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getEmailAddress() {
        return emailAddress;
    }
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
    public String getPnsToken() {
        return null;
    }
    public void setPnsToken(String pnsToken) {
        this.pnsToken = null;
    }
    public String getGcmKey() {
        return gcmKey;
    }
    public void setGcmKey(String gcmKey) {
        this.gcmKey = gcmKey;
    }
    public String getFacebookId() {
        return facebookId;
    }
    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }
    public String getAccountType() {
        return accountType;
    }
    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
    public Integer getPnsSettings() {
        return pnsSettings;
    }
    public void setPnsSettings(Integer pnsSettings) {
        this.pnsSettings = pnsSettings;
    }
    public Integer getEmailSettings() {
        return emailSettings;
    }
    public void setEmailSettings(Integer emailSettings) {
        this.emailSettings = emailSettings;
    }
    public Integer getMessagesSetting() {
        return messagesSetting;
    }
    public void setMessagesSetting(Integer messagesSetting) {
        this.messagesSetting = messagesSetting;
    }
    public Boolean isBoothManagerFlag() {
        return boothManagerFlag;
    }
    public void setBoothManagerFlag(Boolean boothManagerFlag) {
        this.boothManagerFlag = boothManagerFlag;
    }
    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * A comparison with a Contact is handed to the Contact's own equals, so the contact decides
     * whether it matches this user; everything else uses the base class equality. setLoaded and
     * navigateTo rely on this to recognise the signed-in user and ANONYMOUS.
     */
    @Override
    public boolean equals(Object another) {
        boolean equals;
        if (another instanceof Contact)
            equals = another.equals(this);
        else
            equals = super.equals(another);
        return equals;
    }

    /**
     * Orders users by full name "first last" under the PRIMARY-strength collator. For example,
     * first name "Ann" with no last name gives "Ann ", and no first name gives just the last name.
     * Only when the two full names are identical strings does it fall back to usernames. If either
     * username is null, ObjectUtils.compare places the null one before the non-null one.
     */
    @Override
    public int compareTo(User user) {
        final String myFullName = (firstName != null ? firstName + " " : "") +
                                  (lastName != null ? lastName : "");
        final String theirFullName = user != null ? ((user.firstName != null ? user.firstName + " " : "") +
                                                     (user.lastName != null ? user.lastName : "")) : "";
        return ObjectUtils.notEqual(myFullName, theirFullName) ? nameCollator.compare(myFullName, theirFullName)
                : (username == null || user.username == null) ? ObjectUtils.compare(username, user.username)
                : nameCollator.compare(username, user.username);
    }

    /* *******************************************************************************************
     * Interface:  Navigable implementation
     ******************************************************************************************* */

    @Override
    public void navigateTo() {
        // Does nothing for ANONYMOUS, and only logs when this user's profile is already on screen.
        // A logged-out session gets an alert instead of navigation.
        if (!this.equals(User.ANONYMOUS)) {
            if (this.equals(Profile.currentProfileUser))
                Log.w(this.getClass().getSimpleName(), "Profile is already showing for this user!");
            else if (!Dumbstruck.isLoggedIn()) {
                Dumbstruck.Alert().showOkAlert(R.string.alert_feature_login_required_title, R.string.alert_feature_login_required_message);
            } else {
                NavigationRequest.PresentationType transitionType;
                Action action;
                // The signed-in user opens the ME_PROFILE action with PROFILE_CORE's presentation
                // type; anyone else opens PROFILE with PROFILE_STACKED's. In both cases this user
                // is added as the link parameter.
                if (equals(Dumbstruck.Me().user.get())) {
                    action = Action.ME_PROFILE;
                    transitionType = NavigationRequest.PROFILE_CORE.getPresentationType();
                } else {
                    action = Action.PROFILE;
                    transitionType = NavigationRequest.PROFILE_STACKED.getPresentationType();
                }
                Dumbstruck.Navigation().navigate()
                        .setPresentationType(transitionType)
                        .setAction(action)
                        .addLinkParam(this)
                        .go();
            }
        }
    }

    /**
     * Callback for a tap on a user's name span; createSpanReplacement wraps it in an
     * OnClickRunnable.
     */
    public interface OnClickListener {
        void onClick(User user);
    }

    /**
     * Builds bold username text. A user with a positive id is shown in blue and is clickable; any
     * other id gives grey text with no click handler. A null listener is accepted, and the click
     * then does nothing.
     */
    public SpanReplacement createSpanReplacement(final OnClickListener onClick) {
        final StyleableClickableSpan style;
        if (this.getId() > 0)
            style = StyleableClickableSpan.Builder.instance()
                    .setTypefaceStyle(Typeface.BOLD)
                    .setTextColor(Dumbstruck.color(R.color.blue))
                    .setOnClick(new OnClickRunnable(onClick))
                    .create();
        else
            style = StyleableClickableSpan.Builder.instance()
                    .setTypefaceStyle(Typeface.BOLD)
                    .setTextColor(Dumbstruck.color(R.color.text_grey))
                    .create();
        return new SpanReplacement(username, new CharacterStyle[]{style});
    }
    /**
     * An inner class, so that run() can pass the enclosing User to the listener.
     */
    private class OnClickRunnable implements Runnable {
        final OnClickListener onClickListener;
        public OnClickRunnable(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
        public void run() {
            if (onClickListener != null)
                onClickListener.onClick(User.this);
        }
    }
    /**
     * Returns the username, which may be null.
     */
    @Override
    public String toString() {
        return username;
    }
}
