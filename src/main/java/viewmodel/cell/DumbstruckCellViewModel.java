/*
 * Narrows item list cell view models to DumbstruckObject items and adds no methods.
 */
package viewmodel.cell;

import model.dumbstruck.DumbstruckObject;

public interface DumbstruckCellViewModel< T extends DumbstruckObject > extends ItemListCellViewModel< T >
{

}
