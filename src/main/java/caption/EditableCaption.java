/*
 * Contract for an editable caption: its text, an active flag that starts and stops editing, and
 * events for when editing begins and ends.
 */
package caption;

import event.Event;

public interface EditableCaption {
    boolean isEditingActive();

    void setEditingActive(boolean editingActive); //start and stop editing

    CharSequence getText();

    void setText(CharSequence text);

    Event<EditableCaption, Void> getEditingBeganEventHandler();

    Event<EditableCaption, CaptionEditingEndedArgs> getEditingEndedEventHandler();
}
