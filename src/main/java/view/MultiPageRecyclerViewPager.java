/*
 * Lays out a horizontal RecyclerView pager under a tab strip and feeds it Page views that are
 * added as ordinary children, for example from XML. Until activate runs, pages are recorded by the
 * adapter and kept as direct children, while the adapter reports no items. activate then detaches
 * them and refreshes the adapter, so each page is shown inside a recycled holder container. The
 * custom onLayout positions only the pager and decor children, by their gravity and margins. Tabs
 * and pager drive each other through the adapter's tab-selected and page-changed callbacks.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import application.Dumbstruck;

import java.util.ArrayList;
import java.util.List;

import page.Page;

public class MultiPageRecyclerViewPager extends FrameLayout {
    private RecyclerViewPager pager;
    private MultiPagePagerAdapter adapter;
    private boolean activated;

    public MultiPageRecyclerViewPager(Context context) {
        this(context, null);
    }

    public MultiPageRecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiPageRecyclerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        pager = new RecyclerViewPager(context);
        // These params must be set before the adapter is created, since addTabs casts them to this
        // class's LayoutParams to set the top margin.
        pager.setLayoutParams(new LayoutParams());
        // Creating the adapter also adds the tab view through addView. Inserting the pager at
        // index 0 afterwards moves the tab view to index 1, so the tabs draw over the pager.
        adapter = new MultiPagePagerAdapter(this);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        pager.setLayoutManager(layoutManager);
        pager.setHasFixedSize(true);
        pager.setAdapter(adapter);

        addView(pager, 0);
    }

    public void activate() {
        if (!activated) {
            activated = true;
            // The flag is set before the deferred work, so pages added in the meantime go only to
            // the adapter and not into this layout.
            Dumbstruck.runOnHandler(() -> {
                for (Page<?> page : adapter.getPages()) {
                    if (page instanceof View) {
                        // A view can have only one parent, so each page must leave this layout
                        // before a holder container can add it.
                        removeView((View) page);
                    }
                }
                // getItemCount now returns pages.size() instead of 0, so this refresh makes the
                // RecyclerView bind every recorded page.
                adapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * @return The currently managed pages.
     */
    public List<Page<?>> getPages() {
        return adapter.getPages();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        boolean isDecor = false;
        // Only this class's LayoutParams carry isDecor; plain FrameLayout params count as
        // non-decor.
        if (params instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) params;
            isDecor = lp.isDecor;
        }

        boolean isPage = child instanceof Page;

        if (isDecor || isPage || child == pager) {
            if (isPage) {
                // Pages are always recorded. The adapter is refreshed only when the page is new
                // and the pager is already active.
                if (adapter.addPage((Page<?>) child) && activated) {
                    adapter.notifyDataSetChanged();
                }
            }

            // Decor views and the pager are always added. A page becomes a direct child only
            // before activation; e.g. a page inflated from XML stays a child until activate
            // removes it.
            if (!isPage || !activated) {
                super.addView(child, index, params);
            }
        } else {
            // Any other child, such as a plain view declared in XML, fails here with an Error.
            throw new Error("Only decor views and pages can be added to a MultiPageView");
        }
    }

    @Override
    public void removeView(View child) {
        super.removeView(child);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Replaces FrameLayout's layout so that only the pager and decor children are positioned;
        // other children, such as pages kept before activation, get no layout call from here.
        layoutChildren(l, t, r, b, false);
    }

    void layoutChildren(int left, int top, int right, int bottom, boolean forceLeftGravity) {
        final int count = getChildCount();

        final int parentLeft = 0;
        // Bounds are relative to this view, and padding is not subtracted; e.g. l=0 and r=1080
        // give parentRight 1080.
        final int parentRight = right - left;

        final int parentTop = 0;
        final int parentBottom = bottom - top;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            // Pages from XML or added without params carry plain FrameLayout params.
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();

            if (child.getVisibility() == GONE) {
                continue;
            }

            if (child == pager || (lp instanceof LayoutParams && ((LayoutParams) lp).isDecor)) {
                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();

                int childLeft;
                int childTop;

                int gravity = lp.gravity;
                // -1 is the FrameLayout default for unset gravity; such children, including the
                // pager, go to the top-start corner.
                if (gravity == -1) {
                    gravity = Gravity.START | Gravity.TOP;
                }

                final int layoutDirection = getLayoutDirection();
                // Horizontal placement uses absolute gravity, so START resolves to LEFT or RIGHT
                // from the layout direction; vertical placement reads the raw gravity.
                final int absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection);
                final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

                final int horizontalGravity = absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                switch (horizontalGravity) {
                    case Gravity.CENTER_HORIZONTAL:
                        // E.g. width 400 in a 1080-wide parent with no margins gives (0 + 1080 -
                        // 400) / 2 = 340.
                        childLeft = (parentLeft + parentRight - width) / 2 + lp.leftMargin - lp.rightMargin;
                        break;
                    case Gravity.RIGHT:
                        // forceLeftGravity is false when called from onLayout; when true,
                        // right-gravity children fall through to the left edge.
                        if (!forceLeftGravity) {
                            childLeft = parentRight - width - lp.rightMargin;
                            break;
                        }
                        // falls through
                    default:
                        childLeft = parentLeft + lp.leftMargin;
                }

                // Position child vertically, minding the decor view's margins
                switch (verticalGravity) {
                    case Gravity.TOP:
                        // The pager lands here with topMargin equal to the action bar size set in
                        // addTabs, so it starts below the tab strip.
                        childTop = parentTop + lp.topMargin;
                        break;

                    case Gravity.CENTER_VERTICAL:
                        childTop = (parentTop + parentBottom - height) / 2 + lp.topMargin - lp.bottomMargin;
                        break;

                    case Gravity.BOTTOM:
                        childTop = parentBottom - height - lp.bottomMargin;
                        break;

                    default:
                        childTop = parentTop + lp.topMargin;
                }

                child.layout(childLeft, childTop, childLeft + width, childTop + height);
            }
        }
    }

    /**
     * Adapter providing the pages displayed by MultiPageRecyclerViewPager. Also manages the tab view.
     */
    static class MultiPagePagerAdapter extends RecyclerView.Adapter<MultiPagePagerAdapter.MultiPageViewHolder>
            implements RecyclerViewPager.OnPageChangedListener {
        private MultiPageRecyclerViewPager pager;
        private SelectorPositionableTabView tabView;
        private List<Page<?>> pages;
        private Page<?> currentPage;

        /**
         * Only logs horizontal scroll deltas; paging does not depend on it.
         */
        private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Log.d(getClass().getSimpleName(), "onScrolled   dx=" + dx);
            }
        };

        public MultiPagePagerAdapter(MultiPageRecyclerViewPager pager) {
            this.pager = pager;
            // pager.pager is the inner RecyclerViewPager; the adapter listens to its page changes
            // and scrolls.
            pager.pager.addOnPageChangedListener(this);
            pager.pager.addOnScrollListener(scrollListener);
            pages = new ArrayList<>();
            addTabs();
        }

        public void addTabs() {
            TypedArray sizeParam = pager.getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            // If the theme lacks actionBarSize, the -1f default yields -1, so the tab height
            // becomes MATCH_PARENT and the pager's top margin becomes -1.
            int actionBarSize = (int) sizeParam.getDimension(0, -1f);
            sizeParam.recycle();

            tabView = new SelectorPositionableTabView(pager.getContext());
            LayoutParams lp = new LayoutParams();
            lp.height = actionBarSize;
            lp.isDecor = true;
            lp.gravity = Gravity.TOP;
            tabView.getTabSelectedEventHandler().addInstance(this, (sender, page) -> onTabSelected((SelectorPositionableTabView) sender, (Integer) page));
            // The outer addView accepts the tab view because its params mark it as decor.
            pager.addView(tabView, lp);

            LayoutParams pagerLp = (LayoutParams) pager.pager.getLayoutParams();
            // Pushes the pager below the tab strip; layoutChildren applies this margin when
            // placing the pager at the top.
            pagerLp.topMargin = actionBarSize;
        }

        /**
         * @return The currently managed pages.
         */
        public List<Page<?>> getPages() {
            return pages;
        }

        /**
         * @return The currently focused page.
         */
        public Page<?> getCurrentPage() {
            return currentPage;
        }

        /**
         * Adds a new page to the adapter.
         *
         * @param page Page to be added.
         * @return True if the page wasn't already present in the adapter, false if the page was already present in the adapter.
         */
        public boolean addPage(Page<?> page) {
            // contains relies on Page equality, so re-adding a page returns false and adds no
            // second tab; addView uses this result to skip needless refreshes.
            if (!pages.contains(page)) {
                pages.add(page);

                if (tabView != null) {
                    if (page.getPageProperties().getIcon() != null) {
                        tabView.addTab(page.getPageProperties().getIcon());
                    } else {
                        tabView.addTab(page.getPageProperties().getTitle());
                    }
                }

                // The first page added stays current until OnPageChanged reports another.
                if (currentPage == null) {
                    currentPage = page;
                }

                return true;
            } else {
                return false;
            }
        }

        /**
         * Removes the specified page from the adapter.
         *
         * @param page Page to be removed.
         * @return True if the adapter contained the page (and removed it), otherwise false when the adapter didn't contain the page.
         */
        public boolean removePage(Page<?> page) {
            // Only the list changes: no tab is removed and the adapter is not notified.
            return pages.remove(page);
        }

        @Override
        public MultiPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets its own empty full-size container; viewType is ignored because
            // every item is a page.
            FrameLayout container = new FrameLayout(parent.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(params);
            MultiPageViewHolder holder = new MultiPageViewHolder(container);
            return holder;

        }

        @Override
        public void onBindViewHolder(MultiPageViewHolder holder, int position) {
            // Binds by position into pages, which matches the tab order because addPage appends to
            // both together.
            holder.attachPage(pages.get(position));
        }

        @Override
        public void onViewRecycled(MultiPageViewHolder holder) {
            // Detaching on recycle frees the page view so another holder can adopt it later.
            holder.detachPage();
        }

        @Override
        public int getItemCount() {
            // Reporting 0 before activation keeps the RecyclerView from claiming page views that
            // are still direct children of this layout.
            return pager.activated ? pages.size() : 0;
        }

        @Override
        public void OnPageChanged(int oldPosition, int newPosition) {
            if (tabView != null) {
                tabView.setSelectedTab(newPosition);
            }
            // newPosition is used directly as an index into pages.
            currentPage = getPages().get(newPosition);
        }

        public void onTabSelected(SelectorPositionableTabView sender, Integer tabIndex) {
            // Tab indices map directly to item positions.
            pager.pager.smoothScrollToPosition(tabIndex);
        }

        public static class MultiPageViewHolder extends RecyclerView.ViewHolder {
            private ViewGroup pageContainer;
            private View pageView;

            public MultiPageViewHolder(ViewGroup itemView) {
                super(itemView);
                pageContainer = itemView;
            }

            @SuppressWarnings("all")
            public void attachPage(Page<?> page) {
                // Rebinding the same page does nothing. A different page is refused with a warning
                // while one is attached, and a page that is not a View is ignored.
                if (page != pageView) {
                    if (pageView != null) {
                        Log.w(getClass().getSimpleName(), "Attempted to attach multiple pages to one holder.");
                    } else {
                        if (page != null && page instanceof View) {
                            View view = (View) page;
                            if (pageContainer != null) {
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                pageContainer.addView(view, params);
                                pageView = view;
                            }
                        }
                    }
                }
            }

            public void detachPage() {
                if (pageContainer != null && pageView != null) {
                    // Clearing pageView lets the holder accept a new page on its next bind.
                    pageContainer.removeView(pageView);
                    pageView = null;
                }
            }
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        /**
         * Marks a child as a fixed decoration such as the tab strip; addView accepts such children
         * and layoutChildren positions them.
         */
        public boolean isDecor;

        public LayoutParams() {
            // Both sizes fill the parent and gravity is left unset, which layoutChildren treats as
            // top-start.
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
