/*
 * Event type whose sender is a cell view model and whose argument is a Boolean.
 */
package viewmodel.event;

import event.Event;

import viewmodel.cell.CellViewModel;

public class NeedExecuteBindingsChangedEvent extends Event<CellViewModel, Boolean> {
}
