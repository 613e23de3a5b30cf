/*
 * Hosts several page layouts, named by the child layout ids in its attributes, as the pages of a
 * MultiPageViewPager that fills this page's content area. The constructor reads the attributes,
 * builds the pager, inflates the children and hands them to the pager. updateInfo then caches the
 * binding, sets up the bars once and passes this view to each child as its parent. The current
 * child is tracked both as a pager index and as a layout id: pager changes are mapped back to
 * layout ids through childResArray and reported on currentChildChangedEvent, while setCurrentChild
 * maps the other way. Lifecycle and back-press calls go to a PageHelper.
 */
package view.page;

import android.content.Context;
import android.content.Intent;
import android.databinding.BindingAdapter;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import application.Dumbstruck;

import binding.PropertyToSource;

import com.evdevo.dumbstruck.R;

import event.Event;
import event.EventHandler;

import java.util.ArrayList;
import java.util.List;

import page.Page;
import page.PageHelper;
import page.PageInfo;
import page.PageProperties;

import util.ThreadUtil;

import view.MultiPageViewPager;

import viewmodel.PageViewModel;

/**
 * Takes multiple layout resources as inner pages of itself.
 */
public class MultiPageView<T extends PageViewModel> extends RootPageTemplate implements Page<T>
{
    protected MultiPageViewPager contentView;
    protected final PageProperties pageProperties;

    protected PageInfo<T> pageInfo;
    protected final PageHelper pageHelper = new PageHelper(this);

    /**
     * Becomes true on the first updateInfo; until then, title and background updates pass null
     * instead of topBarContainer.
     */
    protected boolean barsSet;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    // The inflated child pages, and a map from each child's layout id to its page index.
    protected List<Page<?>> children;
    /**
     * Holds layout id to page index, and only for layouts that inflated to a Page.
     */
    protected final SparseArray<Integer> childResArray = new SparseArray<>();
    /**
     * Holds a layout id, not a pager index.
     */
    protected int currentChild;

    protected final EventHandler<MultiPageView, Integer> currentChildChangedEventHandler = new EventHandler<>();
    /**
     * The same object as the handler above, exposed under the Event type; listeners receive the
     * new child's layout id.
     */
    public final Event<MultiPageView, Integer> currentChildChangedEvent = currentChildChangedEventHandler;

    @BindingAdapter(value = {"currentChildToSource"})
    public static void setCurrentChildToSource(MultiPageView<?> view, final PropertyToSource<Integer> property)
    {
        if (property != null)
        {
            // Every child change is pushed back to the bound source as a layout id; each call to
            // this adapter adds another listener.
            view.currentChildChangedEvent.addInstance(view, (s, v) -> property.fromTarget(v));
        }
    }

    public MultiPageView(Context context)
    {
        this(context, null);
    }

    public MultiPageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MultiPageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        if (isInEditMode())
        {
            // In the layout editor the application is set up through createForEditMode before any
            // attributes are read.
            Dumbstruck.createForEditMode(context);
        }

        // Collect properties
        pageProperties = PageProperties.createFromAttributes(this, attrs, defStyle);
        pageInfo = new PageInfo<>(this);

        // We handle a lot of the properties ourselves
        applyProperties(pageProperties);

        // Set up view pager
        this.contentView = new MultiPageViewPager(context);
        this.contentView.setAccentColor(pageProperties.getAccentColor());
        this.contentView.setTabBarHeight(pageProperties.getTabBarHeight());
        // Pager page changes are routed into onCurrentPageChanged, which keeps currentChild in
        // step.
        this.contentView.pageChangedEvent.addInstance(this, (s, v) -> this.onCurrentPageChanged(s, (Integer) v));
        this.contentView.setId(R.id.multiPageViewPager);
        this.setPageContent(this.contentView);

        // Inflate child pages
        inflateChildren();

        // Add these to the pager
        this.contentView.setAdapter(children, pageToolbarLayout);

