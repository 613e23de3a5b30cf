/*
 * Shows a paged feed of cells and opens a full-screen popup for one item by moving that cell's
 * player view into the popup and animating it from the cell's screen position. setPopupRequest
 * posts each request to the main handler; requests made during layout, or for a cell that is not
 * bound, are stored and retried by the table-wide layout listener. A new popup is added to the
 * activity, and after its first layout preparePopupAnimations builds the animators, moves the
 * player in and starts the open animation. Closing reverses the same animators; when all of them
 * have ended, animationListener either records the shown item or returns the player to its cell,
 * removes the popup and re-issues the most recent request. A bitmap snapshot of the player stands
 * in for it in the cell while it is moved between parents.
 */
package table;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import animation.interpolator.CustomPathInterpolator;

import com.evdevo.dumbstruck.R;

import java.util.ArrayList;

import model.dumbstruck.Elicitation;

import org.apache.commons.lang3.ObjectUtils;

import util.MathUtils;
import util.ThreadUtil;

import view.DumbstruckPlayer;
import view.FeedPopupLayout;
import view.table.CellViewAdapter;
import view.table.CellViewHolder;
import view.table.PageableTableView;

import viewmodel.cell.CellViewModel;
import viewmodel.cell.FeedViewModel;

public class FeedTable extends PageableTableView<FeedViewModel, Elicitation>
{
    /**
     * Duration in milliseconds shared by every value animator and by the alpha fades of the popup
     * frame and buttons, in both directions.
     */
    private static final int POPUP_ANIMATION_DURATION = 250;
    private static final boolean VERBOSE = false;

    /**
     * The player's parent in the cell (a view with id playerCard); the player is taken out of it
     * on open and put back into it on close.
     */
    ViewGroup cellPlayerCard;
    protected FeedPopupLayout popup;
    /**
     * View model of the cell that was bound into the popup; back-key presses are routed to it
     * while the popup is up.
     */
    private CellViewModel popupCellVm;
    /**
     * The same player view object from the cell, moved between the cell card and the popup
     * container rather than duplicated.
     */
    private DumbstruckPlayer popupPlayer;
    /**
     * Container inside the popup that receives the player; the container animators scale and
     * translate it.
     */
    ViewGroup popupPlayerContainer;
    private View popupButtons;
    private View popupFrame;
    /**
     * Set once the popup has had its first global layout, which is when its container has valid
     * screen coordinates.
     */
    protected boolean popupLaidOut;
    /**
     * Tells playerSwitchListener which view tree observer it was registered on for the current
     * switch.
     */
    boolean playerAddedToPopup;
    /**
     * Snapshot of the player's drawing, shown in the cell's cache image view while the live player
     * is being moved.
     */
    private Bitmap playerSwitchCache;
    private ImageView playerSwitchCacheView;

    /**
     * Any of these may be null for a given popup; all of them report to the two shared listeners
     * below, which tell them apart by identity.
     */
    private ValueAnimator playerXAnimator;
    private ValueAnimator playerYAnimator;
    private ValueAnimator popupXAnimator;
    private ValueAnimator popupYAnimator;
    private ValueAnimator popupScaleXAnimator;
    private ValueAnimator popupScaleYAnimator;

    /**
     * Offset that moves the player cell fully inside the table's bounds; preparePopupAnimations
     * later rescales it into the container's scaled space.
     */
    private float playerCellVisibleTransX;
    private float playerCellVisibleTransY;
    /**
     * Screen-space rectangles filled in by preparePopupAnimations before the animation values are
     * derived.
     */
    private Rect playerCellRect = new Rect();
    private Rect playerPopupContainerRect = new Rect();
    private Rect tableScreenRect = new Rect();

    /**
     * True while the current animator run opens the popup and false while it closes it;
     * animationListener uses it to choose the finishing step.
     */
    private boolean isOpeningPopup;

    /**
     * True only for the duration of super.onAttachedToWindow, so selection applied during attach
     * also scrolls to the selected item.
     */
    protected boolean isAttaching;
    /**
     * True from the start of a popup change until its open or close finishes; while set, new
     * requests only update requestedPopupItem.
     */
    protected boolean isPopupPending;
    /**
     * Item whose request could not run yet (layout in progress or no bound view holder);
     * layoutListener retries it after the next global layout.
     */
    protected Elicitation deferredPopupItem;
    /**
     * Item the running transition leads to; it becomes popupShownItem when the transition
     * finishes.
     */
    protected Elicitation pendingPopupItem;
    /**
     * Most recent request; after a close it decides whether another popup opens, so the last
     * request wins.
     */
    protected Elicitation requestedPopupItem;
    /**
     * The player's layout params inside the cell card, saved before it gets MATCH_PARENT params in
     * the popup and restored when it returns.
     */
    protected ViewGroup.LayoutParams preservedPopupPlayerParams;

