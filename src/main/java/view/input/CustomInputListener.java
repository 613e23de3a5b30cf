package view.input;

/**
 * Interface to implement when a derived input field is needed
 */
public interface CustomInputListener {
    /**
     * Call back for when the field's content has changed
     *
     * @param view  Associated field view
     * @param val   Input data
     */
    void onInputChanged(CustomInputView view, Object val);
}
