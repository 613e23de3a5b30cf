package android.databinding;

/**
 * The binding component the binding classes and DataBinderMapper pass along. No binding adapter
 * here needs an instance (they are all static), so it has no members.
 */
public interface DataBindingComponent {
}
