package view;

import android.text.Editable;
import android.text.TextWatcher;

import lambda.Consumer;

/**
 * Hands the whole text to a consumer after every change.
 */
public class TextWatcherChangeListener implements TextWatcher {

    private final Consumer<String> textChanged;

    public TextWatcherChangeListener(Consumer<String> textChanged) {
        this.textChanged = textChanged;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Called once per edit, after the text has its final value, so spans added by other watchers
     * during onTextChanged are already in place.
     */
    @Override
    public void afterTextChanged(Editable s) {
        textChanged.accept(s.toString());
    }
}
