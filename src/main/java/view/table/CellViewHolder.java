/*
 * Holds one RecyclerView row, either a data-bound content cell or a plain section header view, and
 * ties the row to a cell view model. The content constructor creates the view model by reflection,
 * sets it on the binding, and forwards page lifecycle events from a TableCell root view to it.
 * onBind subscribes to the view model's need-execute-bindings event and onRecycled unsubscribes,
 * so the two are expected to be called in pairs. Whenever the view model asks, pending bindings
 * run on the main looper and the request flag is cleared.
 */
package view.table;

import android.databinding.ViewDataBinding;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.evdevo.dumbstruck.R;

import event.EventTarget;

import lambda.Consumer;

import util.ThreadUtil;

import view.table.cell.TableCell;

import viewmodel.cell.CellViewModel;

public class CellViewHolder<T extends CellViewModel> extends RecyclerView.ViewHolder {

    /**
     * Content rows keep this default; only the header constructor switches it to ITEM_TYPE_HEADER.
     */
    public int viewType = ITEM_TYPE_CONTENT;

    public static int ITEM_TYPE_CONTENT = 0;
    public static int ITEM_TYPE_HEADER = 1;

    /**
     * Built once per holder and reused on every bind; it casts the untyped event arguments before
     * forwarding them.
     */
    private EventTarget<CellViewModel, Boolean> needExecuteBindingsChangedTarget =
            (vm, needExecute) -> onNeedExecuteBindingsChanged((CellViewModel) vm, (Boolean) needExecute);

    public T cellVm;
    public ViewDataBinding binding;

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public CellViewHolder(ViewDataBinding binding, Class<T> vmClass, Consumer<CellViewHolder<T>> clickCallback) {
        super(binding != null ? binding.getRoot() : null);

        if (itemView != null) {
            // The tag lets code that holds only the row view get back to its holder.
            itemView.setTag(R.id.cellViewHolderTag, this);
            itemView.setOnClickListener(v -> clickCallback.accept(this));
        }

        if (itemView instanceof TableCell) {
            TableCell tableCell = (TableCell) itemView;
            tableCell.setOnPagePreFinish(() -> onPagePreFinish());
            tableCell.setOnPageFinish(() -> onPageFinish());
            tableCell.setOnPagePause(() -> onPagePause());
            tableCell.setOnPageResume(() -> onPageResume());
        }

        this.binding = binding;

        if (binding != null) {
            try {
                // Needs an accessible no-arg constructor; if creation fails cellVm stays null and
                // every lifecycle method below does nothing.
                cellVm = vmClass.newInstance();
                // data binding variable id of the cell view model
                binding.setVariable(1, cellVm);
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Could not create view model class.", e);
            }
        }
    }

    public CellViewHolder(View sectionHeaderView, Consumer<CellViewHolder<T>> clickCallback) {
        super(sectionHeaderView);

        viewType = ITEM_TYPE_HEADER;

        if (sectionHeaderView != null) {
            sectionHeaderView.setTag(R.id.cellViewHolderTag, this);
            sectionHeaderView.setOnClickListener(v -> clickCallback.accept(this));
        }
    }

    public void onBind() {
        if (cellVm != null) {
            cellVm.onBind();
            cellVm.needExecuteBindingsChanged().addWeakInstance(this, this.needExecuteBindingsChangedTarget);

            // Covers a request raised before this holder subscribed, which the listener just added
            // would not see.
            if (cellVm.needExecuteBindings().get()) {
                executePendingBindings();
            }
        }
    }

    public void onRecycled() {
        if (cellVm != null) {
            cellVm.onFinish();
            cellVm.needExecuteBindingsChanged().removeWeakInstance(this);
        }
    }

    public void onAttached() {
        if (cellVm != null) {
            cellVm.onAttached();
        }
    }

    public void onDetached() {
        if (cellVm != null) {
            cellVm.onDetached();
        }
    }

    public void onPagePause() {
        if (cellVm != null) {
            cellVm.onPagePause();
        }
    }

    public void onPageResume() {
        if (cellVm != null) {
            cellVm.onPageResume();
        }
    }

    public void onPagePreFinish() {
        if (cellVm != null) {
            cellVm.onPagePreFinish();
        }
    }

    public void onPageFinish() {
        if (cellVm != null) {
            cellVm.onPageFinish();
        }
    }

    private void executePendingBindings() {
        // Work is deferred to the main thread; the flag is reset even when nothing was pending, so
        // the next request starts from false.
        ThreadUtil.postOnHandler(mainHandler, () -> {
            if (binding != null && binding.hasPendingBindings()) {
                binding.executePendingBindings();
            }

            if (cellVm != null) {
                cellVm.needExecuteBindings().set(false);
            }
        });
    }

    final void onNeedExecuteBindingsChanged(CellViewModel vm, Boolean needExecuteBindings) {
        // Ignores events from any view model other than the current one, and null or false values.
        if (vm == cellVm && needExecuteBindings != null && needExecuteBindings == true) {
            executePendingBindings();
        }
    }
}
