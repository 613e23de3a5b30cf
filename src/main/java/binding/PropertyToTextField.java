/*
 * Writes target-side strings into an ObservableTextField, passing null through, with no
 * forced-notification option.
 */
package binding;

public class PropertyToTextField implements PropertyToSource<String> {

    private final ObservableTextField fieldToSource;

    public PropertyToTextField(ObservableTextField fieldToSource) {
        this.fieldToSource = fieldToSource;
    }

    @Override
    public void fromTarget(String value) {
        fieldToSource.set(value);
    }
}
