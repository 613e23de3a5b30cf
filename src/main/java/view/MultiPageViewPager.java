/*
 * Shows a list of Page views as swipeable screens under a tab strip that follows the swipe, and
 * raises pageChangedEvent when the selected index changes. setAdapter(List, ViewGroup) builds the
 * nested adapter. The adapter creates the tab strip, places it in a given bar container or on top
 * of the pager, and registers itself as the pager's page-change listener. Swipes move the tab
 * selector and select tabs, and tapping a tab moves the pager, so the adapter keeps both in step.
 * Title changes on each page are watched through data-binding callbacks and copied into the
 * matching tab. Accent colour and tab bar height are read only while the tab strip is built, so
 * set them before setAdapter.
 */
package view;

import android.content.Context;
import android.databinding.Observable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import event.Event;
import event.EventHandler;
import event.EventTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import page.Page;

import util.ViewUtil;

import view.page.MultiPageView;
import view.toolbar.AppBarLayout;

/**
 * <p> This is the overriden ViewPager
 * that is used to display individual Pages
 * in a MultiPageView <p/>
 */
public class MultiPageViewPager extends ViewPager {

    /**
     * Outside code sees this only through the Event type declared next; triggering happens here in
     * setCurrentPage, and listeners receive the new page index.
     */
    protected final EventHandler<MultiPageViewPager, Integer> pageChangedEventHandler = new EventHandler<MultiPageViewPager, Integer>();
    public final Event<MultiPageViewPager, Integer> pageChangedEvent = pageChangedEventHandler;

    /**
     * Serves as the PagerAdapter and as the pager's page-change listener, and listens to the tab
     * strip's selection event, so pager and tabs move together. Each page object is also its own
     * view.
     */
    static class MultiPagePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private ViewGroup barContainer;
        private MultiPageViewPager pager;
        private List<Page<?>> pages;
        /**
         * Pages that already have a tab, so a page never gets a second one; cleared whenever
         * setPages rebuilds the tabs.
         */
        private List<Page<?>> pagesWithTabs;
        private SelectorPositionableTabView tabView;
        /**
         * The first page given a tab, then whichever page a swipe or tab last selected; null until
         * a page is added.
         */
        private Page<?> currentPage;
        /**
         * Maps each page's title observable back to its page, so the one shared title callback can
         * tell which tab to update.
         */
        private HashMap<Observable, Page> observableTitlePageMap = new HashMap<>();


        public MultiPagePagerAdapter(MultiPageViewPager p, ViewGroup topbar) {
            super();
            pager = p;
            barContainer = topbar;
            // Registering in the constructor means swipes reach onPageScrolled and onPageSelected
            // from the start.
            pager.addOnPageChangeListener(this);
            pages = new ArrayList<>();
            pagesWithTabs = new ArrayList<>();
            addTabView();
        }

        /**
         * An accent colour of 0 leaves the strip's own background. A tab bar height of 0 or less
         * uses the strip's desired height; any other height is rounded, so 48.6 becomes 49.
         */
        public void addTabView() {
            tabView = new SelectorPositionableTabView(pager.getContext());


            if (pager != null && pager.getAccentColor() != 0) {
                tabView.setBackgroundColor(pager.getAccentColor());
            }

            int height;
            if (pager != null && pager.getTabBarHeight() > 0) {
                height = Math.round(pager.getTabBarHeight());
            } else {
                height = tabView.getDesiredHeight();
            }

            // With a bar container, the strip is inserted at child index 1 with AppBarLayout
            // params so it scrolls with the app bar. Without one, it becomes a decor view pinned
            // to the pager's top, which the addView override allows.
            if (barContainer != null) {

                AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(
                        AppBarLayout.LayoutParams.MATCH_PARENT,
                        height
                );

                // scroll | exit until collapsed | enter always
                params.setScrollFlags(7);
                barContainer.addView(
                        tabView,
                        1,
                        params

                );

            } else {
                ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                params.height = height;
                params.isDecor = true;
                params.gravity = Gravity.TOP;
                pager.addView(
                        tabView,
                        params

                );
            }
            // Tab taps reach onTabSelected with the tapped tab's position, which the pager then
            // shows.
            tabView.getTabSelectedEventHandler().addInstance(this,new EventTarget<SelectorPositionableTabView, Integer>() {
                @Override
                public void accept(SelectorPositionableTabView sender, Integer args) {
                    onTabSelected(sender,args);
                }
            });

        }

