/*
 * Generic contract for view models holding one item that can be read and replaced.
 */
package viewmodel.item;

public interface ItemViewModel<I> {

    I getItem();
    void setItem(I item);
}
