/*
 * Wraps a User as the target of an interaction: the target is exposed as the user, and duplicates
 * must pass the base duplicate check and also have equal users.
 */
package model.dumbstruck;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeName;

import model.appserver.QueryStringParam;

import org.apache.commons.lang3.ObjectUtils;

@JsonTypeName(User.TYPE_NAME)
public class UserInteraction extends ObjectInteraction<User> {
    @JsonIgnore
    @QueryStringParam(key = "id")
    public User getUser() {
        return getTarget();
    }
    @JsonIgnore
    public void setUser(final User user) {
        setTarget(user);
    }

    /**
     * The comparison is null-safe, so two interactions whose targets are both null count as equal
     * here.
     */
    @Override
    public boolean isDuplicate(final Interaction other) {
        return other instanceof UserInteraction &&
               super.isDuplicate(other) &&
               ObjectUtils.equals(getTarget(), ((UserInteraction)other).getTarget());
    }
}