        /**
         * The callback is removed from every old page first so those pages stop touching the tabs.
         * Then one tab per page is added in list order, so tab i belongs to page i, and each title
         * is watched again. notifyDataSetChanged makes the pager re-ask getItemPosition for every
         * shown page.
         */
        public void setPages(List<Page<?>> pgs) {
            observableTitlePageMap.clear();
            if (pages != null) {
                for (Page<?> page : pages) {
                    page.getPageProperties().title.removeOnPropertyChangedCallback(pageTitleChangedCallback);
                }
            }

            pages = pgs;
            pagesWithTabs.clear();
            if (tabView != null) {
                tabView.removeAllTabs();

                if (pages != null) {
                    for (Page<?> page : pages) {
                        addPageTab(page);
                        page.getPageProperties().title.addOnPropertyChangedCallback(pageTitleChangedCallback);
                        observableTitlePageMap.put(page.getPageProperties().title, page);

                    }
                }
            }
            notifyDataSetChanged();
        }


        public List<Page<?>> getPages() {
            return pages;
        }

        public Page<?> getCurrentPage() {
            return currentPage;
        }

        /**
         * Returns false, and adds nothing, for a page that already has a tab. The label is the
         * page's icon if it has one, else its title if non-empty, else the page class's simple
         * name; each uses the page's accent colour and tab id.
         */
        public boolean addPageTab(Page<?> page) {
            boolean ret = false;
            if (!pagesWithTabs.contains(page)) {
                pagesWithTabs.add(page);
                if (tabView != null) {
                    if (page.getPageProperties().getIcon() != null) {
                        tabView.addTab(
                                page.getPageProperties().getIcon(),
                                page.getPageProperties().getAccentColor(),
                                page.getPageProperties().getTabId()
                        );
                    } else if(!TextUtils.isEmpty(page.getPageProperties().getTitle())){
                        tabView.addTab(
                                page.getPageProperties().getTitle(),
                                page.getPageProperties().getAccentColor(),
                                page.getPageProperties().getTitleTextSize(),
                                page.getPageProperties().getTitleFont(),
                                page.getPageProperties().getTabId()

                        );
                    } else {
                        tabView.addTab(
                                page.getClass().getSimpleName(),
                                page.getPageProperties().getAccentColor(),
                                page.getPageProperties().getTitleTextSize(),
                                page.getPageProperties().getTitleFont(),
                                page.getPageProperties().getTabId()
                        );
                    }
                }
                if (currentPage == null) {
                    currentPage = page;
                }
                ret = true;
            }
            return ret;
        }

        /**
         * Returns false and changes nothing if the page is not in the list.
         */
        public boolean removePage(Page<?> page) {
            boolean removed = pages.remove(page);
            // The tabs and title callbacks are rebuilt for the pages left, and the pager is told.
            if (removed) {
                // This is needed here because setPages unhooks only pages still in the list, and
                // this page has already left it.
                page.getPageProperties().title.removeOnPropertyChangedCallback(pageTitleChangedCallback);
                setPages(pages);
            }
            return removed;
        }

        /**
         * Adds the page itself as the item view and returns it as the key. If the page sits in a
         * MultiPageView, every descendant marked ScrollingViewCenteredChild is moved up by half of
         * that view's content offset, so it stays centred in the space below the header; an offset
         * of 120 gives a translation of -60.
         */
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            Page<?> page = pages.get(position);
            View v = (View) page;
            int headerHeight = 0;
            if (page.getPageInfo().getParent() instanceof MultiPageView) {
                MultiPageView parent = (MultiPageView) page.getPageInfo().getParent();
                headerHeight = parent.getContentOffset(pager);
            }

            if (v != null) {
                for (View child : ViewUtil.getAllChildrenOfType(v, ScrollingViewCenteredChild.class)) {
                    child.setTranslationY(-headerHeight / 2.0f);
                }
            }