        // In the editor, updateInfo is called right away with no parent, so the bars and the child
        // info are set up there too.
        if (isInEditMode())
        {
            updateInfo(null);
        }
    }

    /**
     * Tries to get the child pages from the layout ids specified.
     */
    private void inflateChildren()
    {
        children = new ArrayList<>();
        // Starting from empty keeps each map value equal to a position in children.
        childResArray.clear();

        if (pageProperties.getChildResIds() != null)
        {
            for (Integer resId : pageProperties.getChildResIds())
            {
                // Non-positive ids are skipped because they cannot name a layout.
                if (resId > 0)
                {
                    View childView;
                    if (!isInEditMode())
                    {
                        // Outside the editor, children inflate through DataBindingUtil so they
                        // carry a binding; attachToParent is false, so the pager only supplies
                        // layout params and adds nothing here.
                        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), resId,
                                this.contentView, false);
                        childView = binding.getRoot();
                    }
                    else
                    {
                        childView = LayoutInflater.from(getContext()).inflate(resId,
                                this.contentView, false);
                    }

                    // Make sure the layout id is actually a page
                    if (childView instanceof Page)
                    {
                        // The index is taken before the add, so it equals the child's list
                        // position; for example, with ids {a, 0, b}, b maps to 1.
                        int index = children.size();
                        children.add((Page<?>) childView);
                        this.childResArray.put(resId, index);
                    }
                    else
                    {
                        Log.w(this.getClass().getSimpleName(), "Layout id: " + resId + " is not a page.");
                    }
                }
            }
        }

        this.pageInfo.setChildPages(children);
    }

    /**
     * Moves the current page to that @ index.
     */
    public void setPage(int page)
    {
        // Indexes outside the children list are ignored.
        if (page >= 0 && page < children.size())
        {
            this.contentView.setCurrentItem(page, false);
        }
    }

    /**
     * Moves the current page to the page that matches the layout id @ resId.
     */
    public void setCurrentChild(int childResId)
    {
        if (currentChild != childResId)
        {
            // currentChild is assigned before setPage, so if the pager's change callback re-enters
            // through onCurrentPageChanged with the same id, the equality check above stops it.
            currentChild = childResId;
            Integer pageInt = childResArray.get(childResId);
            // An id missing from the map falls back to page 0, yet currentChild still keeps that
            // id and the event reports it.
            int page = pageInt == null ? 0 : pageInt;
            if (this.contentView.getCurrentPage() != page)
            {
                this.setPage(page);
            }

            this.currentChildChangedEventHandler.trigger(this, currentChild);
        }
    }

    @Override
    public PageInfo<T> updateInfo(Page<?> parent)
    {
        if (parent != null)
        {
            // Only a top-level page is allowed; any parent causes an Error.
            throw new Error("MultiPageView cannot be a child page");
        }

        // Cache the data-binding of this view
        pageInfo.setBinding(DataBindingUtil.getBinding(this));

        // Set up the bars once
        if (!barsSet)
        {
            // Bars are built from the attributes only on the first call; later calls just refresh
            // the binding and the children.
            setBarsFromProperties(pageProperties, pageInfo);
        }
        barsSet = true;

        // Collect info on the child pages
        for (Page<?> page : this.contentView.getPages())
        {
            // Each child is told this view is its parent.
            page.updateInfo(this);
        }

        return pageInfo;
    }

    /**
     * Called when the current page is changed.
     */
    final void onCurrentPageChanged(MultiPageViewPager sender, Integer page)
    {
        this.pageHelper.setCurrentPage(page);

        // Valid indexes run from 0 to the map size minus one, because every map entry got the next
        // list position.
        if (page >= 0 && page < childResArray.size())
        {
            // Reverse lookup from page index to the key whose value is that index, whose layout id
            // then becomes the current child.
            int pageResArrayIdx = this.childResArray.indexOfValue(page);

            if (pageResArrayIdx >= 0)
            {
                setCurrentChild(childResArray.keyAt(pageResArrayIdx));
            }
        }
    }

    /**
     * Update the page title.
     */
    public void setPageTitle(final String title)
    {
        // Posted through the main-looper handler; before the bars exist, PageHelper gets null in
        // place of the container.
        ThreadUtil.postOnHandler(mainHandler, () -> this.pageHelper.setPageTitle(title, barsSet ? topBarContainer : null));
    }

    /**
     * Updates the top bar background.
     */
    public void setTopBarBackground(final Drawable topBarBackground)
    {
        ThreadUtil.postOnHandler(mainHandler, () -> this.pageHelper.setTopBarBackground(topBarBackground,
                barsSet ? topBarContainer : null));
    }

    /**
     * Sets the status bar color if possible.
     */
    public void setStatusBarColor(final int color)
    {
        // Unlike the title and background, this is handed to pageHelper at once, without posting
        // to the main handler.
        this.pageHelper.setStatusBarColor(color);
    }

    @Override
    public boolean onBackPressed()
    {
        // Back presses and the lifecycle calls below all go straight to the PageHelper created
        // with this view.
        return this.pageHelper.onBackPressed();
    }

    @Override
    public void onResume()
    {
        this.pageHelper.onResume();
    }

    @Override
    public void onPause()
    {
        this.pageHelper.onPause();
    }

    @Override
    public void onPreFinish()
    {
        this.pageHelper.onPreFinish();
    }

    @Override
    public void onFinish()
    {
        this.pageHelper.onFinish();
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data)
    {
        this.pageHelper.onResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isPaused()
    {
        return this.pageHelper.isPaused();
    }

    @Override
    public PageInfo<T> getPageInfo()
    {
        return pageInfo;
    }

    @Override
    public PageProperties getPageProperties()
    {
        return pageProperties;
    }

    @Override
    public T getVm()
    {
        // The view model is kept on pageInfo, not on this view.
        return this.pageInfo.getVm();
    }
}
