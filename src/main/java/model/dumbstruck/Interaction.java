/*
 * Base model for interactions between users, carrying a sender and a type string. Jackson picks
 * UserInteraction, ElicitationInteraction or ReactionInteraction from the "targetType" property,
 * and falls back to Interaction when that property is absent. The nested Type enum pairs each
 * interaction kind with a notification string resource. isDuplicate compares loaded interactions
 * by type and sender.
 */
package model.dumbstruck;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import model.appserver.QueryStringIgnore;

import org.apache.commons.lang3.ObjectUtils;

@JsonSubTypes({
        @JsonSubTypes.Type(value = UserInteraction.class, name = "user"),
        @JsonSubTypes.Type(value = ElicitationInteraction.class, name = "elicitation"),
        @JsonSubTypes.Type(value = ReactionInteraction.class, name = "reaction")
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "targetType",
        defaultImpl = Interaction.class)
public class Interaction extends DumbstruckObject
{
    // Each constant holds a string resource id, where 0 means no notification text, and a flag
    // that is true only for USER_FOLLOWING.
    public static enum Type {
        USER_FOLLOWING(R.string.notification_user_following, true),
        LIKED_REACTION(R.string.notification_liked_reaction),
        LIKED_POST(R.string.notification_liked_post),
        REACTED_POST(R.string.notification_reacted_post),
        REACTED_MESSAGE(R.string.notification_reacted_message),
        USER_JOINED(0),
        RECEIVED_MESSAGE(R.string.notification_received_message)
                ;

        private final int notificationStringRes;
        private final boolean targetSender;

        /**
         * Constants built with one argument get targetSender false.
         */
        Type(int notificationStringRes)
        {
            this.notificationStringRes = notificationStringRes;
            this.targetSender = false;
        }

        Type(int notificationStringRes, boolean targetSender)
        {
            this.notificationStringRes = notificationStringRes;
            this.targetSender = targetSender;
        }

        public String getNotificationString()
        {
            // Returns null for a resource id of 0, as for USER_JOINED, without looking up a
            // string.
            return(notificationStringRes != 0 ? Dumbstruck.string(notificationStringRes) : null);
        }

        public boolean isTargetSender()
        {
            return(targetSender);
        }
    }

    // Fields

    private String  type;
    private User    sender;

    public Interaction()
    {
    }

    @JsonCreator
    public Interaction(long id)
    {
        super(id);
    }

    @Override
    public void setLoaded(boolean loaded)
    {
        super.setLoaded(loaded);

        if (sender != null)
            sender.setLoaded(true);
    }

    public String getType()
    {
        return (type);
    }

    public void setType(String type)
    {
        this.type = type;
    }

    @QueryStringIgnore
    public User getSender()
    {
        return(sender);
    }

    public void setSender(User sender)
    {
        this.sender = sender;
    }

    public boolean isDuplicate(Interaction other)
    {
        // False when other is null or either side is not loaded. The type strings must be non-null
        // and equal, and ObjectUtils.equals compares the senders, so two null senders match.
        return (other != null
                && isLoaded()
                && other.isLoaded()
                && type != null
                && type.equals(other.type)
                && ObjectUtils.equals(sender,
                        other.sender));

    }

}