    /**
     * Registered for the table's lifetime by the constructor. After every global layout it takes
     * any deferred item and, once the recycler's item animations have finished, posts a retry that
     * only goes ahead if canShowPopup still holds.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout()
        {
            final Elicitation deferredPopupItem = FeedTable.this.deferredPopupItem;
            // Cleared right away so the field is free to hold a new deferral and the same item is
            // not retried on every later layout.
            FeedTable.this.deferredPopupItem = null;
            if (deferredPopupItem != null) {
                RecyclerView.ItemAnimator animator = getRecyclerView().getItemAnimator();
                // The item animator calls this listener once running item animations finish, so
                // the view holder lookup sees settled positions.
                animator.isRunning(() -> {
                    mainHandler.post(() -> {
                        boolean canShow = canShowPopup(deferredPopupItem);
                        if (canShow) {
                            setPopupRequest(deferredPopupItem);
                        }
                    });
                });
            }
        }
    };

    /**
     * One-shot: it unregisters itself on the popup's first layout and only then prepares the
     * animations, because the container's screen location is not known earlier.
     */
    private ViewTreeObserver.OnGlobalLayoutListener popupLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            if (popup != null) {
                popup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            popupLaidOut = true;

            preparePopupAnimations();
        }
    };

    /**
     * Callback handed in by removePlayerFromPopup; playerSwitchListener runs it once after the
     * cell card's layout and then clears it.
     */
    Runnable afterSwitch = null;

    /**
     * Fires after the layout that follows a player move. The flag picks the observer to unregister
     * from: the popup container's while the player is in the popup, the table's otherwise.
     */
    ViewTreeObserver.OnGlobalLayoutListener playerSwitchListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            if (playerAddedToPopup) {
                if (popupPlayerContainer != null) {
                    popupPlayerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            } else {
                FeedTable.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // The snapshot is released in a posted step, after the player has been laid out in its
            // new parent and can be drawn there.
            final Handler handler = getHandler();
            if (handler != null) {
                handler.post(() -> destroyPlayerCache());
            }

            if (afterSwitch != null) {
                afterSwitch.run();
                afterSwitch = null;
            }
        }
    };

    /**
     * One listener for all six animators: the animator's identity selects whether the value goes
     * to the player's translation or the container's translation or scale. The null checks drop
     * updates once removePopupWindow has cleared the views.
     */
    private ValueAnimator.AnimatorUpdateListener animationUpdateListener =
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    if ((animation == playerXAnimator) && (popupPlayer != null)) {
                        popupPlayer.setTranslationX((float)animation.getAnimatedValue());
                    } else if ((animation == playerYAnimator) && (popupPlayer != null)) {
                        popupPlayer.setTranslationY((float)animation.getAnimatedValue());
                    } else if ((animation == popupXAnimator) && (popupPlayerContainer != null)) {
                        popupPlayerContainer.setTranslationX((float)animation.getAnimatedValue());
                    } else if ((animation == popupYAnimator) && (popupPlayerContainer != null)) {
                        popupPlayerContainer.setTranslationY((float)animation.getAnimatedValue());
                    } else if ((animation == popupScaleXAnimator) && (popupPlayerContainer != null)) {
                        popupPlayerContainer.setScaleX((float)animation.getAnimatedValue());
                    } else if ((animation == popupScaleYAnimator) && (popupPlayerContainer != null)) {
                        popupPlayerContainer.setScaleY((float)animation.getAnimatedValue());
                    }
                }
            };

    /**
     * Called as each animator ends; the run counts as complete only when every other animator is
     * null or no longer started. Example: with only the two scale animators, the end of scale X
     * sees scale Y still started and does nothing; the end of scale Y then finds scale X stopped
     * and finishes the open or close.
     */
    private Animator.AnimatorListener animationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation)
        {
            boolean allAnimationsComplete = false;
            if ((playerXAnimator == null || !playerXAnimator.isStarted() || animation == playerXAnimator) &&
                    (playerYAnimator == null || !playerYAnimator.isStarted() || animation == playerYAnimator) &&
                    (popupXAnimator == null || !popupXAnimator.isStarted() || animation == popupXAnimator) &&
                    (popupYAnimator == null || !popupYAnimator.isStarted() || animation == popupYAnimator) &&
                    (popupScaleXAnimator == null || !popupScaleXAnimator.isStarted() || animation == popupScaleXAnimator) &&
                    (popupScaleYAnimator == null || !popupScaleYAnimator.isStarted() || animation == popupScaleYAnimator))
            {
                allAnimationsComplete = true;
            }
            if (allAnimationsComplete) {
                if (isOpeningPopup) {
                    finishPopupOpen();
                } else {
                    finishPopupClose();
                }
            }
        }
    };

    public FeedTable(Context context)
    {
        this(context, null);
    }

    public FeedTable(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FeedTable(Context context, AttributeSet attrs, int defStyle)
    {
        // layoutListener stays registered from construction, so deferred popup requests are
        // retried after any layout of the table.
        super(context, attrs, defStyle);

        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public CellViewAdapter<FeedViewModel, Elicitation> createAdapter()
    {
        // Cells are built with FeedViewModel view models bound to Elicitation items.
        return new CellViewAdapter<>(this, FeedViewModel.class);
    }

    @Override
    public void onAttachedToWindow()
    {
        isAttaching = true;
        super.onAttachedToWindow();
        isAttaching = false;
    }

    @Override
    protected void applySelection()
    {
        // Scrolls to the selection only when called during attach.
        applySelection(isAttaching);
    }

    /**
     * Sets each item's selected flag so that only the item at the selection index is true. When
     * asked to scroll and a layout manager exists, it finds the completely visible position range
     * and scrolls only if the selection lies outside it.
     */
    protected void applySelection(boolean scrollToSelection)
    {
        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                final Elicitation item = items.get(i);
                if (i == selection) {
                    item.selected.set(true);
                } else {
                    item.selected.set(false);
                }
            }

            int firstPos = 0;
            int lastPos = 0;

            if (scrollToSelection && (layout != null || staggeredLayout != null) && selection >= 0) {
                if (layout != null) {
                    firstPos = layout.findFirstCompletelyVisibleItemPosition();
                    lastPos = layout.findLastCompletelyVisibleItemPosition();
                } else {
                    // Use the lowest first and highest last position over all spans
                    firstPos = items.size() - 1;
                    lastPos = 0;
                    // Starting first at size-1 and last at 0 lets the loops take the minimum and
                    // maximum over all spans. Example: first positions {4, 3} and last positions
                    // {7, 8} give the range 3..8, so selection 9 scrolls and selection 5 does not.
                    for (int pos : staggeredLayout.findFirstCompletelyVisibleItemPositions(null)) {
                        if (pos < firstPos) {
                            firstPos = pos;
                        }
                    }
                    for (int pos : staggeredLayout.findLastCompletelyVisibleItemPositions(null)) {
                        if (pos > lastPos) {
                            lastPos = pos;
                        }
                    }
                }
                if (selection < firstPos || selection > lastPos) {
                    scrollToPosition(selection);
                }
            }
        }
    }

    /**
     * A back-key press while a popup exists is consumed here, before any input method sees it, and
     * becomes a request for no popup, which closes the current one.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        boolean result;

        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_BACK &&
                popup != null) {
            setPopupRequest(null);
            result = true;
        } else {
            result = super.onKeyPreIme(keyCode, event);
        }

        return result;
    }

    /**
     * Back presses reach this through the popup's key listener as well; while a popup is shown,
     * the cell view model decides whether the key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result;

        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_BACK &&
                popup != null &&
                popupCellVm != null) {
            result = popupCellVm.onBackPressed();
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * A request is accepted only if it differs from the shown item (ObjectUtils.notEqual treats
     * two nulls as equal) and it is either null, meaning close, or its cell currently has a bound
     * view holder. Example: requesting the item already shown returns false.
     */
    @Override
    public boolean canShowPopup(Elicitation item)
    {
        return
            // request is for a different item
            ObjectUtils.notEqual(item, popupShownItem.get()) &&

            // request is for the 'none' type or item is in view
            (item == null || findViewHolder(item) != null);
    }

    /**
     * Maps an item to its adapter position and returns the view holder bound there, or null if the
     * item is in neither list or its row is not bound. Static items come first in the adapter, so
     * a match in items is shifted by their count. Example: with 2 static items, items index 3 is
     * adapter position 5.
     */
    protected CellViewHolder<FeedViewModel> findViewHolder(Elicitation item)
    {
        final ArrayList<Elicitation> staticItems = getStaticItems();
        final int staticItemCount = (staticItems != null ? staticItems.size() : 0);

        int index = (staticItems != null ? staticItems.indexOf(item) : -1);
        if (index < 0 && items != null) {
            index = items.indexOf(item);
            if (index >= 0) {
                // Account for offset from static items
                index += staticItemCount;
            }
        }

        return index >= 0 ? (CellViewHolder<FeedViewModel>) getRecyclerView().findViewHolderForAdapterPosition(index) : null;
    }

    /**
     * All work runs on the main handler. A null item closes the current popup. A non-null item
     * either starts a close, which re-issues the latest request when it ends, or builds and
     * attaches a new popup whose animation begins after its first layout.
     */
    @Override
    public void setPopupRequest(final Elicitation item)
    {
        ThreadUtil.postOnHandler(mainHandler,
            () -> {
                // View holder positions are not reliable during a layout pass, so the request is
                // parked in deferredPopupItem for layoutListener.
                if (!isInLayout() && !isLayoutRequested()) {
                    // Recorded even while a transition is pending, so finishPopupClose opens
                    // whatever was requested last.
                    requestedPopupItem = item;
                    if (!isPopupPending) {
                        isPopupPending = true;
                        pendingPopupItem = item;
                        if (popup != null) {
                            // Only one popup exists at a time; a new item is shown after this
                            // close completes and finishPopupClose re-requests it.
                            animatePopupClose();
                        } else if (item != null) {
                            final CellViewHolder<FeedViewModel> viewHolder = findViewHolder(item);
                            if (viewHolder != null && viewHolder.itemView != null) {
                                try {
                                    ViewDataBinding feedPopupBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                                            R.layout.cell_popup_feed, null, false);
                                    // The cell's view model is bound into the popup layout, so the
                                    // popup and the cell show the same state.
                                    feedPopupBinding.setVariable(1, viewHolder.cellVm);
                                    popupCellVm = viewHolder.cellVm;
                                    popup = (FeedPopupLayout)feedPopupBinding.getRoot();
                                    popup.setFocusableInTouchMode(true);
                                    // Animation setup waits for popupLayoutListener, which fires
                                    // once the popup has been laid out.
                                    popupLaidOut = false;
                                    popup.getViewTreeObserver().addOnGlobalLayoutListener(popupLayoutListener);

                                    popupPlayerContainer = (ViewGroup)popup.findViewById(R.id.playerContainer);
                                    // The player is looked up in the cell's item view; the popup
                                    // has only an empty container for it.
                                    popupPlayer = (DumbstruckPlayer)viewHolder.itemView.findViewById(R.id.dumbstruckPlayer);
                                    playerSwitchCacheView = null;
                                    if (popupPlayer != null && popupPlayer.getParent() != null) {
                                        ViewGroup playerParent = (ViewGroup)popupPlayer.getParent();
                                        // The cell card is recorded only when the player sits
                                        // directly inside a playerCard view;
                                        // preparePopupAnimations and addPlayerToPopup do nothing
                                        // without it.
                                        if (playerParent != null && playerParent.getId() == R.id.playerCard) {
                                            cellPlayerCard = playerParent;
                                            playerSwitchCacheView = (ImageView)cellPlayerCard.findViewById(R.id.viewSwitchCacheImageView);
                                            // The snapshot is taken while the player is still
                                            // drawn in the cell, so the cache image view can show
                                            // it after the player leaves.
                                            buildPlayerCache();
                                        }
                                    }

                                    popupFrame = popup.findViewById(R.id.popupFrame);
                                    if (popupFrame != null) {
                                        // The frame and buttons start fully transparent and
                                        // animatePopupOpen fades them in alongside the player
                                        // animation.
                                        popupFrame.setAlpha(0f);
                                    }

                                    popupButtons = popup.findViewById(R.id.popupButtonsContainer);
                                    if (popupButtons != null) {
                                        popupButtons.setAlpha(0f);
                                    }

                                    // The popup requests fullscreen, sticky immersive system UI.
                                    popup.setSystemUiVisibility(
                                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                                                    // Keep immersive mode
                                                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                                    // The context must be an Activity; a failed cast lands in the
                                    // catch block below like any other failure.
                                    final Activity activity = (Activity)getContext();
                                    activity.addContentView(popup, new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));

                                    // applySelection is called directly only when the selection
                                    // index does not change.
                                    final int oldSelection = getSelection();
                                    final int newSelection = viewHolder.getAdapterPosition();
                                    setSelection(newSelection);
                                    if (oldSelection == newSelection) {
                                        applySelection();
                                    }
                                } catch (Exception e) {
                                    // Any failure rolls the pending state back so later requests
                                    // are not blocked; the finally block clears deferredPopupItem
                                    // on success and failure alike.
                                    Log.e(getClass().getSimpleName(), "Could not add feed popup.", e);
                                    isPopupPending = false;
                                    pendingPopupItem = null;
                                    popupCellVm = null;
                                    popup = null;
                                    if (popupPlayer != null) {
                                        popupPlayer.setPreventDetachedState(false);
                                    }
                                    return;
                                } finally {
                                    deferredPopupItem = null;
                                }

                                // The popup takes focus so it receives key events; its key
                                // listener forwards them to onKeyDown, which routes back presses
                                // to the cell view model.
                                popup.requestFocus();
                                popup.setOnKeyListener((view, keyCode, event) -> onKeyDown(keyCode, event));
                            } else {
                                // The cell is not bound (for example scrolled away), so the state
                                // is reset and layoutListener retries the item after the next
                                // layout.
                                Log.w(getClass().getSimpleName(), "Could not find view holder for item. Will defer until next layout.");
                                isPopupPending = false;
                                pendingPopupItem = null;
                                popupCellVm = null;
                                popup = null;
                                deferredPopupItem = item;
                            }
                        }
                    }
                } else {
                    // Defer request until next layout
                    deferredPopupItem = item;
                }
            });
    }

    /**
     * Copies the player's current drawing into a bitmap and shows it in the cell's cache image
     * view; without that view nothing is captured.
     */
    private void buildPlayerCache()
    {
        if (popupPlayer != null && playerSwitchCacheView != null) {
            popupPlayer.setDrawingCacheEnabled(true);
            playerSwitchCache = Bitmap.createBitmap(popupPlayer.getDrawingCache());
            popupPlayer.setDrawingCacheEnabled(false);
            popupPlayer.destroyDrawingCache();
            playerSwitchCacheView.setImageBitmap(playerSwitchCache);
        }
    }

    final void destroyPlayerCache()
    {
        // The image view lets go of the bitmap before it is recycled, so it is never left drawing
        // a recycled bitmap.
        if (playerSwitchCacheView != null) {
            playerSwitchCacheView.setImageBitmap(null);
        }
        if (playerSwitchCache != null) {
            if (!playerSwitchCache.isRecycled()) {
                playerSwitchCache.recycle();
            }
            playerSwitchCache = null;
        }
    }

    /**
     * Detaches the popup from its parent, takes the record button back from it and clears every
     * popup view reference; the animators are left as they are. The most visible item is selected
     * afterwards, whether or not a popup existed.
     */
    private void removePopupWindow()
    {
        if (popup != null) {
            ((ViewManager) popup.getParent()).removeView(popup);
            if (popupPlayer != null) {
                popupPlayer.setRecordButtonBorrower(null);
            }
            popupCellVm = null;
            popup = null;
            popupPlayerContainer = null;
            popupPlayer = null;
            popupFrame = null;
            popupButtons = null;
            popupLaidOut = false;
            cellPlayerCard = null;
        }

        selectMostVisibleItem();
    }

    /**
     * Converts the cell's player rectangle to table-relative coordinates and computes the shift
     * that brings it inside the table on each axis, with zero on an axis where it already fits.
     * Example: table 1080 wide, player left -40 gives +40; player left 700, width 500 ends at
     * 1200, giving 1080 - 1200 = -120.
     */
    private void calcPlayerVisibleTransform()
    {
        float playerTableX = playerCellRect.left - tableScreenRect.left;
        float playerTableY = playerCellRect.top - tableScreenRect.top;
        float playerCellWidth = playerCellRect.width();
        float tableWidth = tableScreenRect.width();
        float playerCellHeight = playerCellRect.height();
        float tableHeight = tableScreenRect.height();

        playerCellVisibleTransX = playerCellVisibleTransY = 0f;
        if (playerTableX < 0f) {
            // Player card starts off left side of screen. Move it to coincide with edge of table
            playerCellVisibleTransX = -playerTableX;
        } else if ((playerTableX + playerCellWidth) > tableWidth) {
            // Player card extends off right side of screen. Move it to coincide with edge of table
            playerCellVisibleTransX = (tableWidth - (playerTableX + playerCellWidth));
        }

        if (playerTableY < 0f) {
            // Player card starts off top of screen. Move it to coincide with top edge of table screen
            playerCellVisibleTransY = -playerTableY;
        } else if ((playerTableY + playerCellHeight) > tableHeight) {
            // Player card extends off bottom of screen. Move it to coincide with bottom edge of table screen
            playerCellVisibleTransY = (tableHeight - (playerTableY + playerCellHeight));
        }
    }

    /**
     * Needs the laid-out popup. It measures the table, the cell player and the popup container on
     * screen, then derives start scale and translation so the scaled container sits over the cell
     * player. It builds the six animators, applies the start state, and posts the player move
     * followed by the open animation.
     */
    private void preparePopupAnimations()
    {
        if (popupPlayer != null && popupPlayerContainer != null &&  cellPlayerCard != null) {
            // Stays false until addPlayerToPopup moves the player, so playerSwitchListener
            // unregisters correctly.
            playerAddedToPopup = false;

            int loc[] = new int[2];

            // Calc the table's bounds on screen
            getLocationOnScreen(loc);
            Rect tableVisibleRect = new Rect();
            getGlobalVisibleRect(tableVisibleRect);
            // Origin comes from the on-screen location and size from the visible rect, so only the
            // visible part of the table bounds the player.
            tableScreenRect.set(loc[0], loc[1], loc[0] + tableVisibleRect.width(), loc[1] + tableVisibleRect.height());

            // Calc rect of player in cell
            popupPlayer.getLocationOnScreen(loc);
            playerCellRect.set(loc[0], loc[1], loc[0] + popupPlayer.getWidth(), loc[1] + popupPlayer.getHeight());

            // Calc rect of player container in popup
            popupPlayerContainer.getLocationOnScreen(loc);
            playerPopupContainerRect.set(loc[0], loc[1], loc[0] + popupPlayerContainer.getWidth(), loc[1] + popupPlayerContainer.getHeight());

            // Calc the translation needed to keep the player visible within the table bounds
            calcPlayerVisibleTransform();

            // Calc start position and size of the player
            float playerX = playerCellRect.left + playerCellVisibleTransX;
            float playerY = playerCellRect.top + playerCellVisibleTransY;
            float playerStartWidth = playerCellRect.width();
            float playerStartHeight = playerCellRect.height();

            // Calc start value for popup scale x and y. This is the ratio of the player cell to the player dialog
            float playerContainerStartScaleX = playerStartWidth / playerPopupContainerRect.width();
            // Start scale is cell player size over container size. Example: a 540x300 player in a
            // 1080x600 container gives 0.5 on both axes.
            float playerContainerStartScaleY = playerStartHeight / playerPopupContainerRect.height();

            // Get end value for player translation in scaled space. Accounts for animator scaling the container
            playerCellVisibleTransX = playerCellVisibleTransX / playerContainerStartScaleX;
            // The container is scaled while the player inside moves, so offsets are divided by the
            // scale. Example: a 40 px screen offset at scale 0.5 becomes 80 units of player
            // translation.
            playerCellVisibleTransY = playerCellVisibleTransY / playerContainerStartScaleY;

            // Scale the player's position around its center to derive the start position. Convert to container's local coords.
            float pointScaled[] = new float[2];
            // Scaling the player's corner about its centre by 1/scale gives where the full-size
            // container's corner must be so that, scaled down about its centre, it covers the cell
            // player; subtracting the container's screen corner turns that into a translation.
            MathUtils.scalePoint(
                    playerX,
                    playerY,
                    playerX + (playerStartWidth / 2f),
                    playerY + (playerStartHeight / 2f),
                    1f / playerContainerStartScaleX,
                    1f / playerContainerStartScaleY,
                    pointScaled);
            float containerStartTransX = popupPlayerContainer.getTranslationX() + (pointScaled[0] - playerPopupContainerRect.left);
            float containerStartTransY = popupPlayerContainer.getTranslationY() + (pointScaled[1] - playerPopupContainerRect.top);
            // With no shift the container ends at its laid-out position; with a shift it lines up
            // with the table edge on the side the player was pushed toward.
            float containerEndTransX = 0.0f;
            if (playerCellVisibleTransX != 0.0f) {
                if (playerCellVisibleTransX > 0.0f) {
                    containerEndTransX = tableScreenRect.left - playerPopupContainerRect.left;
                } else {
                    containerEndTransX = tableScreenRect.right - playerPopupContainerRect.right;
                }
            }
            float containerEndTransY = 0.0f;
            if (playerCellVisibleTransY != 0.0f) {
                if (playerCellVisibleTransY > 0.0f) {
                    containerEndTransY = tableScreenRect.top - playerPopupContainerRect.top;
                } else {
                    containerEndTransY = tableScreenRect.bottom - playerPopupContainerRect.bottom;
                }
            }
            // transAnimFactor is the share of the duration in which the player's translation
            // completes: visible distance over visible plus remaining, capped at 0.6. Example: 100
            // visible and 300 remaining give 0.25; 300 and 100 give 0.75, capped to 0.6.
            float visibleTrans = Math.max(
                    Math.abs(containerEndTransX - containerStartTransX),
                    Math.abs(containerEndTransY - containerStartTransY));
            float remainingTrans = Math.max(
                    Math.abs(containerEndTransX),
                    Math.abs(containerEndTransY));
            float totalTrans = (visibleTrans + remainingTrans);
            final float linearScaleFactor = 1.1666666f;
            final float maxTransAnimFactor = 0.6f;
            float transAnimFactor = Math.min(maxTransAnimFactor, (visibleTrans / totalTrans));
            float scaleAtMaxTransAnim = maxTransAnimFactor * linearScaleFactor;
            float scaleAtTransAnim = maxTransAnimFactor * linearScaleFactor;
            // The container's end translation becomes a point 0.6 × 1.1666666, about 0.7, of the
            // way from start to the computed end.
            containerEndTransX = containerStartTransX + (containerEndTransX - containerStartTransX) * scaleAtTransAnim;
            containerEndTransY = containerStartTransY + (containerEndTransY - containerStartTransY) * scaleAtTransAnim;

            // Set initial position and scale of the player container as well as the player translation
            popupPlayerContainer.setScaleX(playerContainerStartScaleX);
            // Applying the start state now means the popup's first drawn frame already shows the
            // container over the cell.
            popupPlayerContainer.setScaleY(playerContainerStartScaleY);
            popupPlayerContainer.setTranslationX(containerStartTransX);
            popupPlayerContainer.setTranslationY(containerStartTransY);

            // Path for translation animation
            Path playerPath = new Path();
            // From (0,0) straight up to (transAnimFactor, 1), then flat, so the player translation
            // finishes early and holds for the rest of the run.
            playerPath.lineTo(transAnimFactor, 1.0f);
            playerPath.lineTo(1.0f, 1.0f);

            // Player animator for x translation
            playerXAnimator = null;
            // The player starts offset by minus the shift, so it first appears exactly over its
            // original spot in the cell, then slides to its place in the container. Each player
            // animator exists only when the whole-pixel shift on its axis is non-zero.
            if ((int)playerCellVisibleTransX != 0.0f) {
                playerXAnimator = new ValueAnimator();
                playerXAnimator.setDuration(POPUP_ANIMATION_DURATION);
                playerXAnimator.setInterpolator(new CustomPathInterpolator(playerPath));
                playerXAnimator.setFloatValues(-playerCellVisibleTransX, 0.0f);
                playerXAnimator.addUpdateListener(animationUpdateListener);
                playerXAnimator.addListener(animationListener);
            }

            // Player animator for y translation
            playerYAnimator = null;
            if ((int)playerCellVisibleTransY != 0) {
                playerYAnimator = new ValueAnimator();
                playerYAnimator.setDuration(POPUP_ANIMATION_DURATION);
                playerYAnimator.setInterpolator(new CustomPathInterpolator(playerPath));
                playerYAnimator.setFloatValues(-playerCellVisibleTransY, 0.0f);
                playerYAnimator.addUpdateListener(animationUpdateListener);
                playerYAnimator.addListener(animationListener);
            }

            // Path for scale animation
            Path popupScalePath = new Path();
            // Straight to (0.6, 0.7), then a cubic to (1, 1). With yDiff 0.3 the second control
            // point is at 0.7 + 1.52 × 0.3 ≈ 1.156, and the curve rises above 1 (about 1.055 at
            // curve parameter 0.8), so the container briefly grows past full size before settling.
            popupScalePath.lineTo(maxTransAnimFactor, scaleAtMaxTransAnim);
            float xDiff = 1.0f - maxTransAnimFactor;
            float yDiff = 1.0f - scaleAtMaxTransAnim;
            final float cp1XFactor = 0.136f;
            final float cp1YFactor = 0.92f;
            final float cp2XFactor = 0.9545f;
            final float cp2YFactor = 1.52f;
            popupScalePath.cubicTo(
                    maxTransAnimFactor + (cp1XFactor * xDiff), scaleAtMaxTransAnim + (cp1YFactor * yDiff),
                    maxTransAnimFactor + (cp2XFactor * xDiff), scaleAtMaxTransAnim + (cp2YFactor * yDiff),
                    1.0f, 1.0f);

            // Popup scale X animator
            popupScaleXAnimator = new ValueAnimator();
            // Both scale animators always exist here and run from the cell-matching scale to 1; in
            // reverse they shrink the container back onto the cell.
            popupScaleXAnimator.setDuration(POPUP_ANIMATION_DURATION);
            popupScaleXAnimator.setInterpolator(new CustomPathInterpolator(popupScalePath));
            popupScaleXAnimator.setFloatValues(playerContainerStartScaleX, 1.0f);
            popupScaleXAnimator.addUpdateListener(animationUpdateListener);
            popupScaleXAnimator.addListener(animationListener);

            // Popup scale Y animator
            popupScaleYAnimator = new ValueAnimator();
            popupScaleYAnimator.setDuration(POPUP_ANIMATION_DURATION);
            popupScaleYAnimator.setInterpolator(new CustomPathInterpolator(popupScalePath));
            popupScaleYAnimator.setFloatValues(playerContainerStartScaleY, 1.0f);
            popupScaleYAnimator.addUpdateListener(animationUpdateListener);
            popupScaleYAnimator.addListener(animationListener);

            // Popup animator for x translation
            popupXAnimator = null;
            // The path reaches 1 at transAnimFactor, then by 0.8 reaches the fraction
            // -start/(end-start), which maps the value to exactly 0. Example: start 200, end 60
            // gives 1.4286, and 200 + (-140) × 1.4286 = 0, so the container ends at its laid-out
            // position.
            if ((int)containerEndTransX != (int)containerStartTransX) {
                // Path for translation animation
                Path popupTransXPath = new Path();
                popupTransXPath.lineTo(transAnimFactor, 1.0f);
                popupTransXPath.lineTo(0.8f, -containerStartTransX / (containerEndTransX - containerStartTransX));
                popupTransXPath.lineTo(1.0f, -containerStartTransX / (containerEndTransX - containerStartTransX));

                popupXAnimator = new ValueAnimator();
                popupXAnimator.setDuration(POPUP_ANIMATION_DURATION);
                popupXAnimator.setInterpolator(new CustomPathInterpolator(popupTransXPath));
                popupXAnimator.setFloatValues(containerStartTransX, containerEndTransX);
                popupXAnimator.addUpdateListener(animationUpdateListener);
                popupXAnimator.addListener(animationListener);
            }

            // Popup animator for y translation
            popupYAnimator = null;
            // Same path shape on the vertical axis; the animator exists only when the whole-pixel
            // start and end translations differ.
            if ((int)containerEndTransY != (int)containerStartTransY) {
                // Path for translation animation
                Path popupTransYPath = new Path();
                popupTransYPath.lineTo(transAnimFactor, 1.0f);
                popupTransYPath.lineTo(0.8f, -containerStartTransY / (containerEndTransY - containerStartTransY));
                popupTransYPath.lineTo(1.0f, -containerStartTransY / (containerEndTransY - containerStartTransY));

                popupYAnimator = new ValueAnimator();
                popupYAnimator.setDuration(POPUP_ANIMATION_DURATION);
                popupYAnimator.setInterpolator(new CustomPathInterpolator(popupTransYPath));
                popupYAnimator.setFloatValues(containerStartTransY, containerEndTransY);
                popupYAnimator.addUpdateListener(animationUpdateListener);
                popupYAnimator.addListener(animationListener);
            }

            // Move the player into the popup's container
            getHandler().post(() -> {
                // Posted so the move happens outside this layout callback; the open animation is
                // posted after it, so the player is already in the container when the animators
                // start.
                addPlayerToPopup();

                // Set initial state of player in popup
                popupPlayer.setScaleX(1);
                popupPlayer.setScaleY(1);
                popupPlayer.setTranslationX(-playerCellVisibleTransX);
                popupPlayer.setTranslationY(-playerCellVisibleTransY);
            });

            // Perform the open animation once everything is ready
            getHandler().post(() -> animatePopupOpen());
        }
    }

    /**
     * Saves the cell layout params and gives the player MATCH_PARENT params so it fills the
     * container. It rebuilds the snapshot if a previous switch destroyed it, then moves the player
     * to the front index, under the container's other children, with detached-state prevention on.
     * The popup is made the player's record button borrower.
     */
    private void addPlayerToPopup()
    {
        if (popupPlayer != null && popupPlayerContainer != null &&  cellPlayerCard != null) {
            preservedPopupPlayerParams = popupPlayer.getLayoutParams();
            popupPlayer.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            if (playerSwitchCacheView != null && playerSwitchCache == null) {
                // Rebuild the cache if it has been destroyed
                buildPlayerCache();
            }

            playerAddedToPopup = true;
            // Registered before the move so the listener sees the layout that places the player in
            // the container, then destroys the snapshot.
            popupPlayerContainer.getViewTreeObserver().addOnGlobalLayoutListener(playerSwitchListener);

            popupPlayer.setPreventDetachedState(true);
            cellPlayerCard.removeView(popupPlayer);
            popupPlayerContainer.addView(popupPlayer, 0);
            popupPlayer.setRecordButtonBorrower(popup);
        }
    }

    /**
     * Works on local copies of the three view references because removePopupWindow clears the
     * fields in the same posted step right after this call. It moves the player back to the end of
     * the cell card, restores its cell params and resets scale and translation, since the popup
     * animators left them altered.
     */
    private void removePlayerFromPopup(Runnable afterSwitch)
    {
        final DumbstruckPlayer popupPlayer = this.popupPlayer;
        final ViewGroup popupPlayerContainer = this.popupPlayerContainer;
        final ViewGroup cellPlayerCard = this.cellPlayerCard;

        if (popupPlayer != null && popupPlayerContainer != null && cellPlayerCard != null) {
            if (playerSwitchCacheView != null && playerSwitchCache == null) {
                // Rebuild the cache if it has been destroyed
                buildPlayerCache();
            }

            playerAddedToPopup = false;
            popupPlayer.setPreventDetachedState(true);
            popupPlayerContainer.removeView(popupPlayer);

            // afterSwitch runs from playerSwitchListener once the cell card has laid out the
            // returned player.
            this.afterSwitch = afterSwitch;
            cellPlayerCard.getViewTreeObserver().addOnGlobalLayoutListener(playerSwitchListener);

            if (preservedPopupPlayerParams != null) {
                popupPlayer.setLayoutParams(preservedPopupPlayerParams);
            }
            cellPlayerCard.addView(popupPlayer);
            popupPlayer.setScaleX(1.0f);
            popupPlayer.setScaleY(1.0f);
            popupPlayer.setTranslationX(0.0f);
            popupPlayer.setTranslationY(0.0f);
        }
    }

    /**
     * Starts every animator that exists. The frame fades in over the same duration, and the
     * buttons fade only when the frame exists.
     */
    private void animatePopupOpen()
    {
        isOpeningPopup = true;

        if (playerXAnimator != null) {
            playerXAnimator.start();
        }
        if (playerYAnimator != null) {
            playerYAnimator.start();
        }
        if (popupXAnimator != null) {
            popupXAnimator.start();
        }
        if (popupYAnimator != null) {
            popupYAnimator.start();
        }
        if (popupScaleXAnimator != null) {
            popupScaleXAnimator.start();
        }
        if (popupScaleYAnimator != null) {
            popupScaleYAnimator.start();
        }

        if (popupFrame != null) {
            popupFrame.animate().alpha(1.0f).setDuration(POPUP_ANIMATION_DURATION);
            if (popupButtons != null) {
                popupButtons.animate().alpha(1.0f).setDuration(POPUP_ANIMATION_DURATION);
            }
        }
    }

    /**
     * Reversing plays each animator from its current value back to its start values, returning the
     * container and player to the cell's geometry, while the frame and buttons fade out. With
     * isOpeningPopup false, animationListener ends the run with finishPopupClose.
     */
    private void animatePopupClose()
    {
        isOpeningPopup = false;

        if (playerXAnimator != null) {
            playerXAnimator.reverse();
        }
        if (playerYAnimator != null) {
            playerYAnimator.reverse();
        }
        if (popupXAnimator != null) {
            popupXAnimator.reverse();
        }
        if (popupYAnimator != null) {
            popupYAnimator.reverse();
        }
        if (popupScaleXAnimator != null) {
            popupScaleXAnimator.reverse();
        }
        if (popupScaleYAnimator != null) {
            popupScaleYAnimator.reverse();
        }

        if (popupFrame != null) {
            popupFrame.animate().alpha(0.0f).setDuration(POPUP_ANIMATION_DURATION);
            if (popupButtons != null) {
                popupButtons.animate().alpha(0.0f).setDuration(POPUP_ANIMATION_DURATION);
            }
        }
    }

    /**
     * The pending item becomes the shown item (null after a plain close) and the pending state is
     * cleared, unblocking new requests.
     */
    private void finishPopupAnimation()
    {
        isPopupPending = false;
        this.popupShownItem.set(pendingPopupItem);
        pendingPopupItem = null;
    }

    private void finishPopupOpen()
    {
        isOpeningPopup = false;
        finishPopupAnimation();
    }

    private void finishPopupClose()
    {
        // A fresh snapshot covers the cell while the player travels back from the popup.
        buildPlayerCache();

        // In this posted step, removePlayerFromPopup starts the move back before removePopupWindow
        // clears the view references. Its callback, posted after the cell card's layout, picks up
        // the latest request: null marks the close as done, otherwise pending is cleared and the
        // item is requested again. Example: tapping B while A is shown sets requestedPopupItem to
        // B and closes A, then B opens here.
        getHandler().post(() -> {
            removePlayerFromPopup(() -> {
                getHandler().post(() -> {
                    // Complete the changeover to the requested popup item.
                    pendingPopupItem = requestedPopupItem;
                    if (pendingPopupItem == null) {
                        finishPopupAnimation();
                    } else {
                        isPopupPending = false;
                        setPopupRequest(pendingPopupItem);
                    }
                });
            });

            removePopupWindow();
        });
    }
}
