/*
 * Gives typed access to the views of the dumbstruck_player layout. The layout has two root
 * FrameLayouts, a top half and a bottom half, holding content and reaction players, thumbnails,
 * loading indicators, a reveal overlay and reaction tables. No variables are declared and nothing
 * is observed, so setVariable and onFieldChange always return false and executeBindings only
 * clears the dirty flags. Instances come from the inflate methods, which hand the layout to
 * DataBindingUtil.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import com.evdevo.dumbstruck.R;

public class DumbstruckPlayerBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view resource id in the layout to its slot in the bindings array; slots 0 and 1
     * are taken by the two roots, so numbering starts at 2.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.contentPlayer, 2);
        sViewsWithIds.put(R.id.contentThumb, 3);
        sViewsWithIds.put(R.id.contentImage, 4);
        sViewsWithIds.put(R.id.contentAnnotation, 5);
        sViewsWithIds.put(R.id.contentLoading, 6);
        sViewsWithIds.put(R.id.revealOverlay, 7);
        sViewsWithIds.put(R.id.reactionThumbLoadingProgress, 8);
        sViewsWithIds.put(R.id.reactionThumb, 9);
        sViewsWithIds.put(R.id.reactionPlayer, 10);
        sViewsWithIds.put(R.id.reactionPlaceholderTable, 11);
        sViewsWithIds.put(R.id.reactionGrid, 12);
        sViewsWithIds.put(R.id.noReactionsContainer, 13);
    }
    // views
    public final view.RecyclingImageView contentAnnotation;
    public final view.RecyclingImageView contentImage;
    public final android.widget.ProgressBar contentLoading;
    public final view.VideoPlayerView contentPlayer;
    public final view.RecyclingImageView contentThumb;
    public final android.widget.FrameLayout noReactionsContainer;
    public final android.widget.FrameLayout playerBottomHalf;
    public final android.widget.FrameLayout playerTopHalf;
    public final table.ReactionGridTable reactionGrid;
    public final table.ReactionVideoPlaceholderTable reactionPlaceholderTable;
    public final view.VideoPlayerView reactionPlayer;
    public final view.RecyclingImageView reactionThumb;
    public final android.widget.ProgressBar reactionThumbLoadingProgress;
    public final view.ReactRevealOverlay revealOverlay;

    public DumbstruckPlayerBinding(android.databinding.DataBindingComponent bindingComponent, View[] roots) {
        // roots[0] is the root handed to the base class; the 0 means there are no observable
        // slots.
        super(bindingComponent, roots[0], 0);
        // 14 slots: the two roots plus the 12 ids listed in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, roots, 14, sIncludes, sViewsWithIds);
        this.contentAnnotation = (view.RecyclingImageView) bindings[5];
        this.contentImage = (view.RecyclingImageView) bindings[4];
        this.contentLoading = (android.widget.ProgressBar) bindings[6];
        this.contentPlayer = (view.VideoPlayerView) bindings[2];
        this.contentThumb = (view.RecyclingImageView) bindings[3];
        this.noReactionsContainer = (android.widget.FrameLayout) bindings[13];
        // The two halves are found through their tags rather than through sViewsWithIds, so those
        // tags are cleared once found.
        this.playerBottomHalf = (android.widget.FrameLayout) bindings[1];
        this.playerBottomHalf.setTag(null);
        this.playerTopHalf = (android.widget.FrameLayout) bindings[0];
        this.playerTopHalf.setTag(null);
        this.reactionGrid = (table.ReactionGridTable) bindings[12];
        this.reactionPlaceholderTable = (table.ReactionVideoPlaceholderTable) bindings[11];
        this.reactionPlayer = (view.VideoPlayerView) bindings[10];
        this.reactionThumb = (view.RecyclingImageView) bindings[9];
        this.reactionThumbLoadingProgress = (android.widget.ProgressBar) bindings[8];
        this.revealOverlay = (view.ReactRevealOverlay) bindings[7];
        // Takes the whole array so every root, not only roots[0], is tagged.
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // With no bound expressions, the single bit 0x1 only records that a pass is
                // pending, for hasPendingBindings.
                mDirtyFlags = 0x1L;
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
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There is nothing to apply; the pass only consumes the pending bit so that
        // hasPendingBindings becomes false.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Both overloads inflate through DataBindingUtil using the dumbstruck_player layout; the
     * three-argument form supplies the default component.
     */
    public static DumbstruckPlayerBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static DumbstruckPlayerBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<DumbstruckPlayerBinding>inflate(inflater, R.layout.dumbstruck_player, root, attachToRoot, bindingComponent);
    }
}
