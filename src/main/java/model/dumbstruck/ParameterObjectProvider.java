package model.dumbstruck;

/**
 * Provides access to an array of resolved objects based on the values of this object.
 */
public interface ParameterObjectProvider {
    /**
     * Message returns itself followed by the other user in its conversation.
     */
    Object[] getParameterObjects();
}
