package view.input;

/**
 * Interface to implement when a field is needed whose value needs to be actively validated
 * before e.g. a button is made available for the form to be submitted
 */
public interface ValidatedInputListener {
    /**
     * Call back for when the field's content has changed
     *
     * @param view      Associated field view
     * @param validated Whether the field's contents are valid
     */
    void onValidationChanged(ValidatedInput view, boolean validated);
}
