/*
 * Keeps one MessagePreview view in step with a MessageCellViewModel. Setting the view model, or a
 * change in any of its observable fields, sets a bit in a shared dirty mask and asks for a rebind.
 * executeBindings later takes and clears that mask. It rereads only the fields whose bits are set,
 * registers listeners on them again and pushes the values into the view. The static inflate and
 * bind methods build an instance from the cell_message layout, and the constructor's call to
 * invalidateAll makes the first pass write every property.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import binding.PropertyToField;

import com.evdevo.dumbstruck.R;

import model.dumbstruck.Message;
import model.dumbstruck.Reaction;

import view.MessagePreview;

import viewmodel.cell.MessageCellViewModel;

public class CellMessageBinding extends ViewDataBinding {

    /**
     * Both are null because the layout has no included layouts and no other views with ids, so
     * mapBindings picks up only the root view.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * The root view of the layout and the only bound view; every setter in executeBindings targets
     * it.
     */
    private final MessagePreview mMessagePreview;

    private MessageCellViewModel mCellVm;

    /**
     * Bits 0x1 through 0x1000 stand for observed slots 0 to 12 (slot n is bit 1 << n), and 0x2000
     * asks for a full refresh. The higher bits appear only in the local copy inside
     * executeBindings. The initial -1 is replaced by invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1;


    public CellMessageBinding(DataBindingComponent bindingComponent, View root) {
        // 13 is the number of observable slots, matching localFieldId 0 through 12 in
        // onFieldChange and the slot numbers passed to updateRegistration.
        super(bindingComponent, root, 13);
        // One view is mapped, and bindings[0] is the root itself, which is why it can be cast to
        // MessagePreview.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.mMessagePreview = (MessagePreview) bindings[0];
        // Clears the plain tag that bind checked, so the view no longer carries the layout marker.
        this.mMessagePreview.setTag(null);
        setRootTag(root);
        // Schedules the first pass with only the full-refresh bit set, so every property of the
        // view is written once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing loses nothing: every mask tested in executeBindings
                // includes 0x2000, so any pending individual bits are covered by the full refresh.
                mDirtyFlags = 8192;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including bits for fields whose values have not actually changed
            // yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            // Id 1 goes to setCellVm. Any other id returns false, so the caller learns that this
            // layout has no such variable.
            switch(variableId) {
        
                case 1 :
                    setCellVm((MessageCellViewModel) variable);
                    break;
            default:
                variableSet = false;
                break;
            }
            return variableSet;
    }

    public void setCellVm(MessageCellViewModel cellVm) {
        // Puts the view model in slot 3 in place of the previous one, so its own change
        // notifications reach onChangeCellVm.
        updateRegistration(3, cellVm);
        this.mCellVm = cellVm;
        synchronized(this) {
            // 0x8 is part of every per-property mask in executeBindings, so a new view model makes
            // the next pass reread and rewrite every property.
            mDirtyFlags |= 0x8L;
        }
        super.requestRebind();
    }
    public MessageCellViewModel getCellVm() {
        return mCellVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration, and each handler ORs in bit
        // 1 << localFieldId. Returning true tells the base class to schedule a rebind. An unknown
        // slot returns false and schedules nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeTextCellVm((ObservableField<CharSequence>) object, fieldId);
            case 1 :
                return onChangeIsMeSenderCe((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeReactionOver((ObservableInt) object, fieldId);
            case 3 :
                return onChangeCellVm((MessageCellViewModel) object, fieldId);
            case 4 :
                return onChangeReactionImag((ObservableField<Bitmap>) object, fieldId);
            case 5 :
                return onChangeContentImage((ObservableField<Bitmap>) object, fieldId);
            case 6 :
                return onChangeReactionOver1((ObservableField<Bitmap>) object, fieldId);
            case 7 :
                return onChangeMessageCellV((ObservableField<Message>) object, fieldId);
            case 8 :
                return onChangeContentOverl((ObservableField<Bitmap>) object, fieldId);
            case 9 :
                return onChangeSenderImageB((ObservableField<Bitmap>) object, fieldId);
            case 10 :
                return onChangeIsCollapsedC((ObservableField<Boolean>) object, fieldId);
            case 11 :
                return onChangeIsMeLastActo((ObservableBoolean) object, fieldId);
            case 12 :
                return onChangeContentOverl1((ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTextCellVm(ObservableField<CharSequence> textCellVm, int fieldId) {
        // Only fieldId 0 marks the slot dirty. Every other id returns false and triggers no
        // rebind, and each handler below follows the same rule.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeIsMeSenderCe(ObservableBoolean isMeSenderCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeReactionOver(ObservableInt reactionOverlayColorCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeCellVm(MessageCellViewModel cellVm, int fieldId) {
        // Sets the same bit as setCellVm, so a whole-object change notification from the view
        // model rereads every field.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeReactionImag(ObservableField<Bitmap> reactionImageBitmapCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeContentImage(ObservableField<Bitmap> contentImageBitmapCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeReactionOver1(ObservableField<Bitmap> reactionOverlayBitmapCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeMessageCellV(ObservableField<Message> messageCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeContentOverl(ObservableField<Bitmap> contentOverlayBitmapCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x100L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeSenderImageB(ObservableField<Bitmap> senderImageBitmapCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x200L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeIsCollapsedC(ObservableField<Boolean> isCollapsedCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x400L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeIsMeLastActo(ObservableBoolean isMeLastActorCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x800L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeContentOverl1(ObservableInt contentOverlayColorCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1000L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The mask is copied and zeroed under the lock. A change that arrives while this pass runs
        // sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once so that the whole pass works on one view model even if setCellVm replaces it
        // meanwhile.
        MessageCellViewModel cellVm = mCellVm;
        // The defaults below are what the view receives when the view model or a field is null:
        // false gives Gravity.LEFT, colors become 0, and bitmaps and text become null.
        ObservableField<CharSequence> textField = null;
        CharSequence text = null;
        ObservableBoolean isMeSenderField = null;
        boolean isMeSender = false;
        int senderGravity = 0;
        ObservableInt reactionOverlayColorField = null;
        int reactionOverlayColor = 0;
        ObservableField<Bitmap> reactionImageBitmapField = null;
        Bitmap reactionImageBitmap = null;
        ObservableField<Bitmap> contentImageBitmapField = null;
        Bitmap contentImageBitmap = null;
        ObservableField<Bitmap> reactionOverlayBitmapField = null;
        Bitmap reactionOverlayBitmap = null;
        ObservableField<Message> messageField = null;
        Message message = null;
        Reaction reaction = null;
        boolean hasReaction = false;
        boolean noReaction = false;
        CharSequence reactionText = null;
        CharSequence contentText = null;
        ObservableField<Bitmap> contentOverlayBitmapField = null;
        Bitmap contentOverlayBitmap = null;
        ObservableField<Bitmap> senderImageBitmapField = null;
        Bitmap senderImageBitmap = null;
        ObservableField<Boolean> isCollapsedField = null;
        Boolean isCollapsed = null;
        PropertyToField<Boolean> collapsedToSource = null;
        ObservableBoolean isMeLastActorField = null;
        boolean isMeLastActor = false;
        int lastActorGravity = 0;
        ObservableInt contentOverlayColorField = null;
        int contentOverlayColor = 0;

        // 0x3fff covers bits 0 through 13, which means every slot plus the full-refresh bit.
        if ((dirtyFlags & 0x3fffL) != 0) {
            // Registers the current view model again on each pass, so slot 3 always follows
            // mCellVm.
            updateRegistration(3, cellVm);

            // 0x200a combines full refresh, slot 1 (isMeSender) and slot 3 (the view model). The
            // same kind of mask, slot bit plus 0x2008, guards each block below.
            if ((dirtyFlags & 0x200aL) != 0) {
                if (cellVm != null) {
                    isMeSenderField = cellVm.isMeSender;
                }
                // Registering again on each reread keeps slot 1 pointing at the field of the
                // current view model rather than a replaced one.
                updateRegistration(1, isMeSenderField);
                if (isMeSenderField != null) {
                    isMeSender = isMeSenderField.get();
                }
                if ((dirtyFlags & 0x200aL) != 0) {
                    if (isMeSender) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }
                // For example, isMeSender true gives Gravity.RIGHT, and false, or a missing view
                // model, gives Gravity.LEFT.
                senderGravity = isMeSender ? Gravity.RIGHT : Gravity.LEFT;
            }
            if ((dirtyFlags & 0x200cL) != 0) {
                if (cellVm != null) {
                    reactionOverlayColorField = cellVm.reactionOverlayColor;
                }
                updateRegistration(2, reactionOverlayColorField);
                if (reactionOverlayColorField != null) {
                    reactionOverlayColor = reactionOverlayColorField.get();
                }
            }
            if ((dirtyFlags & 0x2018L) != 0) {
                if (cellVm != null) {
                    reactionImageBitmapField = cellVm.reactionImageBitmap;
                }
                updateRegistration(4, reactionImageBitmapField);
                if (reactionImageBitmapField != null) {
                    reactionImageBitmap = reactionImageBitmapField.get();
                }
            }
            if ((dirtyFlags & 0x2028L) != 0) {
                if (cellVm != null) {
                    contentImageBitmapField = cellVm.contentImageBitmap;
                }
                updateRegistration(5, contentImageBitmapField);
                if (contentImageBitmapField != null) {
                    contentImageBitmap = contentImageBitmapField.get();
                }
            }
            if ((dirtyFlags & 0x2048L) != 0) {
                if (cellVm != null) {
                    reactionOverlayBitmapField = cellVm.reactionOverlayBitmap;
                }
                updateRegistration(6, reactionOverlayBitmapField);
                if (reactionOverlayBitmapField != null) {
                    reactionOverlayBitmap = reactionOverlayBitmapField.get();
                }
            }
            // 0x2089 includes 0x1, the text slot, so a change to the text alone also rereads the
            // message and its reaction, because where the text is shown depends on the reaction.
            if ((dirtyFlags & 0x2089L) != 0) {
                if (cellVm != null) {
                    messageField = cellVm.message;
                }
                updateRegistration(7, messageField);
                if (messageField != null) {
                    message = messageField.get();
                }
                if (message != null) {
                    reaction = message.getReaction();
                }
                // Exactly one of these two is true. A null message counts as having no reaction.
                hasReaction = reaction != null;
                noReaction = reaction == null;
                // These branch bits go only into the local copy. Whichever way the tests go,
                // either 0x20000 or 0x80000 ends up set, and the text read below relies on that.
                if ((dirtyFlags & 0x2089L) != 0) {
                    if (hasReaction) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
                if ((dirtyFlags & 0x2089L) != 0) {
                    if (noReaction) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }
            }
            if ((dirtyFlags & 0x2108L) != 0) {
                if (cellVm != null) {
                    contentOverlayBitmapField = cellVm.contentOverlayBitmap;
                }
                updateRegistration(8, contentOverlayBitmapField);
                if (contentOverlayBitmapField != null) {
                    contentOverlayBitmap = contentOverlayBitmapField.get();
                }
            }
            if ((dirtyFlags & 0x2208L) != 0) {
                if (cellVm != null) {
                    senderImageBitmapField = cellVm.senderImageBitmap;
                }
                updateRegistration(9, senderImageBitmapField);
                if (senderImageBitmapField != null) {
                    senderImageBitmap = senderImageBitmapField.get();
                }
            }
            if ((dirtyFlags & 0x2408L) != 0) {
                if (cellVm != null) {
                    isCollapsedField = cellVm.isCollapsed;
                }
                updateRegistration(10, isCollapsedField);
                if (isCollapsedField != null) {
                    isCollapsed = isCollapsedField.get();
                }
            }
            // collapsedToSource is read as a plain field with no listener, so a new value is
            // picked up only when the view model is replaced or a full refresh runs.
            if ((dirtyFlags & 0x2008L) != 0 && cellVm != null) {
                collapsedToSource = cellVm.collapsedToSource;
            }
            // The last-actor side decides the gravity of both text views, separately from the
            // sender gravity applied to the whole preview.
            if ((dirtyFlags & 0x2808L) != 0) {
                if (cellVm != null) {
                    isMeLastActorField = cellVm.isMeLastActor;
                }
                updateRegistration(11, isMeLastActorField);
                if (isMeLastActorField != null) {
                    isMeLastActor = isMeLastActorField.get();
                }
                if ((dirtyFlags & 0x2808L) != 0) {
                    if (isMeLastActor) {
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                    }
                }
                // For example, isMeLastActor true gives Gravity.RIGHT for both the content text
                // and the reaction text.
                lastActorGravity = isMeLastActor ? Gravity.RIGHT : Gravity.LEFT;
            }
            if ((dirtyFlags & 0x3008L) != 0) {
                if (cellVm != null) {
                    contentOverlayColorField = cellVm.contentOverlayColor;
                }
                updateRegistration(12, contentOverlayColorField);
                if (contentOverlayColorField != null) {
                    contentOverlayColor = contentOverlayColorField.get();
                }
            }
        }
        // 0xa0000 is hasReaction-true or noReaction-true, and those bits are set only in the
        // message block above. So the text is read and registered exactly when that block ran: for
        // example, a text change sets 0x1, the message block runs, the reaction is present,
        // 0x20000 is set, and the text is read here.
        if ((dirtyFlags & 0xa0000L) != 0) {
            if (cellVm != null) {
                textField = cellVm.text;
            }
            updateRegistration(0, textField);
            if (textField != null) {
                text = textField.get();
            }
        }
        // the text is shown as reaction text when the message has a reaction, as content text otherwise
        if ((dirtyFlags & 0x2089L) != 0) {
            // For example, with a reaction and text "hi", reactionText is "hi" and contentText is
            // null. Without a reaction it is the other way round.
            reactionText = hasReaction ? text : null;
            contentText = noReaction ? text : null;
        }
                    // The write phase uses the same masks as the read phase, so view properties
                    // whose sources did not change are left untouched.
                    if ((dirtyFlags & 0x200aL) != 0) {
                        this.mMessagePreview.setGravity(senderGravity);
                    }
                    if ((dirtyFlags & 0x2408L) != 0) {
                        // isCollapsed may be null when the view model or its field is null, and it
                        // is passed on unchanged.
                        this.mMessagePreview.setCollapsed(isCollapsed);
                    }
                    if ((dirtyFlags & 0x2008L) != 0) {
                        // Static setter that takes the view as its first argument, with the
                        // current collapsedToSource, which may be null.
                        MessagePreview.setCollapsedToSource(this.mMessagePreview, collapsedToSource);
                    }
                    if ((dirtyFlags & 0x2089L) != 0) {
                        // Both setters run together. One receives the text and the other null, so
                        // switching between reaction and no reaction clears the side that no
                        // longer applies.
                        this.mMessagePreview.setContentText(contentText);
                        this.mMessagePreview.setReactionText(reactionText);
                    }
                    if ((dirtyFlags & 0x2808L) != 0) {
                        // Both text views share lastActorGravity and so always line up on the same
                        // side.
                        this.mMessagePreview.setContentTextGravity(lastActorGravity);
                        this.mMessagePreview.setReactionTextGravity(lastActorGravity);
                    }
                    if ((dirtyFlags & 0x2208L) != 0) {
                        this.mMessagePreview.setSenderImageBitmap(senderImageBitmap);
                    }
                    if ((dirtyFlags & 0x2028L) != 0) {
                        this.mMessagePreview.setContentImageBitmap(contentImageBitmap);
                    }
                    if ((dirtyFlags & 0x2018L) != 0) {
                        this.mMessagePreview.setReactionImageBitmap(reactionImageBitmap);
                    }
                    if ((dirtyFlags & 0x2108L) != 0) {
                        this.mMessagePreview.setContentOverlayImageBitmap(contentOverlayBitmap);
                    }
                    if ((dirtyFlags & 0x2048L) != 0) {
                        this.mMessagePreview.setReactionOverlayImageBitmap(reactionOverlayBitmap);
                    }
                    if ((dirtyFlags & 0x3008L) != 0) {
                        this.mMessagePreview.setContentOverlayColor(contentOverlayColor);
                    }
                    if ((dirtyFlags & 0x200cL) != 0) {
                        this.mMessagePreview.setReactionOverlayColor(reactionOverlayColor);
                    }
    }

    /**
     * Uses the default binding component from DataBindingUtil.
     */
    public static CellMessageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static CellMessageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil, which can attach the view to root. The cast relies on
        // cell_message being bound by this class.
        return (CellMessageBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.cell_message, root, attachToRoot, bindingComponent);
    }
    public static CellMessageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static CellMessageBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind, so the same tag
        // check applies.
        return bind(inflater.inflate(R.layout.cell_message, null, false), bindingComponent);
    }
    public static CellMessageBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static CellMessageBinding bind(View view, DataBindingComponent bindingComponent) {
        // The tag must equal the layout marker. A view already bound by this class has had its tag
        // cleared in the constructor, so binding it again throws here, with the actual tag shown
        // in the message.
        if (!"layout/cell_message_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellMessageBinding(bindingComponent, view);
    }
}
