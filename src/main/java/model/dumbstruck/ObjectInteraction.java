/*
 * Adds a typed target object to an Interaction and extends setLoaded so the target's loaded flag
 * follows the interaction's, skipping the target while it is null.
 */
package model.dumbstruck;

import model.appserver.QueryStringIgnore;

public class ObjectInteraction<T extends DumbstruckObject> extends Interaction {
    private T target;

    @Override
    public void setLoaded(boolean loaded) {
        super.setLoaded(loaded);

        if (target != null) {
            target.setLoaded(loaded);
        }
    }

    @QueryStringIgnore
    public T getTarget() {
        return target;
    }

    public void setTarget(T target) {
        this.target = target;
    }
}
