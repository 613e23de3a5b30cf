/*
 * Contract for a view that shows toolbar items and publishes clicks on them.
 */
package toolbar;

import event.Event;

public interface ToolbarItemContainer {
    Event<ToolbarItemContainer, ToolbarItem> getItemClickEventHandler();

    void setItems(ToolbarItem... items);
}
