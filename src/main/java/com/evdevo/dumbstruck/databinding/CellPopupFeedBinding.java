/*
 * Connects a feed popup layout to a FeedViewModel. The views come from a layout (bind or inflate),
 * the constructor maps them into fields, and a full bind is scheduled. setCellVm stores the model
 * and watches it for changes. During executeBindings the binding also watches each of the model's
 * observable fields. A change in any of them sets one bit in the shared mDirtyFlags mask through
 * onFieldChange. executeBindings takes and clears that mask, then recomputes only the values whose
 * bits are set, and pushes texts, click listeners, selected and activated states and visibility
 * into the views.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.support.percent.PercentFrameLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import binding.adapter.view.Visible;

import com.evdevo.dumbstruck.R;

import list.DumbstruckList;

import model.dumbstruck.Elicitation;
import model.dumbstruck.Reaction;
import model.dumbstruck.User;

import view.AspectConstrainedFrameLayout;
import view.FeedPopupLayout;
import view.ImageView;

import viewmodel.cell.FeedViewModel;

/**
 * Holds the views of the popup layout and the dirty-bit state used to rebind them. Bits 0–14 of
 * mDirtyFlags match the local field ids used in updateRegistration and onFieldChange. Bit 15
 * (0x8000) means rebind everything.
 */
public class CellPopupFeedBinding extends ViewDataBinding {
    /**
     * No included sub-layouts, so mapBindings resolves every view from this layout alone.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 20–28 of the bindings array, for views that have an id but no binding
     * expression; slots 0–19 hold the views carrying binding tags.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.popupFrame, 20);
        sViewsWithIds.put(R.id.playerContainer, 21);
        sViewsWithIds.put(R.id.playerInfoOverlay, 22);
        sViewsWithIds.put(R.id.playerInfoTopHalfOverlay, 23);
        sViewsWithIds.put(R.id.elicitorInfoContainer, 24);
        sViewsWithIds.put(R.id.playerInfoBottomHalfOverlay, 25);
        sViewsWithIds.put(R.id.reactorInfoContainer, 26);
        sViewsWithIds.put(R.id.elicitationInfoContainer, 27);
        sViewsWithIds.put(R.id.popupButtonsContainer, 28);
    }
    // views
    public final ImageView closePopupButton;
    public final TextView elicitationInfoCaption;
    public final LinearLayout elicitationInfoContainer;
    public final TextView elicitationInfoLikeCountLabel;
    public final TextView elicitationInfoLikeCountText;
    public final TextView elicitationInfoReactionCountLabel;
    public final TextView elicitationInfoReactionCountText;
    public final LinearLayout elicitorInfoContainer;
    public final TextView elicitorInfoPostedText;
    public final TextView elicitorInfoUsernameText;
    public final ImageView gridButton;
    public final ImageView infoButton;
    public final ImageView likeButton;
    /**
     * The layout root, kept private; executeBindings drives its info and icon modes from
     * showPopupInfo and showPopupButtons.
     */
    private final FeedPopupLayout feedPopupLayout;
    /**
     * Unnamed views with no id, reachable only through this binding; their visibility follows
     * showPopupInfo.
     */
    private final View mboundView2;
    private final View mboundView5;
    private final View mboundView6;
    public final ImageView moreButton;
    public final AspectConstrainedFrameLayout playerContainer;
    public final PercentFrameLayout playerInfoBottomHalfOverlay;
    public final LinearLayout playerInfoOverlay;
    public final PercentFrameLayout playerInfoTopHalfOverlay;
    public final LinearLayout popupButtonsContainer;
    public final FrameLayout popupFrame;
    public final ImageView reactButton;
    public final LinearLayout reactorInfoContainer;
    public final TextView reactorInfoReactedText;
    public final TextView reactorInfoUsernameText;
    public final ImageView shareButton;
    // variables
    private FeedViewModel mCellVm;