            collection.addView(v);
            return page;
        }

        /**
         * The key is the page, which is the same view instantiateItem added.
         */
        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        /**
         * Uses the page's current index, so a page that moves to a new position is placed there
         * after notifyDataSetChanged. A page no longer in the list is removed.
         */
        @Override
        public int getItemPosition(Object object) {
            int index = pages.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }


        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Identity is enough because instantiateItem returns the very view it added.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * The selector follows the finger. position is the left page and positionOffset the
         * fraction towards the next, so 1 and 0.25 mean a quarter of the way from page 1 to page
         * 2.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (tabView != null) {
                tabView.setSelectorPosition(position, positionOffset);
            }
        }

        /**
         * Keeps the selected tab, currentPage and the outer index in step. setCurrentPage fires
         * pageChangedEvent only when the index really changes.
         */
        @Override
        public void onPageSelected(int position) {
            if (tabView != null) {
                tabView.setSelectedTab(position);
            }
            currentPage = getPages().get(position);
            pager.setCurrentPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /**
         * After this the pager calls back onPageSelected, which updates the tabs and currentPage.
         */
        public void onTabSelected(SelectorPositionableTabView sender, Integer position) {
            pager.setCurrentItem(position);
        }

        /**
         * All watched titles share this callback, and the sender is looked up in
         * observableTitlePageMap. The tab at the page's current list index gets both its text and
         * its icon refreshed, which relies on tab and page indices matching. Senders that are not
         * mapped, or pages no longer in the list, are ignored.
         */
        private android.databinding.Observable.OnPropertyChangedCallback pageTitleChangedCallback = new android.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(android.databinding.Observable sender, int propertyId) {
                Page targetPage = observableTitlePageMap.get(sender);

                if (targetPage != null) {
                    int index = -1;

                    if (pages != null) {
                        index = pages.indexOf(targetPage);
                    }
                    if (index >= 0 && tabView != null) {
                        tabView.setTabText(index, targetPage.getPageProperties().getTitle());
                        tabView.setTabIcon(index, targetPage.getPageProperties().getIcon());
                    }
                }
            }
        };
    }

    /**
     * Starts at -1, so the setCurrentPage(0) in setAdapter counts as a change and fires the first
     * event.
     */
    private int currentPage = -1;
    /**
     * Background of the tab strip; 0 leaves the strip's default.
     */
    private int accentColor;
    /**
     * Height of the tab strip, rounded to whole pixels; 0 or less lets the strip choose its own
     * height.
     */
    private float tabBarHeight;
    private MultiPagePagerAdapter adapter;

    public MultiPageViewPager(Context context) {
        this(context, null);
    }

    public MultiPageViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiPageViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    /**
     * topBar may be null, in which case the tabs sit on top of the pager. The adapter must exist
     * and hold its pages before ViewPager.setAdapter asks it for a count. setCurrentPage(0) then
     * reports page 0 to listeners unless the index was already 0.
     */
    public void setAdapter(List<Page<?>> children, ViewGroup topBar) {
        // A previous adapter stops following this pager, and its tab strip goes.
        if (adapter != null) {
            removeOnPageChangeListener(adapter);
            ((ViewGroup) adapter.tabView.getParent()).removeView(adapter.tabView);
        }
        adapter = new MultiPagePagerAdapter(this, topBar);
        adapter.setPages(children);
        setAdapter(adapter);
        setCurrentPage(0);
    }

    /**
     * Requires setAdapter(List, ViewGroup) to have run first, because adapter is null until then.
     */
    public List<Page<?>> getPages() {
        return adapter.getPages();
    }

    /**
     * Only ViewPager decor views, such as the tab strip, and Page instances are accepted; anything
     * else throws an Error. checkLayoutParams runs before the cast, so layout params of another
     * type count as not decor.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        boolean isDecor = checkLayoutParams(params) && ((LayoutParams) params).isDecor;
        boolean isPage = child instanceof Page;
        if (isDecor || isPage) {
            super.addView(child, index, params);
        } else {
            throw new Error("Only decor views and pages can be added to a MultiPageView");
        }
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
    }

    /**
     * While disabled, every touch is reported as consumed without reaching ViewPager, so paging
     * stops and touches do not pass on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !isEnabled() || super.onTouchEvent(ev);

    }

    /**
     * While disabled, the pager never intercepts, so children inside pages still get their
     * touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }


    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * The index only moves through adapter selection and setAdapter, and listeners hear only real
     * changes.
     */
    private void setCurrentPage(int page) {
        if (currentPage != page) {
            currentPage = page;
            pageChangedEventHandler.trigger(this, page);
        }
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public float getTabBarHeight() {
        return tabBarHeight;
    }

    public void setTabBarHeight(float tabBarHeight) {

        this.tabBarHeight = tabBarHeight;
    }


}
