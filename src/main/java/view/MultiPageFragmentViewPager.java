/*
 * Hosts a list of child page fragments in a support ViewPager, with a tab strip docked on top.
 * setChildPageFragments builds a MultiPagePagerAdapter. The adapter adds the tab view as a decor
 * child, follows pager scrolls to move the tab selector, and collects each Page as its fragment
 * reports creation. Tabs and pager stay in step both ways: a selected tab calls setCurrentItem,
 * and a selected page marks its tab. Disabling the view stops paging while leaving touches to its
 * children.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import fragment.ChildPageFragment;

import java.util.ArrayList;
import java.util.List;

import page.Page;

public class MultiPageFragmentViewPager extends ViewPager {
    private MultiPagePagerAdapter adapter;

    public MultiPageFragmentViewPager(Context context) {
        this(context, null);
    }

    public MultiPageFragmentViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiPageFragmentViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    /**
     * Each call builds a new adapter, which adds a tab view and a page change listener to this
     * pager. Those of the previous adapter are removed first.
     */
    public void setChildPageFragments(FragmentManager fm, List<ChildPageFragment> childPageFragments, Page<?> parentPage) {
        if (adapter != null) {
            // Without this, the old adapter would keep reacting to page changes, and its tab view
            // would remain a child of the pager next to the new one.
            removeOnPageChangeListener(adapter);
            removeView(adapter.tabView);
        }
        adapter = new MultiPagePagerAdapter(fm, childPageFragments, parentPage, this);

        setAdapter(adapter);
    }

    public void setAdapter() {
        // Re-applies the adapter built by the last setChildPageFragments call.
        setAdapter(adapter);
    }

    public List<Page<?>> getPages() {
        // Returns a fresh empty list before any fragments were set, so callers need not check for
        // null.
        return adapter != null ? adapter.getPages() : new ArrayList<>();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // While disabled, every touch is reported as consumed without reaching ViewPager, so no
        // paging happens.
        return !isEnabled() || super.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // While disabled, the pager never intercepts, so touches go on to the child views.
        return isEnabled() && super.onInterceptTouchEvent(e);
    }

    /**
     * Adapter providing the child page fragments to MultiPageFragmentViewPager. Also tracks their pages and the tab view.
     */
    static class MultiPagePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private MultiPageFragmentViewPager pager;
        private SelectorPositionableTabView tabView;
        private List<ChildPageFragment> fragments;
        private List<Page<?>> pages;
        private Page<?> parentPage;
        private Page<?> currentPage;

        public MultiPagePagerAdapter(FragmentManager fm, List<ChildPageFragment> fragments, Page<?> parentPage, MultiPageFragmentViewPager pager) {
            super(fm);
            this.fragments = fragments;
            this.parentPage = parentPage;
            this.pager = pager;
            // The adapter registers itself for page-change callbacks; the owning view removes it
            // again when it builds a replacement.
            pager.addOnPageChangeListener(this);
            pages = new ArrayList<>();
            addTabs();
            addPageListeners();
        }

        public void addPageListeners() {
            for (ChildPageFragment fragment : fragments) {
                // Pages are collected when each fragment raises its creation event. The pages list
                // therefore fills in the order those events fire, which need not match fragment
                // indices.
                fragment.pageCreatedEventHandler.addInstance(this, (sender, args) -> onPageCreated((ChildPageFragment) sender, (Page<?>) args));
            }
        }

        final void onPageCreated(ChildPageFragment fragment, Page<?> page) {
            // updateInfo receives the parent page before addPage builds the tab from the page's
            // properties.
            page.updateInfo(parentPage);
            addPage(page);
        }

        public void addTabs() {
            TypedArray sizeParam = pager.getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            // If the theme lacks actionBarSize, the -1f default yields -1, which as a height means
            // MATCH_PARENT.
            int actionBarSize = (int) sizeParam.getDimension(0, -1f);
            sizeParam.recycle();

            tabView = new SelectorPositionableTabView(pager.getContext());
            LayoutParams lp = new LayoutParams();
            lp.height = actionBarSize;
            // isDecor makes ViewPager treat the tab view as a fixed decoration placed at the top,
            // rather than as a page.
            lp.isDecor = true;
            lp.gravity = Gravity.TOP;
            tabView.getTabSelectedEventHandler().addInstance(this, (sender, page) -> onTabSelected((SelectorPositionableTabView) sender, (Integer) page));
            pager.addView(tabView, lp);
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
            // contains relies on Page equality, so adding the same page twice adds no second tab
            // and returns false.
            if (!pages.contains(page)) {
                pages.add(page);

                if (tabView != null) {
                    // An icon takes precedence over the title when the tab is built.
                    if (page.getPageProperties().getIcon() != null) {
                        tabView.addTab(page.getPageProperties().getIcon());
                    } else {
                        tabView.addTab(page.getPageProperties().getTitle());
                    }
                }

                // The first page added becomes current until a page is selected.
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
            // Only the pages list changes; the tab that was added for the page stays.
            return pages.remove(page);
        }

        @Override
        public int getCount() {
            // The page count comes from the fragments, not from pages, so paging is available
            // before any page has reported creation.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (tabView != null) {
                // Forwards the fractional scroll position so the selector slides with the swipe;
                // e.g. halfway from page 1 to page 2 arrives as position 1 with offset 0.5.
                tabView.setSelectorPosition(position, positionOffset);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (tabView != null) {
                tabView.setSelectedTab(position);
            }
            // The pager position is used directly as an index into pages.
            currentPage = getPages().get(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        public void onTabSelected(SelectorPositionableTabView sender, Integer tabIndex) {
            // Tab indices are used directly as pager positions.
            pager.setCurrentItem(tabIndex);
        }
    }
}