    /**
     * Use bind or inflate rather than calling this directly, so the root tag is checked first.
     */
    public CellPopupFeedBinding(DataBindingComponent bindingComponent, View root) {
        // 15 is the number of observable slots, ids 0 to 14, that onFieldChange dispatches on.
        super(bindingComponent, root, 15);

        // Fills an array of 29 views, indexed as the casts below expect: slot 0 is the root
        // FeedPopupLayout, slots 1–19 are tagged views, and slots 20–28 come from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds);
        this.closePopupButton = (ImageView) bindings[1];
        // Clears the binding tag once the view is found; views taken only by id (such as slot 27
        // next) carry no such tag and are left alone.
        this.closePopupButton.setTag(null);
        this.elicitationInfoCaption = (TextView) bindings[9];
        this.elicitationInfoCaption.setTag(null);
        this.elicitationInfoContainer = (LinearLayout) bindings[27];
        this.elicitationInfoLikeCountLabel = (TextView) bindings[11];
        this.elicitationInfoLikeCountLabel.setTag(null);
        this.elicitationInfoLikeCountText = (TextView) bindings[10];
        this.elicitationInfoLikeCountText.setTag(null);
        this.elicitationInfoReactionCountLabel = (TextView) bindings[13];
        this.elicitationInfoReactionCountLabel.setTag(null);
        this.elicitationInfoReactionCountText = (TextView) bindings[12];
        this.elicitationInfoReactionCountText.setTag(null);
        this.elicitorInfoContainer = (LinearLayout) bindings[24];
        this.elicitorInfoPostedText = (TextView) bindings[4];
        this.elicitorInfoPostedText.setTag(null);
        this.elicitorInfoUsernameText = (TextView) bindings[3];
        this.elicitorInfoUsernameText.setTag(null);
        this.gridButton = (ImageView) bindings[19];
        this.gridButton.setTag(null);
        this.infoButton = (ImageView) bindings[18];
        this.infoButton.setTag(null);
        this.likeButton = (ImageView) bindings[14];
        this.likeButton.setTag(null);
        this.feedPopupLayout = (FeedPopupLayout) bindings[0];
        this.feedPopupLayout.setTag(null);
        this.mboundView2 = (View) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView5 = (View) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (View) bindings[6];
        this.mboundView6.setTag(null);
        this.moreButton = (ImageView) bindings[17];
        this.moreButton.setTag(null);
        this.playerContainer = (AspectConstrainedFrameLayout) bindings[21];
        this.playerInfoBottomHalfOverlay = (PercentFrameLayout) bindings[25];
        this.playerInfoOverlay = (LinearLayout) bindings[22];
        this.playerInfoTopHalfOverlay = (PercentFrameLayout) bindings[23];
        this.popupButtonsContainer = (LinearLayout) bindings[28];
        this.popupFrame = (FrameLayout) bindings[20];
        this.reactButton = (ImageView) bindings[15];
        this.reactButton.setTag(null);
        this.reactorInfoContainer = (LinearLayout) bindings[26];
        this.reactorInfoReactedText = (TextView) bindings[8];
        this.reactorInfoReactedText.setTag(null);
        this.reactorInfoUsernameText = (TextView) bindings[7];
        this.reactorInfoUsernameText.setTag(null);
        this.shareButton = (ImageView) bindings[16];
        this.shareButton.setTag(null);
        // Marks the root so that DataBindingUtil can later find this binding from the view.
        setRootTag(root);
        // Sets the all-bits flag, so the first executeBindings fills every view even before a view
        // model is set; with a null model the texts and listeners become null and the states
        // false.
        invalidateAll();
    }

    /**
     * Replaces the mask with bit 15 alone rather than OR-ing into it, because that bit already
     * selects every branch of executeBindings (each mask tested there includes 0x8000).
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 32768L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit is still set. The -1 field initializer is overwritten by
     * invalidateAll in the constructor, so a new instance reports only the 0x8000 bit.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generic setter used by the binding framework. Variable id 1 is the only one this layout
     * declares; any other id returns false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch(variableId) {
            case 1 :
                // A value that is not a FeedViewModel throws ClassCastException here.
                setCellVm((FeedViewModel) variable);
                break;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    /**
     * Order matters: the registration on slot 1 moves the observer from the old model to the new
     * one. Then the field is stored and bit 0x2 is set before the rebind is requested, so
     * executeBindings sees both.
     */
    public void setCellVm(FeedViewModel CellVm) {
        updateRegistration(1, CellVm);
        this.mCellVm = CellVm;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }
    public FeedViewModel getCellVm() {
        return mCellVm;
    }

