package view.input;

/**
 * Interface to implement when a derived input field is needed
 */
public interface CustomInputView {
    /**
     * Used to report changes to watchers
     *
     * @param listener  The input listener
     */
    void setCustomInputListener(CustomInputListener listener);

    /**
     * Retrieve the input's value
     * @return
     */
    Object getInputValue();
}
