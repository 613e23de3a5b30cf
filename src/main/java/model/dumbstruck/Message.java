/*
 * Models a message elicitation addressed to one recipient, with an observable reaction and read
 * flags for both the message and its reaction. Jackson reads and writes it polymorphically under
 * the type name message. The copy constructor backs copyElicitation by building new User and
 * Reaction objects from the source. setLoaded pushes the loaded flag down to the recipient and the
 * reaction. navigateTo opens the messages page with the pair from getParameterObjects: the message
 * and whichever participant is not the signed-in user.
 */
package model.dumbstruck;

import android.databinding.ObservableField;

import application.Dumbstruck;

import com.evdevo.dumbstruck.ConversationsActivity;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.io.Serializable;

import model.appserver.QueryStringIgnore;
import model.appserver.QueryStringParam;

import navigation.NavigationRequest;

import page.Action;

/**
 * When the type property is absent, defaultImpl still makes Jackson build a Message.
 */
@JsonTypeInfo(
        defaultImpl = Message.class,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type",
        use = JsonTypeInfo.Id.NAME
)
@JsonTypeName(Message.TYPE_NAME)
public class Message extends Elicitation implements Serializable, ParameterObjectProvider {
    public static final String TYPE_NAME = "message";

    /**
     * The recipient (i.e. the user for whom the message was intended) of this message
     */
    private User recipient;

    /**
     * The <code>Reaction</code> to this message.
     */
    public final ObservableField<Reaction> reaction = new ObservableField<>();

    /**
     * Indicates whether this <code>Message</code> has been read by the recipient.
     */
    private Boolean messageRead;

    /**
     * Indicates whether the <code>Reaction</code> to this message has been read.
     */
    private Boolean reactionRead;

    @SuppressWarnings("unused")
    public Message() {
    }

    @SuppressWarnings("unused")
    @JsonCreator
    public Message(long id) {
        super(id);
    }

    public Message(Message message) {
        super(message);
        // A null source leaves every field at its default, and a null reaction on the source
        // leaves this reaction unset.
        if (message != null) {
            this.recipient = message.recipient != null ? new User(message.recipient) : null;
            this.messageRead = message.messageRead;
            this.reactionRead = message.reactionRead;

            if (message.reaction.get() != null) {
                this.reaction.set(new Reaction(message.reaction.get()));
            }
        }
    }

    @Override
    public void setLoaded(boolean loaded) {
        super.setLoaded(loaded);

        if (recipient != null) {
            recipient.setLoaded(loaded);
        }

        if (reaction.get() != null) {
            reaction.get().setLoaded(loaded);
        }
    }

    /**
     * Exposes the recipient to query-string building under the key userId.
     */
    @QueryStringParam(key = "userId")
    @SuppressWarnings("unused")
    public User getRecipient() {
        return recipient;
    }

    public void setRecipient(User recipient) {
        this.recipient = recipient;
    }

    /**
     * Kept out of query strings; setReaction writes through the ObservableField, so data-binding
     * observers of reaction see the change.
     */
    @QueryStringIgnore
    public Reaction getReaction() {
        return reaction.get();
    }

    public void setReaction(Reaction reaction) {
        this.reaction.set(reaction);
    }

    public Boolean getMessageRead() {
        return messageRead;
    }

    public void setMessageRead(Boolean messageRead) {
        this.messageRead = messageRead;
    }

    public Boolean getReactionRead() {
        return reactionRead;
    }

    public void setReactionRead(Boolean reactionRead) {
        this.reactionRead = reactionRead;
    }

    @Override
    public void navigateTo() {
        Dumbstruck.Navigation().navigate()
                .setPresentationType(NavigationRequest.PresentationType.MODAL_CHILD)
                .setParentClass(ConversationsActivity.class)
                .setAction(Action.MESSAGES)
                .addLinkParams(getParameterObjects())
                .go();
    }

    @Override
    @JsonIgnore
    @SuppressWarnings("ConstantConditions")
    @QueryStringIgnore
    public Object[] getParameterObjects() {
        // Example: if the signed-in user equals the elicitor, the result is {this, recipient}; if
        // the recipient is the one signed in, it is {this, elicitor}.
        User otherUser = Dumbstruck.Me().user.get().equals(getElicitor()) ? getRecipient() : getElicitor();
        return new Object[]{this, otherUser};
    }

    @Override
    public Elicitation copyElicitation() {
        return new Message(this);
    }
}
