/*
 * Builds a page shell: a FrameLayout whose one direct child is a CoordinatorLayout. In drawing
 * order, the coordinator holds the page content, an app bar whose toolbar layout holds the top
 * bars and a shadow view, an optional busy overlay, and a bottom bar container. RootPageView in
 * this package calls applyProperties during construction and setBarsFromProperties on its first
 * top-level updateInfo. After construction, any view added to the template itself is redirected
 * into the content. Every change to the bottom bar, content or busy view reruns
 * setContentMarginFromBottomBar, which keeps the bottom margin of content and busy view in step
 * with the bar's height minus the shadow band.
 */
package view.page;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import navigation.NavigationRequest;

import page.PageInfo;
import page.PageProperties;

import toolbar.NavigateBackToolbar;
import toolbar.TitleToolbar;
import toolbar.ToolbarItem;
import toolbar.ToolbarItemContainer;

import util.DisplayUtil;

import view.DumbstruckAppBarLayout;
import view.toolbar.AppBarLayout;
import view.toolbar.BottomBarLayout;
import view.toolbar.PageToolbarLayout;

public class RootPageTemplate extends FrameLayout
{

    /**
     * Passed as an index to addTopBar, it appends the bar after every existing child of the
     * toolbar layout; setBarsFromProperties uses it for the primary top bar.
     */
    public static final int INDEX_TOP_BAR = -1;

    private static final float SHADOW_HEIGHT_DP = 4f;

    protected CoordinatorLayout coordinatorLayout;

    protected PageToolbarLayout pageToolbarLayout;

    protected DumbstruckAppBarLayout topBarContainer;

    protected View topBarShadow;
    protected View bottomBarShadow;

    /**
     * Shadow height in pixels, converted once per instance. It is the negative static offset given
     * to every content behaviour, the top margin above the bottom bar, and the amount subtracted
     * from the bar height when computing the content margin.
     */
    protected int shadowHeight = DisplayUtil.dpToPx(SHADOW_HEIGHT_DP);

    protected BottomBarLayout bottomBarContainer;

    protected View pageContent;

    protected View busyView;
    /**
     * The bars built from PageProperties by setBarsFromProperties; each is null when the
     * properties name no layout for it.
     */
    protected View primaryTopBar;
    protected View primaryBottomBar;

    /**
     * Stays false while the constructor adds the coordinator through addView, so that call reaches
     * FrameLayout; once true, addView redirects children into the page content.
     */
    private boolean sectionsCreated = false;
    /**
     * Kept even before a busy view exists, so applyProperties can inflate the busy view with the
     * matching visibility.
     */
    private boolean isBusy;


    public RootPageTemplate(Context context)
    {
        this(context, null);
    }

    public RootPageTemplate(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RootPageTemplate(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Added while sectionsCreated is still false, so the overridden addView passes it straight
        // to FrameLayout.
        coordinatorLayout = new CoordinatorLayout(context);
        addView(coordinatorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // toolbar setup
        topBarContainer = new DumbstruckAppBarLayout(context, null);
        topBarContainer.setBackgroundColor(Color.TRANSPARENT);
        // Target elevation and elevation are both zeroed, so the app bar itself casts no system
        // shadow and only the drawable-based shadow views are shown.
        topBarContainer.setTargetElevation(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            topBarContainer.setElevation(0);
        }
        coordinatorLayout.addView(topBarContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        pageToolbarLayout = new PageToolbarLayout(context);
        AppBarLayout.LayoutParams toolbarParams = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, AppBarLayout.LayoutParams.WRAP_CONTENT);
        toolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        topBarContainer.addView(pageToolbarLayout, toolbarParams);

        // content setup
        pageContent = new FrameLayout(context);
        CoordinatorLayout.LayoutParams contentParams = new CoordinatorLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        DumbstruckAppBarLayout.ScrollingViewBehavior contentBehavior = new DumbstruckAppBarLayout.ScrollingViewBehavior();
        contentBehavior.setStaticOffset(-shadowHeight);
        contentParams.setBehavior(contentBehavior);
        // Index 0 puts the content beneath the app bar and bottom bar. The busy view and any
        // replacement content get the same behaviour and static offset, so they all follow the app
        // bar alike.
        coordinatorLayout.addView(pageContent, 0, contentParams);


        // top bar shadow
        topBarShadow = new View(context);
        topBarShadow.setBackground(getResources().getDrawable(R.drawable.content_shadow_top));
        topBarShadow.setVisibility(GONE);
        topBarShadow.setMinimumHeight(shadowHeight);
        topBarShadow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, shadowHeight));
        // Becomes child 0 of the toolbar layout; addTopBar's default index 1 places bars right
        // after it, and it stays hidden until the first bar is added.
        pageToolbarLayout.addView(topBarShadow, 0);

        //bottom bar setup
        bottomBarContainer = new BottomBarLayout(context);
        CoordinatorLayout.LayoutParams bottomParams = new CoordinatorLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomParams.gravity = Gravity.BOTTOM | Gravity.END;
        coordinatorLayout.addView(bottomBarContainer, bottomParams);

        // bottom bar shadow
        bottomBarShadow = new View(context);
        bottomBarShadow.setBackground(getResources().getDrawable(R.drawable.content_shadow_bottom));
        // Not attached here; setBottomBar adds it to the bottom container together with each new
        // bar.
        bottomBarShadow.setVisibility(GONE);

        sectionsCreated = true;

        // Turning off clipping on these three levels lets their children draw outside their
        // parent's bounds.
        coordinatorLayout.setClipChildren(false);
        topBarContainer.setClipChildren(false);
        pageToolbarLayout.setClipChildren(false);

    }


