/*
 * Records an interaction whose target is a reaction, using the reaction type name. It exposes that
 * target under the query key id.
 */
package model.dumbstruck;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeName;

import model.appserver.QueryStringParam;

import org.apache.commons.lang3.ObjectUtils;

@JsonTypeName(Reaction.TYPE_NAME)
public class ReactionInteraction extends ObjectInteraction<Reaction> {

    @JsonIgnore
    @QueryStringParam(key = "id")
    public Reaction getReaction() {
        return getTarget();
    }

    @JsonIgnore
    public void setReaction(Reaction reaction) {
        setTarget(reaction);
    }

    /**
     * A duplicate needs the same subclass, a pass of the superclass's own duplicate test, and
     * equal targets, compared null-safely through ObjectUtils.
     */
    @Override
    public boolean isDuplicate(Interaction other) {
        return other instanceof ReactionInteraction
                && super.isDuplicate(other)
                && ObjectUtils.equals(getTarget(), ((ReactionInteraction) other).getTarget());
    }
}
