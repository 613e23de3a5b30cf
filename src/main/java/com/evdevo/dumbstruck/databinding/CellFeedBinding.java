/*
 * Binds the feed cell layout to a FeedViewModel. It finds the layout's views once, listens to
 * nineteen observable slots on the view model and its fields, and copies their values into text
 * views, image buttons and the DumbstruckPlayer. Setting the view model or changing an observed
 * value only ORs a bit into mDirtyFlags and asks for a rebind; executeBindings does the real work
 * later. That method snapshots and clears the flags, re-reads only the values whose bits are set,
 * and writes only the views those values feed. Bits 0 to 18 are one per observable slot, bit 19
 * (0x80000) means rebind everything, and construction sets it so the first pass fills every view.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.support.percent.PercentFrameLayout;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import binding.PropertyToBooleanField;
import binding.PropertyToIntField;
import binding.adapter.textview.Text;

import com.evdevo.dumbstruck.R;

import event.EventTarget;

import list.DumbstruckList;

import model.dumbstruck.Elicitation;
import model.dumbstruck.Reaction;
import model.dumbstruck.User;
import model.reaction.RevealOverlay;

import view.DumbstruckPlayer;
import view.ImageView;
import view.table.cell.LinearTableCell;

import viewmodel.cell.FeedViewModel;

public class CellFeedBinding extends ViewDataBinding {
    /**
     * The layout has no included sub-layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives views that carry an id but no binding expression a slot in the bindings array. Slots
     * 21 to 25 follow slots 0 to 20, which hold the views that receive bound values, so
     * mapBindings needs 26 slots in all.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.headerLayout, 21);
        sViewsWithIds.put(R.id.elicitorHeaderLayout, 22);
        sViewsWithIds.put(R.id.playerCardContainer, 23);
        sViewsWithIds.put(R.id.playerCard, 24);
        sViewsWithIds.put(R.id.viewSwitchCacheImageView, 25);
    }

    /**
     * Views written by executeBindings; each one's slot in the bindings array is fixed by the
     * constructor's casts.
     */
    public final TextView captionText;
    public final DumbstruckPlayer dumbstruckPlayer;
    public final TextView elicitationAge;
    public final LinearLayout elicitorHeaderLayout;
    public final ImageView elicitorImage;
    public final TextView elicitorName;
    public final ImageView fullScreenButton;
    public final ImageView gridButton;
    public final LinearLayout headerLayout;
    public final ImageView likeButton;
    public final TextView likeCountText;
    /**
     * The root cell view, kept private and only cleared of its tag. The other private views
     * receive bound text: mboundView1 the special-category label, mboundView14 the
     * elicitation-likes plural and mboundView16 the reactions plural.
     */
    private final LinearTableCell mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView14;
    private final TextView mboundView16;
    public final ImageView moreButton;
    public final PercentFrameLayout playerCard;
    public final FrameLayout playerCardContainer;
    public final ImageView reactButton;
    public final TextView reactionAge;
    public final TextView reactionCountText;
    public final LinearLayout reactorHeaderLayout;
    public final ImageView reactorImage;
    public final TextView reactorName;
    public final ImageView shareButton;
    /**
     * A platform ImageView, unlike the image fields of type view.ImageView, which receive
     * setCachePath calls. Like the other four views reached through sViewsWithIds, nothing in
     * executeBindings writes to it.
     */
    public final android.widget.ImageView viewSwitchCacheImageView;
    /**
     * The bound view model may be null. In that case every value read from it in executeBindings
     * stays at its null, false or 0 default, and that default is what the views receive.
     */
    private FeedViewModel mCellVm;
    /**
     * Pending-change bits, read and written only while holding this object's monitor. The field
     * starts with every bit set, but the constructor's call to invalidateAll narrows it to 0x80000
     * at once.
     */
    private long mDirtyFlags = -1;

    public CellFeedBinding(DataBindingComponent bindingComponent, View root) {
        // 19 is the number of observable slots, local field ids 0 to 18, which updateRegistration
        // and onFieldChange address by number.
        super(bindingComponent, root, 19);
        // Collects the 26 views into an array indexed by slot. Each cast below depends on the
        // layout putting a view of that type at that slot, or it throws ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds);
        this.captionText = (TextView) bindings[12];
        // Bound views have their tags cleared once they are mapped. The views reached through
        // sViewsWithIds, such as elicitorHeaderLayout and playerCard, are never re-tagged here.
        this.captionText.setTag(null);
        this.dumbstruckPlayer = (DumbstruckPlayer) bindings[9];
        this.dumbstruckPlayer.setTag(null);
        this.elicitationAge = (TextView) bindings[4];
        this.elicitationAge.setTag(null);
        this.elicitorHeaderLayout = (LinearLayout) bindings[22];
        this.elicitorImage = (ImageView) bindings[2];
        this.elicitorImage.setTag(null);
        this.elicitorName = (TextView) bindings[3];
        this.elicitorName.setTag(null);
        this.fullScreenButton = (ImageView) bindings[10];
        this.fullScreenButton.setTag(null);
        this.gridButton = (ImageView) bindings[11];
        this.gridButton.setTag(null);
        this.headerLayout = (LinearLayout) bindings[21];
        this.likeButton = (ImageView) bindings[17];
        this.likeButton.setTag(null);
        this.likeCountText = (TextView) bindings[13];
        this.likeCountText.setTag(null);
        this.mboundView0 = (LinearTableCell) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView14 = (TextView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView16 = (TextView) bindings[16];
        this.mboundView16.setTag(null);
        this.moreButton = (ImageView) bindings[20];
        this.moreButton.setTag(null);
        this.playerCard = (PercentFrameLayout) bindings[24];
        this.playerCardContainer = (FrameLayout) bindings[23];
        this.reactButton = (ImageView) bindings[18];
        this.reactButton.setTag(null);
        this.reactionAge = (TextView) bindings[7];
        this.reactionAge.setTag(null);
        this.reactionCountText = (TextView) bindings[15];
        this.reactionCountText.setTag(null);
        this.reactorHeaderLayout = (LinearLayout) bindings[5];
        this.reactorHeaderLayout.setTag(null);
        this.reactorImage = (ImageView) bindings[8];
        this.reactorImage.setTag(null);
        this.reactorName = (TextView) bindings[6];
        this.reactorName.setTag(null);
        this.shareButton = (ImageView) bindings[19];
        this.shareButton.setTag(null);
        this.viewSwitchCacheImageView = (android.widget.ImageView) bindings[25];
        // Marks the root view with this binding, then forces a full first pass so every view gets
        // a value before the cell is shown.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigning instead of ORing drops earlier bits without losing work, because every mask
        // tested in executeBindings includes 0x80000, so each block runs.
        synchronized (this) {
            mDirtyFlags = 0x80000L;
        }
        // Only schedules executeBindings; the views are not updated during this call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending work, the full-invalidation bit included; the check holds
        // the same lock the writers use.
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
            case 1:
                // The cast throws ClassCastException if the value under id 1 is not a
                // FeedViewModel.
                setCellVm((FeedViewModel) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setCellVm(FeedViewModel cellVm) {
        // Slot 4 watches the view model object itself; this moves that slot's listener onto the
        // new instance before the field is replaced.
        updateRegistration(4, cellVm);
        this.mCellVm = cellVm;
        synchronized (this) {
            // Bit 0x10 is part of every change mask in executeBindings except the two tested only
            // against 0x80000. A new view model therefore re-reads every value and swaps every
            // listener.
            mDirtyFlags |= 0x10L;
        }
        super.requestRebind();
    }

    public FeedViewModel getCellVm() {
        return mCellVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeUserReactedC((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeSpecialCateg((ObservableField<String>) object, fieldId);
            case 2:
                return onChangeBottomStateC((ObservableInt) object, fieldId);
            case 3:
                return onChangeLoadStateCel((ObservableInt) object, fieldId);
            case 4:
                return onChangeCellVm((FeedViewModel) object, fieldId);
            case 5:
                return onChangePlaybackStat((ObservableInt) object, fieldId);
            case 6:
                return onChangeReactionAgeC((ObservableField<String>) object, fieldId);
            case 7:
                return onChangeNumElicitati((ObservableInt) object, fieldId);
            case 8:
                return onChangeIsSupplement((ObservableBoolean) object, fieldId);
            case 9:
                return onChangeGridSelected((ObservableBoolean) object, fieldId);
            case 10:
                return onChangeReactionsEli((DumbstruckList<Reaction>) object, fieldId);
            case 11:
                return onChangeElicitationC((ObservableField<Elicitation>) object, fieldId);
            case 12:
                return onChangeRecordingPro((ObservableInt) object, fieldId);
            case 13:
                return onChangeElicitationA((ObservableField<String>) object, fieldId);
            case 14:
                return onChangeIsSpecialCat((ObservableBoolean) object, fieldId);
            case 15:
                return onChangeUserLikesRea((ObservableBoolean) object, fieldId);
            case 16:
                return onChangeNumReactionL((ObservableInt) object, fieldId);
            case 17:
                return onChangeIsShareMenuO((ObservableBoolean) object, fieldId);
            case 18:
                return onChangeCurrentReact((ObservableField<Reaction>) object, fieldId);
        }
        return false;
    }

    /**
     * Like every handler below, this reacts only to fieldId 0, the id ObservableBoolean,
     * ObservableInt and ObservableField report when their value is set. Any other fieldId returns
     * false and leaves the flags untouched, so nothing is rescheduled.
     */
    private boolean onChangeUserReactedC(ObservableBoolean userReactedCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeSpecialCateg(ObservableField<String> specialCategoryTextCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeBottomStateC(ObservableInt bottomStateCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeLoadStateCel(ObservableInt loadStateCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Property-level notifications from the view model carry a non-zero fieldId and return false.
     * Only a whole-object change sets 0x10, which re-runs every block keyed to the view model.
     */
    private boolean onChangeCellVm(FeedViewModel cellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangePlaybackStat(ObservableInt playbackStateCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeReactionAgeC(ObservableField<String> reactionAgeCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeNumElicitati(ObservableInt numElicitationLikesCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeIsSupplement(ObservableBoolean isSupplementalMenuOpenedCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeGridSelected(ObservableBoolean gridSelectedCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 10 observes the elicitation's reactions list, not a view-model field. Its bit 0x400
     * shares the 0x80c10 block with the elicitation bit 0x800, so a list change refreshes the grid
     * button and both reaction-count texts.
     */
    private boolean onChangeReactionsEli(DumbstruckList<Reaction> reactionsElicitationCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x400L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeElicitationC(ObservableField<Elicitation> elicitationCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x800L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeRecordingPro(ObservableInt recordingProgressCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1000L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeElicitationA(ObservableField<String> elicitationAgeCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2000L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeIsSpecialCat(ObservableBoolean isSpecialCategoryCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x4000L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeUserLikesRea(ObservableBoolean userLikesReactionCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x8000L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 16 and slot 7 both feed the combined likes text, so either bit re-runs the block keyed
     * by 0x90090.
     */
    private boolean onChangeNumReactionL(ObservableInt numReactionLikesCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x10000L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeIsShareMenuO(ObservableBoolean isShareMenuOpenedCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x20000L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 18 feeds the reactor header and the player's reaction request, all written under mask
     * 0xc0010.
     */
    private boolean onChangeCurrentReact(ObservableField<Reaction> currentReactionCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x40000L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and resetting the flags under the lock means a change that arrives during this
        // pass sets a fresh bit and schedules another pass, so it is not lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The view model is read once into a local, so every block in this pass works from the
        // same instance.
        FeedViewModel cellVm = mCellVm;
        // Each local starts at null, false or 0, and the views receive these defaults when the
        // view model, an observable or a model object is null.
        ObservableBoolean cellVmUserReacted1 = null;
        boolean cellVmUserReacted = false;
        PropertyToIntField cellVmReactionPageToSource = null;
        PropertyToIntField cellVmContentDurationMsToSou = null;
        PropertyToIntField cellVmRecordedTimeMsToSour = null;
        PropertyToIntField cellVmReactionPlayerStatusToSo = null;
        PropertyToBooleanField cellVmIsPlayerSalientToSou = null;
        EventTarget<DumbstruckPlayer, RevealOverlay.IconClickedArgs> cellVmOnClickRevealOverlayIcon = null;
        View.OnClickListener cellVmOnClickSendReaction = null;
        View.OnClickListener cellVmOnClickShareButton = null;
        View.OnClickListener cellVmOnClickReReact = null;
        View.OnClickListener cellVmOnClickGrid = null;
        View.OnClickListener cellVmOnClickLikeButton = null;
        View.OnClickListener cellVmOnDoubleClickPlayer = null;
        View.OnClickListener cellVmOnClickFullscreen = null;
        View.OnClickListener cellVmOnClickElicitor = null;
        View.OnClickListener cellVmOnClickReactButton = null;
        View.OnClickListener cellVmOnClickMoreButton = null;
        View.OnClickListener cellVmOnClickReactor = null;
        ObservableField<String> cellVmSpecialCategoryText = null;
        String cellVmSpecialCategoryText1 = null;
        ObservableInt cellVmBottomState = null;
        int cellVmBottomState1 = 0;
        ObservableInt cellVmLoadState1 = null;
        int cellVmLoadState = 0;
        ObservableInt cellVmPlaybackState = null;
        int cellVmPlaybackState1 = 0;
        ObservableField<String> cellVmReactionAge1 = null;
        String cellVmReactionAge = null;
        String viewGetResourcesGetStringRStringReactedA = null;
        ObservableInt cellVmNumElicitationLikes1 = null;
        int cellVmNumElicitationLikes = 0;
        ObservableInt cellVmNumReactionLikes1 = null;
        int cellVmNumReactionLikes = 0;
        String cellVmPlurals = null;
        String cellVmLikesString = null;
        ObservableBoolean cellVmIsSupplementalMenuOpened1 = null;
        boolean cellVmIsSupplementalMenuOpened = false;
        ObservableBoolean cellVmGridSelected1 = null;
        boolean cellVmGridSelected = false;
        ObservableField<Elicitation> cellVmElicitation = null;
        Elicitation elicitationGetElicitation = null;
        User elicitationGetElicitor = null;
        String elicitationGetSupplement = null;
        long cellVmHasElicitorId = 0L;
        String cellVmUsername = null;
        String cellVmElicitorProfilePicture = null;
        int elicitorNameTextColor = 0;
        DumbstruckList<Reaction> reactionsListCellVmReactionsEli = null;
        int cellVmReactionsElicitationSize = 0;
        int cellVmReactionsElicitationSize1 = 0;
        String cellVmReactionCountString = null;
        String cellVmReactionsPlurals = null;
        int gridButtonVisibility = 0;
        ObservableInt cellVmRecordingProgress = null;
        int cellVmRecordingProgress1 = 0;
        ObservableField<String> cellVmElicitationAge = null;
        String cellVmElicitationAge1 = null;
        String viewGetResourcesGetStringRStringPostedAg = null;
        ObservableBoolean cellVmIsSpecialCategory1 = null;
        boolean cellVmIsSpecialCategory = false;
        int cellViewVisibilityCellVmSpecialCategoryVisibile = 0;
        ObservableBoolean cellVmUserLikesReaction1 = null;
        boolean cellVmUserLikesReaction = false;
        ObservableBoolean cellVmIsShareMenuOpened1 = null;
        boolean cellVmIsShareMenuOpened = false;
        ObservableField<Reaction> cellVmCurrentReaction1 = null;
        Reaction cellVmCurrentReaction = null;
        User cellVmReactor = null;
        long cellVmHasReactorId = 0L;
        String reactionGetReactorProfilePicture = null;
        String reactionGetUsername = null;
        int cellViewVisibilityCellVmReactorHeaderVisibili = 0;
        int reactorNameTextColor = 0;
        MovementMethod androidTextMethodLinkMovementM = null;
        // 0xfffff covers the nineteen slot bits plus the full-invalidation bit; when none of them
        // is set, the whole read phase is skipped.
        if ((dirtyFlags & 0xfffffL) != 0) {
            // Registering slot 4 on each pass keeps its listener on whichever view model is
            // current.
            updateRegistration(4, cellVm);
            if ((dirtyFlags & 0x80011L) != 0) {
                if (cellVm != null) {
                    cellVmUserReacted1 = cellVm.userReacted;
                }
                // Registration comes before the null check, so the slot follows the current field
                // even when that field is null.
                updateRegistration(0, cellVmUserReacted1);
                if (cellVmUserReacted1 != null) {
                    cellVmUserReacted = cellVmUserReacted1.get();
                }
            }
            // The click listeners, the reveal-overlay target and the PropertyToIntField and
            // PropertyToBooleanField objects are plain fields with no slot of their own. They are
            // re-read only when the view model changes or on full invalidation.
            if ((dirtyFlags & 0x80010L) != 0) {
                if (cellVm != null) {
                    cellVmReactionPageToSource = cellVm.reactionPageToSource;
                    cellVmContentDurationMsToSou = cellVm.contentDurationMsToSource;
                    cellVmRecordedTimeMsToSour = cellVm.recordedTimeMsToSource;
                    cellVmOnClickSendReaction = cellVm.onClickSendReaction;
                    cellVmOnClickShareButton = cellVm.onClickShareButton;
                    cellVmOnClickReReact = cellVm.onClickReReact;
                    cellVmOnClickGrid = cellVm.onClickGrid;
                    cellVmIsPlayerSalientToSou = cellVm.isPlayerSalientToSource;
                    cellVmOnClickRevealOverlayIcon = cellVm.onClickRevealOverlayIcon;
                    cellVmOnClickLikeButton = cellVm.onClickLikeButton;
                    cellVmOnDoubleClickPlayer = cellVm.onDoubleClickPlayer;
                    cellVmOnClickFullscreen = cellVm.onClickFullscreen;
                    cellVmReactionPlayerStatusToSo = cellVm.reactionPlayerStatusToSource;
                    cellVmOnClickElicitor = cellVm.onClickElicitor;
                    cellVmOnClickReactButton = cellVm.onClickReactButton;
                    cellVmOnClickMoreButton = cellVm.onClickMoreButton;
                    cellVmOnClickReactor = cellVm.onClickReactor;
                }
            }
            if ((dirtyFlags & 0x80012L) != 0) {
                if (cellVm != null) {
                    cellVmSpecialCategoryText = cellVm.specialCategoryText;
                }
                updateRegistration(1, cellVmSpecialCategoryText);
                if (cellVmSpecialCategoryText != null) {
                    cellVmSpecialCategoryText1 = cellVmSpecialCategoryText.get();
                }
            }
            if ((dirtyFlags & 0x80014L) != 0) {
                if (cellVm != null) {
                    cellVmBottomState = cellVm.bottomState;
                }
                updateRegistration(2, cellVmBottomState);
                if (cellVmBottomState != null) {
                    cellVmBottomState1 = cellVmBottomState.get();
                }
            }
            if ((dirtyFlags & 0x80018L) != 0) {
                if (cellVm != null) {
                    cellVmLoadState1 = cellVm.loadState;
                }
                updateRegistration(3, cellVmLoadState1);
                if (cellVmLoadState1 != null) {
                    cellVmLoadState = cellVmLoadState1.get();
                }
            }
            if ((dirtyFlags & 0x80030L) != 0) {
                if (cellVm != null) {
                    cellVmPlaybackState = cellVm.playbackState;
                }
                updateRegistration(5, cellVmPlaybackState);
                if (cellVmPlaybackState != null) {
                    cellVmPlaybackState1 = cellVmPlaybackState.get();
                }
            }
            if ((dirtyFlags & 0x80050L) != 0) {
                if (cellVm != null) {
                    cellVmReactionAge1 = cellVm.reactionAge;
                }
                updateRegistration(6, cellVmReactionAge1);
                if (cellVmReactionAge1 != null) {
                    cellVmReactionAge = cellVmReactionAge1.get();
                }
                // The string is formatted even when the age is null, in which case null is passed
                // as the R.string.reacted_age argument.
                viewGetResourcesGetStringRStringReactedA = getRoot().getResources().getString(R.string.reacted_age,
                        cellVmReactionAge);
            }
            // Either like counter (0x80 or 0x10000) runs this block, and both are re-read because
            // the combined string needs both. Example: only numReactionLikes changes, so the
            // snapshot is 0x10000. This block runs but the inner 0x80090 test fails, so the plural
            // and mboundView14 keep their old text and only likeCountText is rewritten.
            if ((dirtyFlags & 0x90090L) != 0) {
                if (cellVm != null) {
                    cellVmNumElicitationLikes1 = cellVm.numElicitationLikes;
                    cellVmNumReactionLikes1 = cellVm.numReactionLikes;
                }
                updateRegistration(7, cellVmNumElicitationLikes1);
                updateRegistration(16, cellVmNumReactionLikes1);
                if (cellVmNumElicitationLikes1 != null) {
                    cellVmNumElicitationLikes = cellVmNumElicitationLikes1.get();
                }
                if (cellVmNumReactionLikes1 != null) {
                    cellVmNumReactionLikes = cellVmNumReactionLikes1.get();
                }
                // The plural depends only on the elicitation's like count, which is why it uses
                // the narrower mask.
                if ((dirtyFlags & 0x80090L) != 0) {
                    cellVmPlurals = getRoot().getResources().getQuantityString(R.plurals.likesProper,
                            cellVmNumElicitationLikes);
                }
                // Passes reaction likes as the first argument and elicitation likes as the second
                // to R.string.of_total_number_format. With a null view model both arguments are 0.
                cellVmLikesString = getRoot().getResources().getString(
                        R.string.of_total_number_format, Integer.valueOf(cellVmNumReactionLikes),
                        Integer.valueOf(cellVmNumElicitationLikes));
            }
            if ((dirtyFlags & 0x80110L) != 0) {
                if (cellVm != null) {
                    cellVmIsSupplementalMenuOpened1 = cellVm.isSupplementalMenuOpened;
                }
                updateRegistration(8, cellVmIsSupplementalMenuOpened1);
                if (cellVmIsSupplementalMenuOpened1 != null) {
                    cellVmIsSupplementalMenuOpened = cellVmIsSupplementalMenuOpened1.get();
                }
            }
            if ((dirtyFlags & 0x80210L) != 0) {
                if (cellVm != null) {
                    cellVmGridSelected1 = cellVm.gridSelected;
                }
                updateRegistration(9, cellVmGridSelected1);
                if (cellVmGridSelected1 != null) {
                    cellVmGridSelected = cellVmGridSelected1.get();
                }
            }
            // 0x80c10 covers the elicitation itself (0x800) and its reactions list (0x400).
            // Elicitor data is recomputed only under the narrower 0x80810, so a change to the list
            // alone leaves the caption, elicitor name, picture and the player's elicitation
            // untouched.
            if ((dirtyFlags & 0x80c10L) != 0) {
                if (cellVm != null) {
                    cellVmElicitation = cellVm.elicitation;
                }
                updateRegistration(11, cellVmElicitation);
                if (cellVmElicitation != null) {
                    elicitationGetElicitation = cellVmElicitation.get();
                }
                if ((dirtyFlags & 0x80810L) != 0) {
                    if (elicitationGetElicitation != null) {
                        elicitationGetElicitor = elicitationGetElicitation.getElicitor();
                        elicitationGetSupplement = elicitationGetElicitation.getSupplement();
                    }
                    // A null elicitation or elicitor leaves the id at 0, so hasElicitorId is false
                    // and the username and picture path stay null.
                    if (elicitationGetElicitor != null) {
                        cellVmHasElicitorId = elicitationGetElicitor.getId();
                        cellVmUsername = elicitationGetElicitor.getUsername();
                        cellVmElicitorProfilePicture = elicitationGetElicitor.getProfilePictureThumb();
                    }
                    boolean hasElicitorId = cellVmHasElicitorId > 0L;
                    // This bit and the other branch bits set in this method, 0x100000 through
                    // 0x20000000, go only into the local copy of the flags and are dropped when
                    // the pass ends.
                    if ((dirtyFlags & 0x80810L) != 0) {
                        if (hasElicitorId) {
                            dirtyFlags |= 0x800000L;
                        } else {
                            dirtyFlags |= 0x400000L;
                        }
                    }
                    // known elicitors are shown in blue, unknown ones in grey
                    if (hasElicitorId) {
                        elicitorNameTextColor = getRoot().getResources().getColor(R.color.blue);
                    } else {
                        elicitorNameTextColor = getRoot().getResources().getColor(R.color.text_grey);
                    }
                }
                if (elicitationGetElicitation != null) {
                    // The list is fetched even when only the elicitation bit is set, so a replaced
                    // elicitation moves slot 10 onto the new elicitation's list.
                    reactionsListCellVmReactionsEli = elicitationGetElicitation.getReactions();
                }
                updateRegistration(10, reactionsListCellVmReactionsEli);
                if (reactionsListCellVmReactionsEli != null) {
                    cellVmReactionsElicitationSize = reactionsListCellVmReactionsEli.size();
                    cellVmReactionsElicitationSize1 = reactionsListCellVmReactionsEli.size();
                }
                // With a null list the size is 0, so the texts are formatted for 0 and the grid
                // button is hidden.
                cellVmReactionCountString = getRoot().getResources().getString(
                        R.string.number_format, Integer.valueOf(cellVmReactionsElicitationSize));
                cellVmReactionsPlurals = getRoot().getResources()
                        .getQuantityString(R.plurals.reactionsProper, cellVmReactionsElicitationSize);
                // Example: three reactions give number_format filled with 3, the reactionsProper
                // plural chosen for 3, and hasMultipleReactions true, so the grid button is
                // VISIBLE. With one reaction or none it becomes INVISIBLE and still keeps its
                // space in the row.
                boolean hasMultipleReactions = cellVmReactionsElicitationSize1 > 1;
                if ((dirtyFlags & 0x80c10L) != 0) {
                    if (hasMultipleReactions) {
                        dirtyFlags |= 0x8000000L;
                    } else {
                        dirtyFlags |= 0x4000000L;
                    }
                }
                // the grid button only makes sense with more than one reaction
                if (hasMultipleReactions) {
                    gridButtonVisibility = View.VISIBLE;
                } else {
                    gridButtonVisibility = View.INVISIBLE;
                }
            }
            if ((dirtyFlags & 0x81010L) != 0) {
                if (cellVm != null) {
                    cellVmRecordingProgress = cellVm.recordingProgress;
                }
                updateRegistration(12, cellVmRecordingProgress);
                if (cellVmRecordingProgress != null) {
                    cellVmRecordingProgress1 = cellVmRecordingProgress.get();
                }
            }
            if ((dirtyFlags & 0x82010L) != 0) {
                if (cellVm != null) {
                    cellVmElicitationAge = cellVm.elicitationAge;
                }
                updateRegistration(13, cellVmElicitationAge);
                if (cellVmElicitationAge != null) {
                    cellVmElicitationAge1 = cellVmElicitationAge.get();
                }
                // Formats R.string.posted_age with the elicitation age; like the reaction age, a
                // null value is passed through as the argument.
                viewGetResourcesGetStringRStringPostedAg = getRoot().getResources().getString(R.string.posted_age,
                        cellVmElicitationAge1);
            }
            if ((dirtyFlags & 0x84010L) != 0) {
                if (cellVm != null) {
                    cellVmIsSpecialCategory1 = cellVm.isSpecialCategory;
                }
                updateRegistration(14, cellVmIsSpecialCategory1);
                if (cellVmIsSpecialCategory1 != null) {
                    cellVmIsSpecialCategory = cellVmIsSpecialCategory1.get();
                }
                if ((dirtyFlags & 0x84010L) != 0) {
                    if (cellVmIsSpecialCategory) {
                        dirtyFlags |= 0x200000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                    }
                }
                // GONE takes the special-category label out of the layout, while the grid button
                // and the reactor header use INVISIBLE and keep their space.
                if (cellVmIsSpecialCategory) {
                    cellViewVisibilityCellVmSpecialCategoryVisibile = View.VISIBLE;
                } else {
                    cellViewVisibilityCellVmSpecialCategoryVisibile = View.GONE;
                }
            }
            if ((dirtyFlags & 0x88010L) != 0) {
                if (cellVm != null) {
                    cellVmUserLikesReaction1 = cellVm.userLikesReaction;
                }
                updateRegistration(15, cellVmUserLikesReaction1);
                if (cellVmUserLikesReaction1 != null) {
                    cellVmUserLikesReaction = cellVmUserLikesReaction1.get();
                }
            }
            if ((dirtyFlags & 0xa0010L) != 0) {
                if (cellVm != null) {
                    cellVmIsShareMenuOpened1 = cellVm.isShareMenuOpened;
                }
                updateRegistration(17, cellVmIsShareMenuOpened1);
                if (cellVmIsShareMenuOpened1 != null) {
                    cellVmIsShareMenuOpened = cellVmIsShareMenuOpened1.get();
                }
            }
            if ((dirtyFlags & 0xc0010L) != 0) {
                if (cellVm != null) {
                    cellVmCurrentReaction1 = cellVm.currentReaction;
                }
                updateRegistration(18, cellVmCurrentReaction1);
                if (cellVmCurrentReaction1 != null) {
                    cellVmCurrentReaction = cellVmCurrentReaction1.get();
                }
                // With no current reaction the reactor header becomes INVISIBLE and keeps its
                // height, and the player receives null through setReactionRequest.
                boolean cellVmReactionRequestNull = cellVmCurrentReaction == null;
                if ((dirtyFlags & 0xc0010L) != 0) {
                    if (cellVmReactionRequestNull) {
                        dirtyFlags |= 0x2000000L;
                    } else {
                        dirtyFlags |= 0x1000000L;
                    }
                }
                if (cellVmCurrentReaction != null) {
                    cellVmReactor = cellVmCurrentReaction.getReactor();
                }
                if (cellVmReactionRequestNull) {
                    cellViewVisibilityCellVmReactorHeaderVisibili = View.INVISIBLE;
                } else {
                    cellViewVisibilityCellVmReactorHeaderVisibili = View.VISIBLE;
                }
                // A null reactor leaves the id at 0 and the picture path and username null, so the
                // header shows empty values in the grey colour.
                if (cellVmReactor != null) {
                    cellVmHasReactorId = cellVmReactor.getId();
                    reactionGetReactorProfilePicture = cellVmReactor.getProfilePictureThumb();
                    reactionGetUsername = cellVmReactor.getUsername();
                }
                // A positive reactor id gives a blue name and any other id gives grey, following
                // the same rule as the elicitor name.
                boolean hasReactorId = cellVmHasReactorId > 0L;
                if ((dirtyFlags & 0xc0010L) != 0) {
                    if (hasReactorId) {
                        dirtyFlags |= 0x20000000L;
                    } else {
                        dirtyFlags |= 0x10000000L;
                    }
                }
                if (hasReactorId) {
                    reactorNameTextColor = getRoot().getResources().getColor(R.color.blue);
                } else {
                    reactorNameTextColor = getRoot().getResources().getColor(R.color.text_grey);
                }
            }
        }
        // LinkMovementMethod.getInstance returns a shared instance; it is fetched only on full
        // invalidation because no observable affects it.
        if ((dirtyFlags & 0x80000L) != 0) {
            androidTextMethodLinkMovementM = LinkMovementMethod.getInstance();
        }
        // The caption, the player's elicitation and the elicitor header are written together
        // because all of them derive from the elicitation object.
        if ((dirtyFlags & 0x80810L) != 0) {
            captionText.setText(elicitationGetSupplement);
            dumbstruckPlayer.setElicitation(elicitationGetElicitation);
            elicitorImage.setCachePath(cellVmElicitorProfilePicture);
            elicitorName.setText(cellVmUsername);
            elicitorName.setTextColor(elicitorNameTextColor);
        }
        // This caption styling depends on nothing observable, so it runs only on full
        // invalidation, as at construction. The Text adapters are called to turn on hashtag and
        // user-tag colouring and are each given the blue colour.
        if ((dirtyFlags & 0x80000L) != 0) {
            captionText.setMovementMethod(androidTextMethodLinkMovementM);
            Text.setColorHashtags(captionText, true);
            Text.setHashtagColor(captionText, getRoot().getResources().getColor(R.color.blue));
            Text.setColorUserTags(captionText, true);
            Text.setUserTagColor(captionText, getRoot().getResources().getColor(R.color.blue));
        }
        // All listeners and player source objects are replaced in one batch when the view model
        // changes. With a null view model each setter receives null.
        if ((dirtyFlags & 0x80010L) != 0) {
            DumbstruckPlayer.setSalientToSource(dumbstruckPlayer, cellVmIsPlayerSalientToSou);
            DumbstruckPlayer.setReactionPageToSource(dumbstruckPlayer, cellVmReactionPageToSource);
            DumbstruckPlayer.setContentDurationMsToSource(dumbstruckPlayer, cellVmContentDurationMsToSou);
            DumbstruckPlayer.setReactionPlayerStatusToSource(dumbstruckPlayer, cellVmReactionPlayerStatusToSo);
            DumbstruckPlayer.setRecordedTimeMsToSource(dumbstruckPlayer, cellVmRecordedTimeMsToSour);
            // One listener per header is shared by its picture, name and age text, so a tap on any
            // of the three runs the same handler; the reactor header does the same with
            // onClickReactor.
            dumbstruckPlayer.setOnRevealOverlayIconClick(cellVmOnClickRevealOverlayIcon);
            dumbstruckPlayer.setOnClickSendReaction(cellVmOnClickSendReaction);
            dumbstruckPlayer.setOnClickReReact(cellVmOnClickReReact);
            dumbstruckPlayer.setOnDoubleClick(cellVmOnDoubleClickPlayer);
            elicitationAge.setOnClickListener(cellVmOnClickElicitor);
            elicitorImage.setOnClickListener(cellVmOnClickElicitor);
            elicitorName.setOnClickListener(cellVmOnClickElicitor);
            fullScreenButton.setOnClickListener(cellVmOnClickFullscreen);
            gridButton.setOnClickListener(cellVmOnClickGrid);
            likeButton.setOnClickListener(cellVmOnClickLikeButton);
            moreButton.setOnClickListener(cellVmOnClickMoreButton);
            reactButton.setOnClickListener(cellVmOnClickReactButton);
            reactionAge.setOnClickListener(cellVmOnClickReactor);
            reactorImage.setOnClickListener(cellVmOnClickReactor);
            reactorName.setOnClickListener(cellVmOnClickReactor);
            shareButton.setOnClickListener(cellVmOnClickShareButton);
        }
        // The player's reaction request and the reactor header change together, so the header
        // always describes the reaction the player was given in this pass.
        if ((dirtyFlags & 0xc0010L) != 0) {
            dumbstruckPlayer.setReactionRequest(cellVmCurrentReaction);
            reactorHeaderLayout.setVisibility(cellViewVisibilityCellVmReactorHeaderVisibili);
            reactorImage.setCachePath(reactionGetReactorProfilePicture);
            reactorName.setText(reactionGetUsername);
            reactorName.setTextColor(reactorNameTextColor);
        }
        // Each player state has its own mask, so a change to one observable calls only its own
        // setter on the player.
        if ((dirtyFlags & 0x80014L) != 0) {
            dumbstruckPlayer.setBottomViewState(cellVmBottomState1);
        }
        if ((dirtyFlags & 0x80018L) != 0) {
            dumbstruckPlayer.setLoadState(cellVmLoadState);
        }
        if ((dirtyFlags & 0x80030L) != 0) {
            dumbstruckPlayer.setPlaybackState(cellVmPlaybackState1);
        }
        if ((dirtyFlags & 0x81010L) != 0) {
            dumbstruckPlayer.setRecordingProgress(cellVmRecordingProgress1);
        }
        if ((dirtyFlags & 0x82010L) != 0) {
            elicitationAge.setText(viewGetResourcesGetStringRStringPostedAg);
        }
        // The grid button's visibility and both reaction-count texts follow the 0x80c10 block that
        // computed them.
        if ((dirtyFlags & 0x80c10L) != 0) {
            gridButton.setVisibility(gridButtonVisibility);
            mboundView16.setText(cellVmReactionsPlurals);
            reactionCountText.setText(cellVmReactionCountString);
        }
        if ((dirtyFlags & 0x80210L) != 0) {
            gridButton.setSelected(cellVmGridSelected);
        }
        if ((dirtyFlags & 0x88010L) != 0) {
            // setActivated exists only from API level 11, so on older platforms the activated
            // state is skipped here and for the more, react and share buttons.
            if (getBuildSdkInt() >= 11) {
                likeButton.setActivated(cellVmUserLikesReaction);
            }
        }
        if ((dirtyFlags & 0x90090L) != 0) {
            likeCountText.setText(cellVmLikesString);
        }
        // The label's visibility follows the isSpecialCategory slot (bit 0x4000), while its text
        // below follows the specialCategoryText slot (bit 0x2). Each of the two can change without
        // rewriting the other.
        if ((dirtyFlags & 0x84010L) != 0) {
            mboundView1.setVisibility(cellViewVisibilityCellVmSpecialCategoryVisibile);
        }
        if ((dirtyFlags & 0x80012L) != 0) {
            mboundView1.setText(cellVmSpecialCategoryText1);
        }
        if ((dirtyFlags & 0x80090L) != 0) {
            // Only the elicitation-likes plural is written here; it is not rewritten when only the
            // reaction-likes count changes.
            mboundView14.setText(cellVmPlurals);
        }
        if ((dirtyFlags & 0x80110L) != 0) {
            if (getBuildSdkInt() >= 11) {
                moreButton.setActivated(cellVmIsSupplementalMenuOpened);
            }
        }
        if ((dirtyFlags & 0x80011L) != 0) {
            if (getBuildSdkInt() >= 11) {
                reactButton.setActivated(cellVmUserReacted);
            }
        }
        if ((dirtyFlags & 0x80050L) != 0) {
            // The reacted-age text is rewritten only when its slot (0x40), the view model or full
            // invalidation is flagged.
            reactionAge.setText(viewGetResourcesGetStringRStringReactedA);
        }
        if ((dirtyFlags & 0xa0010L) != 0) {
            if (getBuildSdkInt() >= 11) {
                shareButton.setActivated(cellVmIsShareMenuOpened);
            }
        }
    }

    /**
     * Inflates R.layout.cell_feed with the default binding component, letting the caller choose
     * the parent and whether to attach to it.
     */
    public static CellFeedBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * DataBindingUtil inflates the layout and returns its binding, cast to this class.
     */
    public static CellFeedBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (CellFeedBinding)DataBindingUtil.<CellFeedBinding>inflate(inflater, com.evdevo.dumbstruck.R.layout.cell_feed, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates with no parent and the default component, for callers that attach the view
     * themselves.
     */
    public static CellFeedBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates detached, without attaching to a parent, then goes through bind, so the root tag
     * check applies to the new view.
     */
    public static CellFeedBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.evdevo.dumbstruck.R.layout.cell_feed, null, false), bindingComponent);
    }
    /**
     * Binds an already inflated cell_feed view using the default component.
     */
    public static CellFeedBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Rejects any view whose tag is not "layout/cell_feed_0" with a RuntimeException that shows
     * the actual tag. A view from another layout thus fails here instead of at the casts in the
     * constructor.
     */
    public static CellFeedBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/cell_feed_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellFeedBinding(bindingComponent, view);
    }
}
