/*
 * Item view model whose item type is limited to DumbstruckObject subtypes.
 */
package viewmodel.item;

import model.dumbstruck.DumbstruckObject;

public interface DumbstruckItemViewModel<T extends DumbstruckObject> extends ItemViewModel<T> {}