    public void applyProperties(PageProperties pageProps)
    {

        bottomBarContainer.setCollapsible(pageProps.isCollapsibleBottomBar());

        // Inflates the busy layout only once, so a later call with another busy layout keeps the
        // first view; a layout id of zero means no busy view.
        if (busyView == null && pageProps.getBusyLayout() != 0)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // Inflated with this view as parent only to get proper layout params; it is attached
            // to the coordinator below.
            busyView = layoutInflater.inflate(pageProps.getBusyLayout(), this, false);
            busyView.setVisibility(isBusy ? VISIBLE : GONE);
            CoordinatorLayout.LayoutParams contentParams = new CoordinatorLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            DumbstruckAppBarLayout.ScrollingViewBehavior contentBehavior = new DumbstruckAppBarLayout.ScrollingViewBehavior();
            contentBehavior.setStaticOffset(-shadowHeight);
            contentParams.setBehavior(contentBehavior);
            busyView.setLayoutParams(contentParams);

            // Runs after the busy view has margin-capable params, so setContentBottomMargin
            // already gives it the bottom margin the content has.
            setContentMarginFromBottomBar();
            int barIndex = coordinatorLayout.indexOfChild(bottomBarContainer);
            // Inserted at the bottom container's index, so it draws over the content and top bar
            // but under the bottom bar. The same params object keeps the margin just set.
            coordinatorLayout.addView(busyView, barIndex, contentParams);
        }
    }

    /**
     * Builds the top and bottom bars named by the properties, wires their click events, then
     * installs them. A zero resource id yields no bar, and passing null to setBottomBar clears any
     * current bottom bar.
     */
    public void setBarsFromProperties(PageProperties pageProps, PageInfo pageInfo)
    {
        View newTopBar = null;
        View newBottomBar = null;

        LayoutInflater myLayoutInflater = LayoutInflater.from(getContext());
        if (myLayoutInflater != null)
        {
            if (pageProps.getTopBarResId() != 0)
            {
                // Bound bars are created through pageInfo; in the layout editor plain inflation is
                // used instead.
                if (pageProps.isTopBarBinded() && !isInEditMode())
                {
                    newTopBar = pageInfo.createBindedTopBar(myLayoutInflater, pageProps.getTopBarResId(), pageToolbarLayout, false);
                }
                else
                {
                    // The toolbar layout is given only to produce fitting layout params; the bar
                    // is attached later by addTopBar.
                    newTopBar = myLayoutInflater.inflate(pageProps.getTopBarResId(), pageToolbarLayout, false);
                }

                // A container receives every ToolbarItem and routes its clicks to
                // onToolbarItemClicked; only a bar that is not a container can get the back-click
                // hookup.
                if (newTopBar instanceof ToolbarItemContainer)
                {
                    ((ToolbarItemContainer) newTopBar).setItems(ToolbarItem.values());
                    ((ToolbarItemContainer) newTopBar).getItemClickEventHandler().addInstance(this, (sender, eventData) -> RootPageTemplate.this.onToolbarItemClicked((ToolbarItemContainer) sender, (ToolbarItem) eventData));
                }
                else if (newTopBar instanceof NavigateBackToolbar)
                {
                    ((NavigateBackToolbar) newTopBar).getBackClickEventHandler().addInstance(this, (sender, eventData) -> RootPageTemplate.this.onToolbarBackClicked((NavigateBackToolbar) sender, (View) eventData));
                }

                // Checked on its own, so a container or back toolbar that is also a TitleToolbar
                // gets the title too.
                if (newTopBar instanceof TitleToolbar)
                {
                    ((TitleToolbar) newTopBar).setTitle(pageProps.getTitle());
                    ((TitleToolbar) newTopBar).setTitleTypeface(pageProps.getTitleFont());

                    // A size of zero keeps the toolbar's own title size; any other value is
                    // applied in pixels.
                    if (pageProps.getTitleTextSize() != 0)
                    {
                        ((TitleToolbar) newTopBar).setTitleSize(TypedValue.COMPLEX_UNIT_PX, pageProps.getTitleTextSize());
                    }
                }

                if (newTopBar != null && pageProps.getTopBarBackground() != null)
                {
                    newTopBar.setBackground(pageProps.getTopBarBackground());
                }
            }

            if (pageProps.getBottomBarResId() != 0)
            {
                if (pageProps.isBottomBarBinded() && !isInEditMode())
                {
                    newBottomBar = pageInfo.createBindedBottomBar(myLayoutInflater, pageProps.getBottomBarResId(), bottomBarContainer, false);
                }
                else
                {
                    newBottomBar = myLayoutInflater.inflate(pageProps.getBottomBarResId(), bottomBarContainer, false);
                }

                if (newBottomBar instanceof ToolbarItemContainer)
                {
                    ((ToolbarItemContainer) newBottomBar).setItems(ToolbarItem.values());
                    ((ToolbarItemContainer) newBottomBar).getItemClickEventHandler().addInstance(this, (sender, eventData) -> RootPageTemplate.this.onToolbarItemClicked((ToolbarItemContainer) sender, (ToolbarItem) eventData));
                }
            }

            // INDEX_TOP_BAR appends the bar after the shadow and any bars added earlier; addTopBar
            // ignores a null bar.
            addTopBar(newTopBar, INDEX_TOP_BAR);
            setBottomBar(newBottomBar);

            // Stored even when null, replacing any previous primary bars.
            primaryTopBar = newTopBar;
            primaryBottomBar = newBottomBar;
        }
    }


    /**
     * Tracks the item's app event only when its name is non-empty, then navigates with the item's
     * own request.
     */
    protected void onToolbarItemClicked(ToolbarItemContainer toolbar, ToolbarItem item)
    {
        if (!TextUtils.isEmpty(item.getAppEvent()))
        {
            Dumbstruck.EventTracking().trackEvent(item.getAppEvent());
        }

        Dumbstruck.Navigation().navigate().setNavigationRequest(item.getNavigationRequest()).go();
    }

    protected void onToolbarBackClicked(NavigateBackToolbar toolbar, View eventData)
    {
        Dumbstruck.Navigation().navigate().setNavigationRequest(NavigationRequest.GO_BACK).go();
    }


    /**
     * Index 1 places the bar right after child 0, which after construction is topBarShadow, so it
     * goes before bars appended earlier.
     */
    public void addTopBar(View v)
    {
        addTopBar(v, 1);
    }

    public void addTopBar(View v, int index)
    {
        if (v != null)
        {
            // For example, with three children, -2 maps to 3 + (-2 + 1) = 2, just before the last
            // child.
            if (index < 0)
            {
                // negative index counts from the end; -1 appends after the last child
                index = pageToolbarLayout.getChildCount() + (index + 1);
            }

            pageToolbarLayout.addView(v, index);
            // Any added bar reveals the top shadow, and this class never hides it again.
            topBarShadow.setVisibility(VISIBLE);
        }
    }

    /**
     * Replaces everything the bottom container holds, including the old shadow, with v plus the
     * shadow. Null leaves the container empty, and the content margin is recomputed either way.
     */
    public void setBottomBar(View v)
    {
        bottomBarContainer.removeAllViews();
        if (v != null)
        {
            bottomBarShadow.setVisibility(VISIBLE);

            // Copying v's own params keeps its size; the top margin of shadowHeight moves the bar
            // down by the shadow's height.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(v.getLayoutParams());
            params.topMargin = shadowHeight;

            bottomBarContainer.addView(v, -1, params);
            // Added last, so it draws over the bar; it is full width and shadowHeight tall.
            bottomBarContainer.addView(bottomBarShadow, ViewGroup.LayoutParams.MATCH_PARENT, shadowHeight);
        }

        setContentMarginFromBottomBar();
    }


    /**
     * Swaps the content view in the coordinator. Null only removes the old view, after which the
     * next child passed to addView becomes the content.
     */
    public void setPageContent(View pageContent)
    {
        if (this.pageContent != null)
        {
            coordinatorLayout.removeView(this.pageContent);
        }
        this.pageContent = pageContent;

        if (pageContent != null)
        {
            // Fresh params replace whatever the new view carried, giving it the same behaviour and
            // offset as the default content.
            CoordinatorLayout.LayoutParams contentParams = new CoordinatorLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            DumbstruckAppBarLayout.ScrollingViewBehavior contentBehavior = new DumbstruckAppBarLayout.ScrollingViewBehavior();
            contentBehavior.setStaticOffset(-shadowHeight);
            contentParams.setBehavior(contentBehavior);
            pageContent.setLayoutParams(contentParams);

            // Runs after the field and params are set, so the new view gets the current bottom
            // margin.
            setContentMarginFromBottomBar();
            // Index 0 keeps the new content beneath the bars and the busy view.
            coordinatorLayout.addView(pageContent, 0, contentParams);
        }
    }

    /**
     * Picks the bottom margin for the content and busy view. An empty or absent bar gives 0, and a
     * collapsible bar also gives 0, reserving no space. Otherwise the margin is the bar's height
     * without the shadow band.
     */
    protected void setContentMarginFromBottomBar()
    {
        if (bottomBarContainer != null && bottomBarContainer.getChildCount() != 0)
        {
            if (bottomBarContainer.isCollapsible())
            {
                setContentBottomMargin(0);
            }
            else
            {
                // A measured container with no pending layout is used directly: measured 68 px
                // with a 12 px shadow (4 dp at density 3) gives a 56 px margin.
                if (bottomBarContainer.getMeasuredHeight() > 0 && !bottomBarContainer.isLayoutRequested())
                {
                    setContentBottomMargin(bottomBarContainer.getMeasuredHeight() - shadowHeight);
                }
                else
                {
                    // Without a usable measurement, the fixed heights of the children other than
                    // the shadow are summed. A 56 px bar gives 56, the same result as the measured
                    // path, because the shadow's margin band is not counted.
                    boolean isBarSizeFixed = true;
                    int fixedBoundsSum = 0;
                    int childCount = bottomBarContainer.getChildCount();
                    for (int i = 0; i < childCount; i++)
                    {
                        View child = bottomBarContainer.getChildAt(i);

                        if (child != bottomBarShadow)
                        {
                            FrameLayout.LayoutParams childNewParams = new FrameLayout.LayoutParams(child.getLayoutParams());

                            // MATCH_PARENT and WRAP_CONTENT are negative, so either one means the
                            // height is only known after layout.
                            if (childNewParams.height < 0)
                            {
                                // if any bounding view has dynamic size break
                                isBarSizeFixed = false;
                                break;
                            }

                            fixedBoundsSum += childNewParams.height;
                        }
                    }

                    if (isBarSizeFixed)
                    {
                        setContentBottomMargin(fixedBoundsSum);
                    }
                    else
                    {
                        // bottom bar size was not ready yet, wait till the view tree is drawn and calculate again
                        ViewTreeObserver observer = bottomBarContainer.getViewTreeObserver();
                        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                        {
                            // By the time this runs, layout has completed, so getHeight is read
                            // instead of a measurement.
                            @Override
                            public void onGlobalLayout()
                            {
                                // only needed once
                                bottomBarContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                // get bars current view bounds size
                                RootPageTemplate.this.setContentBottomMargin(bottomBarContainer.getHeight() - shadowHeight);
                            }
                        });
                    }
                }
            }
        }
        else
        {
            // With no bar, the content and busy view reach the bottom.
            setContentBottomMargin(0);
        }
    }

    /**
     * Applies one bottom margin to the content and busy view when their params support margins.
     * Params are re-set only when the value changes, since setLayoutParams requests a new layout.
     */
    protected void setContentBottomMargin(int amount)
    {
        if (pageContent != null && pageContent.getLayoutParams() instanceof MarginLayoutParams)
        {
            MarginLayoutParams contentLayoutParams = ((MarginLayoutParams) pageContent.getLayoutParams());
            if (contentLayoutParams.bottomMargin != amount)
            {
                contentLayoutParams.bottomMargin = amount;
                pageContent.setLayoutParams(contentLayoutParams);
            }
        }
        if (busyView != null && busyView.getLayoutParams() instanceof MarginLayoutParams)
        {
            MarginLayoutParams busyLayoutParams = ((MarginLayoutParams) busyView.getLayoutParams());
            if (busyLayoutParams.bottomMargin != amount)
            {
                busyLayoutParams.bottomMargin = amount;
                busyView.setLayoutParams(busyLayoutParams);
            }
        }
    }


    /**
     * Returns how far the app bar shifts content under parentView. The result is 0 when parentView
     * is null, when the app bar's behaviour is of another type, or when parentView does not depend
     * on the app bar in the coordinator.
     */
    public int getContentOffset(View parentView)
    {
        int offset = 0;
        if (parentView != null)
        {
            // These are the app bar's params; the coordinator converted the FrameLayout params it
            // was added with into CoordinatorLayout params during addView.
            CoordinatorLayout.LayoutParams contentLayoutParams = ((CoordinatorLayout.LayoutParams) topBarContainer.getLayoutParams());

            CoordinatorLayout.Behavior contentBehavior = contentLayoutParams.getBehavior();
            if (contentBehavior instanceof DumbstruckAppBarLayout.Behavior && coordinatorLayout.getDependencies(parentView).contains(topBarContainer))
            {
                int delta = ((DumbstruckAppBarLayout.Behavior) contentBehavior).getTopBottomOffsetForScrollingSiblingNew();

                int range = topBarContainer.getHeight();

                int offsetB = coordinatorLayout.getHeight() - parentView.getHeight();
                // Example: an app bar 200 tall, a coordinator 1000 tall and a parentView 800 tall
                // give offsetB 200; with delta -50 the result is 200 - 200 - 50 = -50.
                offset = range - offsetB + delta;
            }
        }
        return offset;
    }


    /**
     * The public addView overloads end here. During construction, children go to FrameLayout.
     * Afterwards a ViewGroup content receives them with index and params unchanged; any other
     * content, or none, is replaced by the child itself, whose params setPageContent then
     * overwrites.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        if (!sectionsCreated)
        {
            super.addView(child, index, params);
        }
        else if (pageContent != null && pageContent instanceof ViewGroup)
        {
            ((ViewGroup) pageContent).addView(child, index, params);
        }
        else
        {
            child.setLayoutParams(params);
            setPageContent(child);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // A width that is not exact, such as from wrap_content, fails at measure time.
        if (widthMode != MeasureSpec.EXACTLY)
        {
            throw new IllegalStateException(getClass().getSimpleName() + " can only be used with android:layout_width=\"MATCH_PARENT\" (or fill_parent)");
        }

        int widthVal = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightVal = MeasureSpec.getSize(heightMeasureSpec);

        // The width keeps the incoming mode and loses the horizontal padding; for example, 1080
        // with 16 px on each side gives 1048.
        int wMeasSpec = MeasureSpec.makeMeasureSpec(widthVal - getPaddingLeft() - getPaddingRight(), widthMode);

        int maxHeight = heightVal - getPaddingTop() - getPaddingBottom();
        // Height is forced to EXACTLY whatever the incoming mode, so the coordinator fills the
        // offered height minus vertical padding; for example, 1920 with 24 px top padding gives
        // 1896.
        int hMeasSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);

        coordinatorLayout.measure(wMeasSpec, hMeasSpec);

        // Reports the raw spec sizes with padding included; the coordinator is the only child this
        // measures.
        setMeasuredDimension(widthVal, heightVal);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Places the coordinator inside the padding at its measured height; r - l is this view's
        // width in its own coordinates.
        int behaviourStart = getPaddingLeft();
        int behaviourEnd = r - l - getPaddingRight();
        int behaviourTop = getPaddingTop();
        int n = coordinatorLayout.getMeasuredHeight();
        int behaviourBottom = behaviourTop + n;
        coordinatorLayout.layout(behaviourStart, behaviourTop, behaviourEnd, behaviourBottom);
    }

    public void showTopBar()
    {
        topBarContainer.setVisibility(VISIBLE);
    }

    /**
     * Uses GONE, so the hidden bar takes no space in the coordinator.
     */
    public void hideTopBar()
    {
        topBarContainer.setVisibility(GONE);
    }

    public void showBottomBar()
    {
        bottomBarContainer.setVisibility(VISIBLE);
    }

    public void hideBottomBar()
    {
        bottomBarContainer.setVisibility(GONE);
    }

    public boolean isBusy()
    {
        return isBusy;
    }

    /**
     * Applies only a change. If no busy view exists yet, the flag waits until applyProperties
     * inflates one.
     */
    public void setIsBusy(boolean isBusy)
    {
        if (this.isBusy != isBusy)
        {
            this.isBusy = isBusy;

            if (busyView != null)
            {
                busyView.setVisibility(isBusy ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Returns the default FrameLayout, a view set with setPageContent, a view adopted through
     * addView, or null.
     */
    public View getContentView()
    {
        return pageContent;
    }

}
