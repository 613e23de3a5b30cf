package view.input;

/**
 * Field whose validity can be polled or reported to a listener.
 */
public interface ValidatedInput {
    /**
     * Whether the input's current contents are valid
     * @return
     */
    boolean isValidated();

    /**
     * Used to report changes to watchers
     *
     * @param listener  The validation listener
     */
    void setValidationListener(ValidatedInputListener listener);
}