    /**
     * Called when an observable registered under localFieldId reports a change. Each case casts to
     * the type registered in that slot by executeBindings or setCellVm. An id outside 0–14 is
     * ignored and returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeUserReacted((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeCellVm((FeedViewModel) object, fieldId);
            case 2 :
                return onChangeShowPopupInfo((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeReactionAge((ObservableField<String>) object, fieldId);
            case 4 :
                return onChangeNumElicitationLikes((ObservableInt) object, fieldId);
            case 5 :
                return onChangeIsSupplementalMenuOpened((ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeGridSelected((ObservableBoolean) object, fieldId);
            case 7 :
                return onChangeReactions((DumbstruckList<Reaction>) object, fieldId);
            case 8 :
                return onChangeElicitation((ObservableField<Elicitation>) object, fieldId);
            case 9 :
                return onChangeElicitationAge((ObservableField<String>) object, fieldId);
            case 10 :
                return onChangeUserLikesReaction((ObservableBoolean) object, fieldId);
            case 11 :
                return onChangeNumReactionLikes((ObservableInt) object, fieldId);
            case 12 :
                return onChangeShowPopupButtons((ObservableBoolean) object, fieldId);
            case 13 :
                return onChangeIsShareMenuOpened((ObservableBoolean) object, fieldId);
            case 14 :
                return onChangeCurrentReaction((ObservableField<Reaction>) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler reacts only to fieldId 0, the id an observable reports for a change of its
     * whole value. It sets the bit 1 << localFieldId (here 0x1) and returns true. Any other
     * property id returns false without marking anything.
     */
    private boolean onChangeUserReacted(ObservableBoolean UserReacted, int fieldId) {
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
    /**
     * Because only fieldId 0 counts, a notifyPropertyChanged for one named property of the view
     * model does not trigger a rebind; notifyChange of the whole model sets 0x2, which every
     * branch below also tests.
     */
    private boolean onChangeCellVm(FeedViewModel CellVm, int fieldId) {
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
    private boolean onChangeShowPopupInfo(ObservableBoolean ShowPopupInfo, int fieldId) {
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
    private boolean onChangeReactionAge(ObservableField<String> ReactionAge, int fieldId) {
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
    private boolean onChangeNumElicitationLikes(ObservableInt NumElicitationLikes, int fieldId) {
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
    private boolean onChangeIsSupplementalMenuOpened(ObservableBoolean IsSupplementalMenuOpened, int fieldId) {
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
    private boolean onChangeGridSelected(ObservableBoolean GridSelected, int fieldId) {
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
    /**
     * Bit 0x80 is tested only together with the elicitation bits (mask 0x8182), so a change to the
     * reactions list recomputes just the reaction count texts.
     */
    private boolean onChangeReactions(DumbstruckList<Reaction> Reactions, int fieldId) {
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
    private boolean onChangeElicitation(ObservableField<Elicitation> ElicitationField, int fieldId) {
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
    private boolean onChangeElicitationAge(ObservableField<String> ElicitationAge, int fieldId) {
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
    private boolean onChangeUserLikesReaction(ObservableBoolean UserLikesReaction, int fieldId) {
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
    private boolean onChangeNumReactionLikes(ObservableInt NumReactionLikes, int fieldId) {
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
    private boolean onChangeShowPopupButtons(ObservableBoolean ShowPopupButtons, int fieldId) {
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
    private boolean onChangeIsShareMenuOpened(ObservableBoolean IsShareMenuOpened, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2000L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeCurrentReaction(ObservableField<Reaction> CurrentReaction, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4000L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the framework's rebind pass. All values are computed first into locals, and the
     * views are updated afterwards. A value is applied only if its mask still matches, so
     * unchanged views are not touched.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is read and cleared atomically, so a change arriving during this pass sets a
        // fresh bit and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int cellVmElicitationReactionsSize = 0;
        Reaction cellVmCurrentReactionGet = null;
        boolean cellVmUserLikesReactionGet = false;
        ObservableBoolean cellVmUserReacted = null;
        boolean cellVmIsSupplementalMenuOpenedGet = false;
        String cellVmElicitationAgeGet = null;
        boolean cellVmUserReactedGet = false;
        int cellVmNumReactionLikesGet = 0;
        boolean cellVmIsShareMenuOpenedGet = false;
        User cellVmElicitationElicitor = null;
        String cellVmReactionAgeText = null;
        String cellVmElicitationElicitorUsername = null;
        boolean cellVmShowPopupInfoGet = false;
        Elicitation cellVmElicitationGet = null;
        int cellVmNumElicitationLikesGet = 0;
        String cellVmReactedAgeString = null;
        String cellVmReactionAgeGet = null;
        String cellVmLikesProperPlural = null;
        // Read once, so that a setCellVm on another thread mid-pass cannot mix two models in one
        // bind.
        FeedViewModel cellVm = mCellVm;
        ObservableBoolean cellVmShowPopupInfo = null;
        String cellVmReactionsSizeNumberFormat = null;
        String cellVmLikesOfTotalFormat = null;
        View.OnClickListener cellVmOnClickClosePopup = null;
        View.OnClickListener cellVmOnClickShareButton = null;
        boolean cellVmGridSelectedGet = false;
        ObservableField<String> cellVmReactionAge = null;
        View.OnClickListener cellVmOnClickGrid = null;
        ObservableInt cellVmNumElicitationLikes = null;
        ObservableBoolean cellVmIsSupplementalMenuOpened = null;
        ObservableBoolean cellVmGridSelected = null;
        DumbstruckList<Reaction> cellVmElicitationReactions = null;
        View.OnClickListener cellVmOnClickInfo = null;
        View.OnClickListener cellVmOnClickLikeButton = null;
        ObservableField<Elicitation> cellVmElicitation = null;
        String cellVmCurrentReactionGetReactorUsername = null;
        boolean cellVmReactionAgeGetNotNull = false;
        User cellVmCurrentReactionGetReactor = null;
        String cellVmReactionsProperPlural = null;
        boolean cellVmShowPopupButtonsGet = false;
        ObservableField<String> cellVmElicitationAge = null;
        String cellVmElicitationSupplement = null;
        ObservableBoolean cellVmUserLikesReaction = null;
        ObservableInt cellVmNumReactionLikes = null;
        ObservableBoolean cellVmShowPopupButtons = null;
        ObservableBoolean cellVmIsShareMenuOpened = null;
        View.OnClickListener cellVmOnClickReactButton = null;
        ObservableField<Reaction> cellVmCurrentReaction = null;
        View.OnClickListener cellVmOnClickMoreButton = null;
        String cellVmPostedAgeString = null;

        // 0xffff covers bits 0–15, meaning any field change or a full invalidate. Bits 16 and 17
        // never come from mDirtyFlags; they are only added to the local copy below.
        if ((dirtyFlags & 0xffffL) != 0) {
            // Re-registers the model itself on slot 1; with a null model this drops the previous
            // registration.
            updateRegistration(1, cellVm);
            // Each mask is 0x8000 plus 0x2 (model) plus the field's own bit, here 0x1 for
            // userReacted. Replacing the model therefore re-reads every field.
            if ((dirtyFlags & 0x8003L) != 0) {
                if (cellVm != null) {
                    cellVmUserReacted = cellVm.userReacted;
                }
                // Registering the current field object (or null) moves the observer when the model
                // swaps in a different ObservableBoolean instance.
                updateRegistration(0, cellVmUserReacted);
                if (cellVmUserReacted != null) {
                    cellVmUserReactedGet = cellVmUserReacted.get();
                }
            }
            if ((dirtyFlags & 0x8006L) != 0) {
                if (cellVm != null) {
                    cellVmShowPopupInfo = cellVm.showPopupInfo;
                }
                updateRegistration(2, cellVmShowPopupInfo);
                if (cellVmShowPopupInfo != null) {
                    cellVmShowPopupInfoGet = cellVmShowPopupInfo.get();
                }
            }
            // Listeners are plain fields, not observables. They are refreshed only when the model
            // itself changes or on full invalidate; with a null model they stay null and clear the
            // buttons' listeners.
            if ((dirtyFlags & 0x8002L) != 0 && cellVm != null) {
                cellVmOnClickClosePopup = cellVm.onClickClosePopup;
                cellVmOnClickShareButton = cellVm.onClickShareButton;
                cellVmOnClickGrid = cellVm.onClickGrid;
                cellVmOnClickInfo = cellVm.onClickInfo;
                cellVmOnClickLikeButton = cellVm.onClickLikeButton;
                cellVmOnClickReactButton = cellVm.onClickReactButton;
                cellVmOnClickMoreButton = cellVm.onClickMoreButton;
            }
            // 0x800a is full, model and reactionAge (0x8). A null age leaves the reacted text
            // empty, not formatted.
            if ((dirtyFlags & 0x800aL) != 0) {
                if (cellVm != null) {
                    cellVmReactionAge = cellVm.reactionAge;
                }
                updateRegistration(3, cellVmReactionAge);
                if (cellVmReactionAge != null) {
                    cellVmReactionAgeGet = cellVmReactionAge.get();
                }
                if (cellVmReactionAgeGet != null) {
                    cellVmReactionAgeGetNotNull = true;
                } else {
                    cellVmReactionAgeGetNotNull = false;
                }
                if ((dirtyFlags & 0x800aL) != 0) {
                    // bits 16 and 17 select which branch of the reaction age text is needed
                    if (cellVmReactionAgeGetNotNull) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
            }
            // 0x8812 is full, model, numElicitationLikes (0x10) and numReactionLikes (0x800). Both
            // values are read whenever either one changes, because the combined text needs both.
            if ((dirtyFlags & 0x8812L) != 0) {
                if (cellVm != null) {
                    cellVmNumElicitationLikes = cellVm.numElicitationLikes;
                    cellVmNumReactionLikes = cellVm.numReactionLikes;
                }
                updateRegistration(4, cellVmNumElicitationLikes);
                updateRegistration(11, cellVmNumReactionLikes);
                if (cellVmNumElicitationLikes != null) {
                    cellVmNumElicitationLikesGet = cellVmNumElicitationLikes.get();
                }
                if (cellVmNumReactionLikes != null) {
                    cellVmNumReactionLikesGet = cellVmNumReactionLikes.get();
                }
                // The plural label depends only on the elicitation like count. If only
                // numReactionLikes changed (0x800), this test fails and the label keeps its old
                // text, since the apply step uses the same 0x8012 mask.
                if ((dirtyFlags & 0x8012L) != 0) {
                    cellVmLikesProperPlural = getRoot().getResources()
                            .getQuantityString(R.plurals.likesProper, cellVmNumElicitationLikesGet);
                }
                // Arguments go in the order reaction likes, then elicitation likes; for example, 3
                // and 10 are passed as (3, 10). A null model passes (0, 0).
                cellVmLikesOfTotalFormat = getRoot().getResources()
                        .getString(R.string.of_total_number_format, Integer.valueOf(cellVmNumReactionLikesGet),
                        Integer.valueOf(cellVmNumElicitationLikesGet));
            }
            if ((dirtyFlags & 0x8022L) != 0) {
                if (cellVm != null) {
                    cellVmIsSupplementalMenuOpened = cellVm.isSupplementalMenuOpened;
                }
                updateRegistration(5, cellVmIsSupplementalMenuOpened);
                if (cellVmIsSupplementalMenuOpened != null) {
                    cellVmIsSupplementalMenuOpenedGet = cellVmIsSupplementalMenuOpened.get();
                }
            }
            if ((dirtyFlags & 0x8042L) != 0) {
                if (cellVm != null) {
                    cellVmGridSelected = cellVm.gridSelected;
                }
                updateRegistration(6, cellVmGridSelected);
                if (cellVmGridSelected != null) {
                    cellVmGridSelectedGet = cellVmGridSelected.get();
                }
            }
            // Entered for a model change, a new elicitation (0x100) or a change to its reactions
            // list (0x80).
            if ((dirtyFlags & 0x8182L) != 0) {
                if (cellVm != null) {
                    cellVmElicitation = cellVm.elicitation;
                }
                updateRegistration(8, cellVmElicitation);
                if (cellVmElicitation != null) {
                    cellVmElicitationGet = cellVmElicitation.get();
                }
                // Elicitor name and supplement depend on the elicitation only, not on its reaction
                // list. A null elicitation or elicitor leaves them null, and that null is set as
                // the text.
                if ((dirtyFlags & 0x8102L) != 0) {
                    if (cellVmElicitationGet != null) {
                        cellVmElicitationElicitor = cellVmElicitationGet.getElicitor();
                        cellVmElicitationSupplement = cellVmElicitationGet.getSupplement();
                    }
                    if (cellVmElicitationElicitor != null) {
                        cellVmElicitationElicitorUsername = cellVmElicitationElicitor.getUsername();
                    }
                }
                if (cellVmElicitationGet != null) {
                    cellVmElicitationReactions = cellVmElicitationGet.getReactions();
                }
                // The list is watched on slot 7, so adding or removing reactions later sets 0x80
                // without a new elicitation.
                updateRegistration(7, cellVmElicitationReactions);
                if (cellVmElicitationReactions != null) {
                    cellVmElicitationReactionsSize = cellVmElicitationReactions.size();
                }
                // A null list counts as 0, so the texts become the formatted 0 and the quantity
                // string for 0.
                cellVmReactionsSizeNumberFormat = getRoot().getResources()
                        .getString(R.string.number_format, Integer.valueOf(cellVmElicitationReactionsSize));
                cellVmReactionsProperPlural = getRoot().getResources()
                        .getQuantityString(R.plurals.reactionsProper, cellVmElicitationReactionsSize);
            }
            if ((dirtyFlags & 0x8202L) != 0) {
                if (cellVm != null) {
                    cellVmElicitationAge = cellVm.elicitationAge;
                }
                updateRegistration(9, cellVmElicitationAge);
                if (cellVmElicitationAge != null) {
                    cellVmElicitationAgeGet = cellVmElicitationAge.get();
                }
                // Always formats, even when the age is null; the null is passed as the format
                // argument rather than clearing the text.
                cellVmPostedAgeString = getRoot().getResources().getString(R.string.posted_age, cellVmElicitationAgeGet);
            }
            if ((dirtyFlags & 0x8402L) != 0) {
                if (cellVm != null) {
                    cellVmUserLikesReaction = cellVm.userLikesReaction;
                }
                updateRegistration(10, cellVmUserLikesReaction);
                if (cellVmUserLikesReaction != null) {
                    cellVmUserLikesReactionGet = cellVmUserLikesReaction.get();
                }
            }
            // Slots 12 and 13 use bits 0x1000 and 0x2000, so their masks are 0x9002 and 0xa002.
            if ((dirtyFlags & 0x9002L) != 0) {
                if (cellVm != null) {
                    cellVmShowPopupButtons = cellVm.showPopupButtons;
                }
                updateRegistration(12, cellVmShowPopupButtons);
                if (cellVmShowPopupButtons != null) {
                    cellVmShowPopupButtonsGet = cellVmShowPopupButtons.get();
                }
            }
            if ((dirtyFlags & 0xa002L) != 0) {
                if (cellVm != null) {
                    cellVmIsShareMenuOpened = cellVm.isShareMenuOpened;
                }
                updateRegistration(13, cellVmIsShareMenuOpened);
                if (cellVmIsShareMenuOpened != null) {
                    cellVmIsShareMenuOpenedGet = cellVmIsShareMenuOpened.get();
                }
            }
            // 0xc002 is full, model and currentReaction (0x4000). A missing reaction or reactor
            // leaves the username null.
            if ((dirtyFlags & 0xc002L) != 0) {
                if (cellVm != null) {
                    cellVmCurrentReaction = cellVm.currentReaction;
                }
                updateRegistration(14, cellVmCurrentReaction);
                if (cellVmCurrentReaction != null) {
                    cellVmCurrentReactionGet = cellVmCurrentReaction.get();
                }
                if (cellVmCurrentReactionGet != null) {
                    cellVmCurrentReactionGetReactor = cellVmCurrentReactionGet.getReactor();
                }
                if (cellVmCurrentReactionGetReactor != null) {
                    cellVmCurrentReactionGetReactorUsername = cellVmCurrentReactionGetReactor.getUsername();
                }
            }
        }
        // Bit 17 is set above only when reactionAge held a non-null value, so the reacted_age
        // string is never formatted with a null age.
        if ((dirtyFlags & 0x20000L) != 0) {
            cellVmReactedAgeString = getRoot().getResources().getString(R.string.reacted_age, cellVmReactionAgeGet);
        }
        // Chooses between the formatted string and null. For example, age "5m" gives reacted_age
        // formatted with "5m", and no age gives null, which clears reactorInfoReactedText.
        if ((dirtyFlags & 0x800aL) != 0) {
            if (cellVmReactionAgeGetNotNull) {
                cellVmReactionAgeText = cellVmReactedAgeString;
            } else {
                cellVmReactionAgeText = null;
            }
        }
        // Apply phase: each block uses the same mask as the step that computed its value, so a
        // view changes only when its source did.
        if ((dirtyFlags & 0x8002L) != 0) {
            this.closePopupButton.setOnClickListener(cellVmOnClickClosePopup);
            this.gridButton.setOnClickListener(cellVmOnClickGrid);
            this.infoButton.setOnClickListener(cellVmOnClickInfo);
            this.likeButton.setOnClickListener(cellVmOnClickLikeButton);
            this.moreButton.setOnClickListener(cellVmOnClickMoreButton);
            this.reactButton.setOnClickListener(cellVmOnClickReactButton);
            this.shareButton.setOnClickListener(cellVmOnClickShareButton);
        }
        if ((dirtyFlags & 0x8102L) != 0) {
            this.elicitationInfoCaption.setText(cellVmElicitationSupplement);
            this.elicitorInfoUsernameText.setText(cellVmElicitationElicitorUsername);
        }
        if ((dirtyFlags & 0x8012L) != 0) {
            this.elicitationInfoLikeCountLabel.setText(cellVmLikesProperPlural);
        }
        if ((dirtyFlags & 0x8812L) != 0) {
            this.elicitationInfoLikeCountText.setText(cellVmLikesOfTotalFormat);
        }
        if ((dirtyFlags & 0x8182L) != 0) {
            this.elicitationInfoReactionCountLabel.setText(cellVmReactionsProperPlural);
            this.elicitationInfoReactionCountText.setText(cellVmReactionsSizeNumberFormat);
        }
        if ((dirtyFlags & 0x8202L) != 0) {
            this.elicitorInfoPostedText.setText(cellVmPostedAgeString);
        }
        if ((dirtyFlags & 0x8042L) != 0) {
            this.gridButton.setSelected(cellVmGridSelectedGet);
        }
        // One flag drives five views: the info button's selected state, the root layout's info
        // mode, and the visibility of the three unnamed views.
        if ((dirtyFlags & 0x8006L) != 0) {
            this.infoButton.setSelected(cellVmShowPopupInfoGet);
            this.feedPopupLayout.setShowInfo(cellVmShowPopupInfoGet);
            Visible.setVisible(this.mboundView2, cellVmShowPopupInfoGet);
            Visible.setVisible(this.mboundView5, cellVmShowPopupInfoGet);
            Visible.setVisible(this.mboundView6, cellVmShowPopupInfoGet);
        }
        // setActivated exists only from API level 11, so on older builds the like state is not
        // shown.
        if ((dirtyFlags & 0x8402L) != 0 && getBuildSdkInt() >= 11) {
            this.likeButton.setActivated(cellVmUserLikesReactionGet);
        }
        if ((dirtyFlags & 0x9002L) != 0) {
            this.feedPopupLayout.setShowIcons(cellVmShowPopupButtonsGet);
        }
        if ((dirtyFlags & 0x8022L) != 0 && getBuildSdkInt() >= 11) {
            this.moreButton.setActivated(cellVmIsSupplementalMenuOpenedGet);
        }
        // The react button is activated while the user has reacted; like the other activated
        // states, this is skipped below API 11.
        if ((dirtyFlags & 0x8003L) != 0 && getBuildSdkInt() >= 11) {
            this.reactButton.setActivated(cellVmUserReactedGet);
        }
        if ((dirtyFlags & 0x800aL) != 0) {
            this.reactorInfoReactedText.setText(cellVmReactionAgeText);
        }
        if ((dirtyFlags & 0xc002L) != 0) {
            this.reactorInfoUsernameText.setText(cellVmCurrentReactionGetReactorUsername);
        }
        if ((dirtyFlags & 0xa002L) != 0 && getBuildSdkInt() >= 11) {
            this.shareButton.setActivated(cellVmIsShareMenuOpenedGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L;

    /**
     * Inflates the layout with the default binding component. The parent is used for layout params
     * and is attached to only when attachToRoot is true.
     */
    public static CellPopupFeedBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * DataBindingUtil creates the binding for this layout id; the cast holds only if
     * R.layout.cell_popup_feed maps to this class.
     */
    public static CellPopupFeedBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        return (CellPopupFeedBinding) DataBindingUtil.inflate(inflater, R.layout.cell_popup_feed, root, attachToRoot,
                bindingComponent);
    }

    /**
     * Inflates with no parent, so layout params from a parent are not applied and the root is not
     * attached.
     */
    public static CellPopupFeedBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates detached and then goes through bind, so the root tag check still runs.
     */
    public static CellPopupFeedBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.cell_popup_feed, null, false), bindingComponent);
    }

    /**
     * Wraps an already inflated root view using the default binding component.
     */
    public static CellPopupFeedBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Throws RuntimeException if the view is not the root of this layout; a view without a tag
     * also fails, because the check compares the expected string against getTag().
     */
    public static CellPopupFeedBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/cell_popup_feed_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellPopupFeedBinding(bindingComponent, view);
    }
}
