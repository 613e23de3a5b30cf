package model.appserver;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * The answer of an exists call: whether the queried object is already on the server.
 */
public class Exists {

    private final boolean exists;

    // The single boolean argument lets a bare JSON boolean payload deserialize into an Exists.
    @JsonCreator
    public Exists(boolean exists) {
        this.exists = exists;
    }

    public boolean booleanValue() {
        return exists;
    }
}
