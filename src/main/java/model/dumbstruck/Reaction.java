/*
 * Models a reaction as read through Jackson and sent as query-string parameters. Its annotations
 * choose which getters become query keys and which are left out, and the link parameter r carries
 * its id. The elicitation it belongs to is held in an observable field next to the plain
 * elicitationId. makeCopy deep-copies nested objects, while clone goes through the superclass.
 * navigateTo opens the elicitation view using getParameterObjects.
 */
package model.dumbstruck;

import android.databinding.ObservableField;

import annotation.PageLinkParameter;

import application.Dumbstruck;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.io.Serializable;
import java.util.Date;

import model.appserver.QueryStringIgnore;
import model.appserver.QueryStringParam;

import navigation.NavigationRequest;

import page.Action;

@PageLinkParameter(
    name = Reaction.LINK_PARAMETER,
    valueField = "id"
)
@JsonTypeName(Reaction.TYPE_NAME)
public class Reaction extends PlayableDumbstruckObject
        implements ParameterObjectProvider, Navigable, Cloneable, Serializable {

    public static final String LINK_PARAMETER = "r";

    public static final String TYPE_NAME = "reaction";

    /**
     * Final and created in every constructor, so the field itself is never null, though its value
     * may be. The copy constructor gives each copy its own field rather than sharing the
     * original's.
     */
    public final ObservableField<Elicitation> elicitation;

    private Long elicitationId;
    private Long contentId;
    private User reactor;
    private Byte typeId;
    private String path;
    private String caption;
    private Boolean publicFlag;
    private String thumb;
    private String moneyShot;
    private int numPublicLikes;
    private Date lastActionDate;
    private long numViews;

    private String combinedReactionVerticalPath;
    private String combinedReactionHorizontalPath;

    private String anonymousToken;
    private Boolean watermarkFlag;
    private Boolean contentRevealedFlag;

    private int numReReacts;
    private int reactionLengthPercentage;
    private String referrer;

    public Reaction() {
        elicitation = new ObservableField<>();
    }

    /**
     * Lets Jackson create a Reaction from a bare id, which is passed to the superclass.
     */
    @JsonCreator
    public Reaction(long id) {
        super(id);
        elicitation = new ObservableField<>();
    }

    /**
     * Copies field by field after super(other). The reactor, date and elicitation get new objects,
     * so changing them on the copy leaves the original alone. Strings and boxed values are shared
     * because they cannot change. With a null other, only the superclass constructor and the empty
     * elicitation field take effect.
     */
    public Reaction(Reaction other) {
        super(other);
        elicitation = new ObservableField<>();
        if (other != null) {
            this.elicitationId = other.elicitationId;
            this.contentId = other.contentId;
            this.reactor = other.reactor != null ? new User(other.reactor) : null;
            this.typeId = other.typeId;
            this.path = other.path;
            this.caption = other.caption;
            this.publicFlag = other.publicFlag;
            this.thumb = other.thumb;
            this.moneyShot = other.moneyShot;
            this.numPublicLikes = other.numPublicLikes;
            this.lastActionDate = other.lastActionDate != null ? new Date(other.lastActionDate.getTime()) : null;
            this.numViews = other.numViews;
            this.combinedReactionVerticalPath = other.combinedReactionVerticalPath;
            this.combinedReactionHorizontalPath = other.combinedReactionHorizontalPath;
            this.anonymousToken = other.anonymousToken;
            this.watermarkFlag = other.watermarkFlag;
            this.contentRevealedFlag = other.contentRevealedFlag;
            this.numReReacts = other.numReReacts;
            this.reactionLengthPercentage = other.reactionLengthPercentage;
            this.referrer = other.referrer;
            // Only a set elicitation is copied; an empty one stays empty on the copy.
            if (other.elicitation.get() != null) {
                elicitation.set(new Elicitation(other.elicitation.get()));
            }
        }
    }

    public Reaction makeCopy() {
        return new Reaction(this);
    }

    /**
     * Besides setting the flag, this replaces a missing reactor with User.ANONYMOUS and passes the
     * flag on to the reactor. It never passes the flag to that anonymous user, so marking one
     * reaction does not change the single instance that anonymous reactions share here.
     */
    @Override
    public void setLoaded(boolean loaded) {
        super.setLoaded(loaded);
        if (reactor == null) {
            reactor = User.ANONYMOUS;
        }
        if (!User.ANONYMOUS.equals(reactor)) {
            reactor.setLoaded(loaded);
        }
    }

    public Long getElicitationId() {
        return elicitationId;
    }

    public void setElicitationId(Long elicitationId) {
        this.elicitationId = elicitationId;
    }

    public Long getContentId() {
        return contentId;
    }

    public void setContentId(Long contentId) {
        this.contentId = contentId;
    }

    /**
     * The annotation sends the reactor under the query key userId.
     */
    @SuppressWarnings("unused")
    @QueryStringParam(key = "userId")
    public User getReactor() {
        return reactor;
    }

    public void setReactor(User reactor) {
        this.reactor = reactor;
    }

    public Byte getTypeId() {
        return typeId;
    }

    public void setTypeId(Byte typeId) {
        this.typeId = typeId;
    }

    @SuppressWarnings("unused")
    @QueryStringParam(key = "path")
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Boolean isPublicFlag() {
        return publicFlag;
    }

    public void setPublicFlag(Boolean publicFlag) {
        this.publicFlag = publicFlag;
    }

    @SuppressWarnings("unused")
    @QueryStringParam(key = "thumbPath")
    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getMoneyShot() {
        return moneyShot;
    }

    public void setMoneyShot(String moneyShot) {
        this.moneyShot = moneyShot;
    }

    /**
     * Left out of the query string, as are lastActionDate, numViews and getParameterObjects.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    @QueryStringIgnore
    public int getNumPublicLikes() {
        return numPublicLikes;
    }

    public void setNumPublicLikes(int numPublicLikes) {
        this.numPublicLikes = numPublicLikes;
    }

    @SuppressWarnings("unused")
    @QueryStringIgnore
    public Date getLastActionDate() {
        return lastActionDate;
    }

    public void setLastActionDate(Date lastActionDate) {
        this.lastActionDate = lastActionDate;
    }

    @SuppressWarnings("unused")
    @QueryStringIgnore
    public long getNumViews() {
        return numViews;
    }

    public void setNumViews(long numViews) {
        this.numViews = numViews;
    }

    @SuppressWarnings("unused")
    public String getAnonymousToken() {
        return anonymousToken;
    }

    @SuppressWarnings("WeakerAccess")
    public void setAnonymousToken(String anonymousToken) {
        this.anonymousToken = anonymousToken;
    }

    public Boolean getWatermarkFlag() {
        return watermarkFlag;
    }

    public void setWatermarkFlag(Boolean watermarkFlag) {
        this.watermarkFlag = watermarkFlag;
    }

    public Boolean getContentRevealedFlag() {
        return contentRevealedFlag;
    }

    public void setContentRevealedFlag(Boolean contentRevealedFlag) {
        this.contentRevealedFlag = contentRevealedFlag;
    }

    public int getNumReReacts() {
        return numReReacts;
    }

    public void setNumReReacts(int numReReacts) {
        this.numReReacts = numReReacts;
    }

    public int getReactionLengthPercentage() {
        return reactionLengthPercentage;
    }

    public void setReactionLengthPercentage(int reactionLengthPercentage) {
        this.reactionLengthPercentage = reactionLengthPercentage;
    }

    public String getReferrer() {
        return referrer;
    }

    @SuppressWarnings("SameParameterValue")
    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getCombinedReactionVerticalPath() {
        return combinedReactionVerticalPath;
    }

    public void setCombinedReactionVerticalPath(String combinedReactionVerticalPath) {
        this.combinedReactionVerticalPath = combinedReactionVerticalPath;
    }

    public String getCombinedReactionHorizontalPath() {
        return combinedReactionHorizontalPath;
    }

    public void setCombinedReactionHorizontalPath(String combinedReactionHorizontalPath) {
        this.combinedReactionHorizontalPath = combinedReactionHorizontalPath;
    }

    /**
     * Unlike makeCopy, this builds no new elicitation field or nested copies itself and relies on
     * super.clone. If that throws CloneNotSupportedException, the stack trace is printed and a
     * blank Reaction with none of this one's values is returned.
     */
    @Override
    public Reaction clone() {
        Reaction reaction;
        try {
            reaction = (Reaction)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            reaction = new Reaction();
        }
        return reaction;
    }

    /**
     * Does nothing without an elicitationId. With one, both this reaction and an Elicitation for
     * that id are added as link parameters of the elicitation view.
     */
    @Override
    public void navigateTo() {
        if (elicitationId != null) {
            Dumbstruck.Navigation().navigate()
                    .setPresentationType(NavigationRequest.PresentationType.CORE)
                    .setAction(Action.VIEW_ELICITATION)
                    .addLinkParams(getParameterObjects())
                    .go();
        }
    }

    /**
     * For elicitationId 42 this returns this reaction and new Elicitation(42); without an id it
     * returns only this reaction. It is kept out of both JSON and the query string.
     */
    @JsonIgnore
    @QueryStringIgnore
    @Override
    public Object[] getParameterObjects() {
        return elicitationId != null
                ? new Object[] { this, new Elicitation(elicitationId.longValue()) }
                : new Object[] { this };
    }
}
