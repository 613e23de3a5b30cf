/*
 * Interaction whose target is an elicitation, with getter and setter aliases over the inherited
 * target.
 */
package model.dumbstruck;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeName;

import model.appserver.QueryStringParam;

import org.apache.commons.lang3.ObjectUtils;

@JsonTypeName("elicitation")
public class ElicitationInteraction extends ObjectInteraction<Elicitation>
{
    @JsonIgnore
    @QueryStringParam(key = "id")
    public Elicitation getElicitation()
    {
        return(getTarget());
    }

    @JsonIgnore
    public void setElicitation(Elicitation elicitation)
    {
        setTarget(elicitation);
    }

    @Override
    public boolean isDuplicate(Interaction other)
    {
        // Duplicates only when the other object is of this class, passes the inherited isDuplicate
        // check and has an equal target; ObjectUtils.equals counts two null targets as equal.
        return(other instanceof ElicitationInteraction
                &&  super.isDuplicate(other)
                &&  ObjectUtils.equals(getTarget(),
                        ((ElicitationInteraction)other).getTarget()));
    }
}
