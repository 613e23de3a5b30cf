/*
 * Event subclass whose trigger only calls the parent, so it behaves exactly like the base event.
 */
package viewmodel.event;

import viewmodel.cell.CellViewModel;

public class NeedExecuteBindingsChangedEventHandler extends NeedExecuteBindingsChangedEvent {


    @Override
    public void trigger(CellViewModel sender, Boolean args) {
        super.trigger(sender, args);
    }
}
