/*
 * RecyclerViewPager.setAdapter puts one of these in place of any adapter that is not already a
 * RecyclerViewPagerAdapter. Holder creation, binding, counts, view types, ids and the holder
 * lifecycle callbacks go straight to the wrapped adapter, so its holders and positions are used
 * unchanged. The scroll axis is read from the pager's layout manager at each bind, so a layout
 * manager changed later only affects items bound after the change.
 */
package view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Wraps the adapter of a {@link RecyclerViewPager}: everything is passed on to the wrapped adapter,
 * and each item view is made to fill the pager along its scroll axis.
 *
 * @param <VH> The view holder type of the wrapped adapter.
 */
public class RecyclerViewPagerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final RecyclerViewPager viewPager;
    private final RecyclerView.Adapter<VH> adapter;

    public RecyclerViewPagerAdapter(RecyclerViewPager viewPager, RecyclerView.Adapter<VH> adapter) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        // Copies the wrapped adapter's stable-id setting once. The RecyclerView library refuses
        // this call once observers are registered, so it has to happen here in the constructor.
        setHasStableIds(adapter.hasStableIds());
    }

    public RecyclerView.Adapter<VH> getAdapter() {
        return adapter;
    }

    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        adapter.onBindViewHolder(holder, position);
        // Runs after the wrapped bind, so the match-parent size overrides whatever layout params
        // that bind set on the item view.
        fillPager(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        adapter.onBindViewHolder(holder, position, payloads);
        fillPager(holder);
    }

    private void fillPager(VH holder) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params == null) {
            // An item view with no layout params yet gets ones that fill both axes. The lines
            // below set only the scroll axis, so such a view fills the pager both ways.
            params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        RecyclerView.LayoutManager layoutManager = viewPager.getLayoutManager();
        // With no layout manager the pager is treated as horizontal. For example, a vertical
        // manager with params 200 wide by wrap-content high gives 200 wide by match-parent high.
        if (layoutManager == null || layoutManager.canScrollHorizontally()) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        holder.itemView.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    /**
     * Observers go to the wrapped adapter too, so its change notifications reach the pager.
     */
    @Override
    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        // Removing the observer from both adapters keeps the two registrations paired, so a
        // detached observer stops hearing from the wrapped adapter too.
        adapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        adapter.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull VH holder) {
        return adapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull VH holder) {
        adapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull VH holder) {
        adapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        adapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        adapter.onDetachedFromRecyclerView(recyclerView);
    }
}
