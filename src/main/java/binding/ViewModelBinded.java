/*
 * Lets an object hand out its view model of type T through getVm.
 */
package binding;

public interface ViewModelBinded<T> {

    public T getVm();

}
