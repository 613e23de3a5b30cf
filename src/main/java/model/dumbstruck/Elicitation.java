/*
 * Model of an elicitation: a user's content plus like count, reactions and state flags. Jackson
 * builds an Elicitation, Message or Post from the "type" property, and uses Elicitation when that
 * property is absent. The copy constructor deep-copies the nested user, content, date and
 * reactions, so edits to a copy do not reach the source. setLoaded pushes the loaded flag down to
 * the elicitor and content, and navigateTo opens this elicitation's view.
 */
package model.dumbstruck;

import annotation.PageLinkParameter;

import application.Dumbstruck;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.io.Serializable;
import java.util.Date;

import list.DumbstruckList;

import model.appserver.QueryStringIgnore;
import model.appserver.QueryStringParam;

import navigation.NavigationRequest;

import page.Action;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type",
        defaultImpl = Elicitation.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = Message.class, name = "message"),
        @JsonSubTypes.Type(value = Post.class, name = "post")})
@JsonTypeName(Elicitation.TYPE_NAME)
@PageLinkParameter(name = Elicitation.LINK_PARAMETER,
        valueField = "id")
public class Elicitation extends DumbstruckObject
        implements Navigable, Serializable
{
    public static final String      LINK_PARAMETER = "e";
    public static final String      TYPE_NAME = "elicitation";
    public static final int         BINDING_RESOURCE = 0x00000002;

    private             User                        elicitor;
    private             Content                     content;
    private             int                         totalLikes;
    private             String                      supplement;
    private             DumbstruckList<Reaction>    reactions;
    private             Date                        lastActionDate;
    // publicFlag, priority and elicitorSavedState are wrapper types, so each may be null as well
    // as holding a value, and the copy constructor carries a null over unchanged.
    private             Boolean                     publicFlag;
    private             Integer                     priority;
    private             Boolean                     elicitorSavedState;

    public Elicitation()
    {
        // Every constructor creates this list and no setter replaces it, so getReactions never
        // returns null and the copy constructor can iterate other.reactions without a check.
        reactions = new DumbstruckList<>(Reaction.class,
                5);
    }

    @JsonCreator
    public Elicitation(long id)
    {
        super(id);
        reactions = new DumbstruckList<>(Reaction.class,
                5);
    }

    public Elicitation(Elicitation other)
    {
        super(other);
        reactions = new DumbstruckList<>(Reaction.class,
                5);

        // super(other) must run first, so this check guards only the field copies; with a null
        // source only the empty reactions list is set up.
        if (other != null)
        {
            this.elicitor = (other.elicitor != null ? new User(other.elicitor) : null);
            this.content = (other.content != null ? new Content(other.content) : null);
            this.elicitorSavedState = other.elicitorSavedState;
            this.publicFlag = other.publicFlag;
            this.totalLikes = other.totalLikes;
            // Date is mutable, so a fresh Date holding the same millisecond value keeps a later
            // change to either object's date from affecting the other.
            this.lastActionDate = (other.lastActionDate != null ? new Date(other.lastActionDate.getTime()) : null);
            this.priority = other.priority;
            this.supplement = other.supplement;

            // Each reaction goes through its own copy constructor, so the copy holds new Reaction
            // instances in the same order as the source.
            for (Reaction reaction : other.reactions)
                reactions.add(new Reaction(reaction));
        }
    }

    @JsonIgnore
    public DumbstruckList<Reaction> getReactions()
    {
        return(reactions);
    }

    @Override
    public void setLoaded(boolean loaded)
    {
        super.setLoaded(loaded);

        // Marking this object loaded or unloaded also marks the elicitor and content the same way;
        // null references are skipped.
        if (elicitor != null)
            elicitor.setLoaded(loaded);
        if (content != null)
            content.setLoaded(loaded);
    }

    @QueryStringIgnore
    public User getElicitor()
    {
        return(elicitor);
    }

    public void setElicitor(User elicitor)
    {
        this.elicitor = elicitor;
    }

    @QueryStringParam(key = "contentId")
    public Content getContent()
    {
        return(content);
    }

    public void setContent(Content content)
    {
        this.content = content;
    }

    public Boolean getElicitorSavedState()
    {
        return(elicitorSavedState);
    }

    public void setElicitorSavedState(Boolean savedState)
    {
        this.elicitorSavedState = savedState;
    }

    public Boolean getPublicFlag()
    {
        return(publicFlag);
    }

    public void setPublicFlag(Boolean publicFlag)
    {
        this.publicFlag = publicFlag;
    }

    @QueryStringIgnore
    public int getTotalLikes()
    {
        return (totalLikes);
    }

    public void setTotalLikes(int totalLikes)
    {
        this.totalLikes = totalLikes;
    }

    @QueryStringIgnore
    public Date getLastActionDate()
    {
        return(lastActionDate);
    }

    public void setLastActionDate(Date lastActionDate)
    {
        this.lastActionDate = lastActionDate;
    }

    public Integer getPriority()
    {
        return(priority);
    }

    public void setPriority(Integer priority)
    {
        this.priority = priority;
    }

    public String getSupplement()
    {
        return(supplement);
    }

    public void setSupplement(String supplement)
    {
        this.supplement = supplement;
    }

    @Override
    public void navigateTo()
    {
        // Builds a core-presentation request for the view-elicitation action, adds this object as
        // a link parameter, and go() sends the request.
        Dumbstruck.Navigation().navigate()
                .setPresentationType(NavigationRequest.PresentationType.CORE)
                .setAction(Action.VIEW_ELICITATION)
                .addLinkParam(this)
                .go();
    }

    public Elicitation copyElicitation()
    {
        // The result is always of class Elicitation, because this calls this class's copy
        // constructor even when the object is a Message or Post.
        return(new Elicitation(this));
    }
}
