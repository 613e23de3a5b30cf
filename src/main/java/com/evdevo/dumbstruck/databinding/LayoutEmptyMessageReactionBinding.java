/*
 * Shows the username of a Message's recipient inside a centered empty-state layout. setElicitation
 * stores the message, marks bit 0x1 and requests a rebind; executeBindings then reads
 * getRecipient().getUsername() and writes the result into the text view. The Message is not
 * registered as an observable, so changes made inside it only show after setElicitation or
 * invalidateAll is called again.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

public class LayoutEmptyMessageReactionBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    private final view.NestedScrollingCenteredLayout centeredLayout;
    /**
     * Index 1; receives the username text.
     */
    private final android.widget.TextView usernameText;
    // variables
    private model.dumbstruck.Message mElicitation;

    public LayoutEmptyMessageReactionBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // There are 0 observable slots, which matches onFieldChange always returning false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.centeredLayout = (view.NestedScrollingCenteredLayout) bindings[0];
        this.centeredLayout.setTag(null);
        this.usernameText = (android.widget.TextView) bindings[1];
        this.usernameText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x2 is the full-refresh bit; the single mask 0x3 in executeBindings covers both
                // it and the message bit 0x1.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // Variable id 2 is the elicitation; any other id is refused with false.
            case 2 :
                setElicitation((model.dumbstruck.Message) variable);
                break;
            default :
                variableSet = false;
        }
        return variableSet;
    }

    public void setElicitation(model.dumbstruck.Message Elicitation) {
        // Stored without registration, so only replacing the message, not mutating it, triggers a
        // rebind.
        this.mElicitation = Elicitation;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }
    public model.dumbstruck.Message getElicitation() {
        return mElicitation;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        java.lang.String elicitationRecipientUsername = null;
        model.dumbstruck.User elicitationRecipient = null;

        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        model.dumbstruck.Message elicitation = mElicitation;
        // The read and the write below use the same mask 0x3, so they always happen together.
        if ((dirtyFlags & 0x3L) != 0) {


                // read elicitation.recipient
                if (elicitation != null) {
                    // The chain is null-checked: a null message or a recipient of null leaves the
                    // username null instead of throwing.
                    elicitationRecipient = elicitation.getRecipient();
                }


                // read elicitation.recipient.username
                if (elicitationRecipient != null) {
                    elicitationRecipientUsername = elicitationRecipient.getUsername();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // A null username makes the TextView show empty text.
            this.usernameText.setText(elicitationRecipientUsername);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Overloads without a component use the default DataBindingComponent; the ones without a
     * parent inflate the layout detached and go through bind.
     */
    public static LayoutEmptyMessageReactionBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutEmptyMessageReactionBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<LayoutEmptyMessageReactionBinding>inflate(inflater, com.evdevo.dumbstruck.R.layout.layout_empty_message_reaction, root, attachToRoot, bindingComponent);
    }
    public static LayoutEmptyMessageReactionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutEmptyMessageReactionBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.evdevo.dumbstruck.R.layout.layout_empty_message_reaction, null, false), bindingComponent);
    }
    public static LayoutEmptyMessageReactionBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutEmptyMessageReactionBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Throws a RuntimeException naming the actual tag when the view was not inflated from
        // layout_empty_message_reaction.
        if (!"layout/layout_empty_message_reaction_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutEmptyMessageReactionBinding(bindingComponent, view);
    }
}
