/*
 * Holds one public, non-final static int, BINDING_RESOURCE, which starts at 3.
 */
package binding;

public class ViewModel {
    public static int BINDING_RESOURCE = 3;
}
