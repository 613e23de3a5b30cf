/*
 * Shows Message rows in a pageable table and can lay a full-screen popup over the activity for one
 * message, bound to that row's cell view model. setPopupRequest runs on the main handler and
 * defers itself while layout is in progress. It then swaps any current popup out and in through
 * removePopup and addPopup, and records the shown item in popupShownItem. The global layout
 * listener retries a deferred request after item animations finish.
 */
package table;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evdevo.dumbstruck.R;
import com.evdevo.dumbstruck.databinding.CellPopupMessageBinding;

import java.util.ArrayList;

import model.dumbstruck.Message;

import org.apache.commons.lang3.ObjectUtils;

import util.ThreadUtil;

import view.DumbstruckPlayer;
import view.MessagePopupLayout;
import view.table.CellViewAdapter;
import view.table.CellViewHolder;
import view.table.PageableTableView;

import viewmodel.cell.MessageCellViewModel;

public class MessageTable
    extends PageableTableView<MessageCellViewModel, Message>
{

    // region // ======================= FIELDS ======================= //

    protected CellPopupMessageBinding binding;
    /**
     * popup, popupPlayer and binding are set together when a popup is built and cleared together
     * in removePopup.
     */
    protected MessagePopupLayout popup;
    private DumbstruckPlayer popupPlayer;

    /**
     * While one request is being handled, isPopupPending is true, and a request arriving then only
     * updates requestedPopupItem.
     */
    protected boolean isPopupPending;
    protected Message pendingPopupItem;
    protected Message requestedPopupItem;
    protected Message deferredPopupItem;

    // endregion

    public MessageTable(Context context)
    {
        super(context);
    }

    public MessageTable(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public MessageTable(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // The global layout listener retries a popup request that was deferred during layout. It
        // is registered by this constructor and the two-argument one.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    // region // ======================= SuperTableView ======================= //

    @Override
    public CellViewAdapter<MessageCellViewModel, Message> createAdapter()
    {
        return new CellViewAdapter<>(this, MessageCellViewModel.class);
    }

    // endregion

    // region // ======================= View ======================= //

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on an open popup goes to the cell view model, whose return value decides whether
        // the key is consumed; other keys, or no popup, fall through to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && popup != null) {
            if(binding != null && binding.getCellVm() != null)
                return binding.getCellVm().onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    // endregion

    // region // ======================= POPUP ======================= //

    @Override
    public boolean canShowPopup(Message item)
    {
        // Refuses a message equal to the one already shown, and one whose row has no view holder,
        // such as a row scrolled out of view.
        return ObjectUtils.notEqual(item, popupShownItem.get()) && findViewHolder(item) != null;
    }

    protected CellViewHolder<MessageCellViewModel> findViewHolder(Message item) {
        int staticItemCount, index;

        ArrayList<Message> staticItems = getStaticItems();
        // Static items come before items in adapter positions, so with 2 static items a message at
        // index 3 of items is looked up at adapter position 5.
        staticItemCount = staticItems != null ? staticItems.size() : 0;
        index = staticItems != null ? staticItems.indexOf(item) : -1;

        if (index < 0 && items != null) {
            index = items.indexOf(item);
            if (index >= 0)
                index += staticItemCount;
        }

        return index >= 0 ? (CellViewHolder<MessageCellViewModel>) getRecyclerView().findViewHolderForAdapterPosition(index) : null;
    }

    @Override
    public void setPopupRequest(Message item) {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            // During layout the request is parked in deferredPopupItem for the layout listener,
            // and a later request in the same layout overwrites it.
            if (isInLayout() || isLayoutRequested()) {
                deferredPopupItem = item;
                return;
            }

            requestedPopupItem = item;

            if (isPopupPending)
                return;
            isPopupPending = true;
            pendingPopupItem = item;

            // The old popup is removed first, so a request for null, or for an item without a view
            // holder, just closes the current popup.
            removePopup();

            CellViewHolder<MessageCellViewModel> viewHolder;

            if (item != null && (viewHolder = findViewHolder(item)) != null && viewHolder.itemView != null) {
                try {
                    binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.cell_popup_message, null, false);
                    // The popup reuses the row's cell view model, so the popup and the row read
                    // the same object.
                    binding.setCellVm(viewHolder.cellVm);
                    popup = binding.rootLayout;
                    popup.setFocusableInTouchMode(true);
                    popupPlayer = binding.dumbstruckPlayer;
                    popupPlayer.setRecordButtonBorrower(popup);
                    addPopup(popup);
                    setSelection(viewHolder.getAdapterPosition());
                    popup.setOnKeyListener((v, keyCode, event) -> onKeyDown(keyCode, event));
                }
                catch (Exception e) {
                    Log.e(this.getClass().getSimpleName(), "Could not add feed popup.", e);
                    popup = null;
                }
            }

            popupShownItem.set(pendingPopupItem);
            isPopupPending = false;
            pendingPopupItem = null;
        });
    }

    protected void addPopup(View popup) {
        popup.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The context must be an Activity; the popup is added as a match-parent content view and
        // takes focus so that its key listener receives back presses.
        Activity activity = (Activity) getContext();
        activity.addContentView(popup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popup.requestFocus();
        popup.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.activity_open_enter));
    }

    protected void removePopup() {
        // The fields are cleared at once so that a popup built right after this call is not
        // removed; the old view is detached later on the main handler.
        final View popup = this.popup;
        final DumbstruckPlayer player = popupPlayer;
        this.popup = null;
        this.popupPlayer = null;
        binding = null;

        ThreadUtil.postOnHandler(mainHandler, () -> {
            if(player != null)
                player.setRecordButtonBorrower(null);

            if(popup != null)
            {
                Animation removeAnimation =  AnimationUtils.loadAnimation(getContext(), R.anim.activity_close_exit);
                removeAnimation.setAnimationListener(new util.AnimationUtils.AnimationOnEndListenerAdapter(
                    () -> mainHandler.post(() -> ((ViewManager) popup.getParent()).removeView(popup))));

                popup.startAnimation(removeAnimation);
            }
        });
    }

    // endregion

    //region// ======================= LISTENERS ======================= //

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Each layout pass takes and clears the deferred item, waits for running item
            // animations to finish, then checks canShowPopup again before requesting the popup.
            final Message deferredPopupItem = MessageTable.this.deferredPopupItem;
            MessageTable.this.deferredPopupItem = null;

            if (deferredPopupItem != null) {
                getRecyclerView().getItemAnimator().isRunning(() -> {
                    mainHandler.post(() -> {
                        if (canShowPopup(deferredPopupItem)) setPopupRequest(deferredPopupItem);
                    });
                });
            }
        }
    };

    //endregion

}
