/*
 * Lays a page out as a top bar container, one content view and a bottom bar container stacked
 * vertically, with an optional busy view placed exactly over the content area. The constructor
 * adds both bar containers while sectionsCreated is still false, so they become ordinary children;
 * every later addView call is turned into setPageContent instead. setBarsFromProperties inflates
 * the bars described by PageProperties into the containers and routes their click events to
 * onToolbarItemClicked or onToolbarBackClicked, while applyProperties inflates the busy view. When
 * contentUnderTopBar is set, the content starts at the top edge beneath the top bar instead of
 * below it.
 */
package view.page;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import application.Dumbstruck;

import page.Page;
import page.PageInfo;
import page.PageProperties;

import toolbar.NavigateBackToolbar;
import toolbar.TitleToolbar;
import toolbar.ToolbarItem;
import toolbar.ToolbarItemContainer;

public class PageTemplate extends ViewGroup {
    /**
     * Stays false until the constructor has added both bar containers; addView checks it to choose
     * between plain ViewGroup behavior and replacing the page content.
     */
    private boolean sectionsCreated = false;
    /**
     * Kept even while no busy view exists, so applyProperties can give a busy view inflated later
     * the matching visibility.
     */
    private boolean isBusy;
    /**
     * When true, onMeasure does not subtract the top bar height from the content height, and
     * onLayout starts the content at the top padding edge.
     */
    private boolean contentUnderTopBar;

    /* -- Main Content Section -- */
    protected View pageContent;
    protected View busyView;
    /* -- End Main Content Section -- */

    /* -- Toolbar Section -- */
    protected FrameLayout topBarContainer;
    protected FrameLayout bottomBarContainer;
    /**
     * Bars most recently built by setBarsFromProperties; setTopBar and setBottomBar alone do not
     * change these fields.
     */
    protected View primaryTopBar;
    protected View primaryBottomBar;
    /* -- End Toolbar Section -- */

    public void applyProperties(PageProperties properties) {
        // Inflates the busy view at most once, and only when the properties name a nonzero layout
        // resource.
        if (busyView == null && properties.getBusyLayout() != 0) {
            busyView = LayoutInflater.from(getContext()).inflate(properties.getBusyLayout(), this, false);
            busyView.setVisibility(isBusy ? VISIBLE : GONE);

            // super.addView skips this class's override, which would otherwise make the busy view
            // the page content; index -1 appends it after the other children, so it is drawn last,
            // over the content.
            super.addView(busyView, -1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setBarsFromProperties(PageProperties properties, PageInfo info) {
        // Create toolbars
        View toolbar = null;
        View bottomBar = null;
        contentUnderTopBar = properties.isContentUnderTopBar();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (inflater != null) {
            if (properties.getTopBarResId() != 0) {
                // Outside edit mode a binded bar is created through PageInfo; in the layout editor
                // plain inflation is used. In both cases the bar is not attached yet, since
                // setTopBar adds it later.
                if (properties.isTopBarBinded() && !isInEditMode()) {
                    toolbar = info.createBindedTopBar(inflater, properties.getTopBarResId(), topBarContainer, false);
                }
                else {
                    toolbar = inflater.inflate(properties.getTopBarResId(), topBarContainer, false);
                }

                // Item containers receive every ToolbarItem value and forward clicks to
                // onToolbarItemClicked; because of the else-if, only a toolbar that is not an item
                // container gets its back click wired.
                if (toolbar instanceof ToolbarItemContainer) {
                    ((ToolbarItemContainer)toolbar).setItems(ToolbarItem.values());
                    ((ToolbarItemContainer)toolbar).getItemClickEventHandler().addInstance(this, (container, item) -> onToolbarItemClicked((ToolbarItemContainer) container, (ToolbarItem)item));
                }
                else if (toolbar instanceof NavigateBackToolbar) {
                    ((NavigateBackToolbar)toolbar).getBackClickEventHandler().addInstance(this, (toolbar1, v) -> onToolbarBackClicked((NavigateBackToolbar) toolbar1, (View) v));
                }

                // Checked apart from the branch above, so any TitleToolbar gets the title and
                // typeface whatever its other types.
                if (toolbar instanceof TitleToolbar) {
                    ((TitleToolbar) toolbar).setTitle(properties.getTitle());
                    ((TitleToolbar) toolbar).setTitleTypeface(properties.getTitleFont());

                    // A zero size leaves the toolbar's own title size; any other value is applied
                    // in pixels.
                    if (properties.getTitleTextSize() != 0) {
                        ((TitleToolbar) toolbar).setTitleSize(TypedValue.COMPLEX_UNIT_PX, properties.getTitleTextSize());
                    }
                }
            }

            if (properties.getBottomBarResId() != 0) {
                // The bottom bar's binding is decided by the same isTopBarBinded flag as the top
                // bar.
                if (properties.isTopBarBinded() && !isInEditMode()) {
                    bottomBar = info.createBindedBottomBar(inflater, properties.getBottomBarResId(), bottomBarContainer, false);
                }
                else {
                    bottomBar = inflater.inflate(properties.getBottomBarResId(), bottomBarContainer, false);
                }

                // Only item-container bottom bars are wired; bottom bars get no back or title
                // handling.
                if (bottomBar instanceof ToolbarItemContainer) {
                    ((ToolbarItemContainer)bottomBar).setItems(ToolbarItem.values());
                    ((ToolbarItemContainer)bottomBar).getItemClickEventHandler().addInstance(this, (container, item) -> onToolbarItemClicked((ToolbarItemContainer) container, (ToolbarItem)item));
                }
            }

            // Runs even when a resource id is zero; the null bar then empties that container,
            // clearing any earlier bar.
            setTopBar(toolbar);
            setBottomBar(bottomBar);

            primaryTopBar = toolbar;
            primaryBottomBar = bottomBar;
        }
    }

    //region Event Handlers
    protected void onToolbarItemClicked(ToolbarItemContainer toolbar, ToolbarItem item) {
        // Items with a null or empty app event are not tracked, but navigation to the item's
        // request happens either way.
        if (!TextUtils.isEmpty(item.getAppEvent())) {
            Dumbstruck.EventTracking().trackEvent(item.getAppEvent());
        }

        Dumbstruck.Navigation().navigate()
                .setNavigationRequest(item.getNavigationRequest())
                .go();
    }

    protected void onToolbarBackClicked(NavigateBackToolbar toolbar, View v) {
        // An Activity context handles the back press; otherwise a view that implements Page
        // handles it itself; if neither holds, the click does nothing.
        if (getContext() instanceof Activity) {
            ((Activity)getContext()).onBackPressed();
        }
        else if (this instanceof Page) {
            ((Page)this).onBackPressed();
        }
    }

    //region Constructors
    public PageTemplate(Context context) {
        this(context, null);
    }

    public PageTemplate(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageTemplate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Create top bar container
        topBarContainer = new FrameLayout(context);
        // The override still sees sectionsCreated as false here, so each container becomes a plain
        // child, at indices 0 and 1.
        addView(topBarContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Create bottom bar container
        bottomBarContainer = new FrameLayout(context);
        addView(bottomBarContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        sectionsCreated = true;
    }
    //endregion

    //region Modification Methods
    public void setTopBar(View barView) {
        // Clearing first keeps at most one bar in the container.
        topBarContainer.removeAllViews();
        if (barView != null) {
            topBarContainer.addView(barView);
        }
    }

    public void setBottomBar(View barView) {
        bottomBarContainer.removeAllViews();
        if (barView != null) {
            bottomBarContainer.addView(barView);
        }
    }

    /**
     * Passing null removes the current content and leaves the page empty.
     */
    public void setPageContent(View contentView) {
        if (pageContent != null) {
            removeView(pageContent);
        }

        pageContent = contentView;
        if (pageContent != null) {
            // Index 0 puts the content before the bar containers and the busy view, so those draw
            // over it; the params passed here are always MATCH_PARENT.
            super.addView(pageContent, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        if (!sectionsCreated) { // Use default behavior
            super.addView(child, index, params);
        }
        else { // Use page-specific behavior
            // Ensure only a single direct child exists.
            if (pageContent != null && pageContent instanceof ViewGroup) {
                // Only thrown when the current content is a ViewGroup; current content of any
                // other type is replaced by the new child.
                throw new RuntimeException("A page can only contain a single direct child (ContentView).");
            }

            // Fix layout params
            child.setLayoutParams(params);

            // Set page content
            setPageContent(child);
        }
    }
    //endregion

    //region Layout Methods
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // The page takes its width as given, so any width mode other than EXACTLY is rejected.
        if (widthMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException(getClass().getSimpleName() + " can only be used " +
                    "with android:layout_width=\"MATCH_PARENT\" (or fill_parent)");
        }

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Children get the width minus horizontal padding, still in EXACTLY mode.
        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize - getPaddingLeft() - getPaddingRight(), widthMode);
        final int childAvailHeight = heightSize - getPaddingTop() - getPaddingBottom();

        // Measure top and bottom bars
        topBarContainer.measure(childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(topBarContainer.getVisibility() != GONE ? childAvailHeight : 0, MeasureSpec.AT_MOST));
        // The bottom bar may use only what the top bar left; with 1000 px available and a 100 px
        // top bar it gets at most 900. A GONE container is measured with a limit of 0.
        bottomBarContainer.measure(childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(bottomBarContainer.getVisibility() != GONE ? childAvailHeight - topBarContainer.getMeasuredHeight() : 0, MeasureSpec.AT_MOST));

        // Measure page content
        int contentHeightAvailable = childAvailHeight - (contentUnderTopBar ? 0 : topBarContainer.getMeasuredHeight()) - bottomBarContainer.getMeasuredHeight();
        int contentWidth = 0;
        int contentHeight = 0;

        if (pageContent != null && pageContent.getVisibility() != GONE) {
            // The content reuses the parent's height mode, so under UNSPECIFIED it picks its own
            // height.
            pageContent.measure(childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(contentHeightAvailable, heightMode));
            contentWidth = pageContent.getMeasuredWidth();
            contentHeight = pageContent.getMeasuredHeight();
        }

        if (busyView != null && busyView.getVisibility() != GONE) {
            // The busy view is forced to the content's measured size, or 0 by 0 when there is no
            // visible content.
            busyView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }

        // Height is the sum of the bars, the content and the vertical padding instead of the
        // offered height; for 100 + 750 + 150 with no padding it is 1000.
        setMeasuredDimension(widthSize, topBarContainer.getMeasuredHeight() + contentHeight + bottomBarContainer.getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int topBarL = getPaddingLeft();
        int topBarT = getPaddingTop();
        int topBarR = r - l - getPaddingRight();
        // A GONE top bar adds no height, so the content then starts at the top padding.
        int topBarB = topBarT + (topBarContainer.getVisibility() != GONE ? topBarContainer.getMeasuredHeight() : 0);

        boolean pageContentAvailable = pageContent != null && pageContent.getVisibility() != GONE;

        // Content starts below the top bar unless it is drawn underneath it
        int contentL = topBarL;
        int contentT = contentUnderTopBar ? topBarT : topBarB;
        int contentR = topBarR;
        // Without visible content contentB equals contentT, so the bottom bar follows the top bar
        // directly.
        int contentB = contentT + (pageContentAvailable ? pageContent.getMeasuredHeight() : 0);

        if (pageContentAvailable) {
            pageContent.layout(contentL, contentT, contentR, contentB);
        }

        if (busyView != null && busyView.getVisibility() != GONE) {
            busyView.layout(contentL, contentT, contentR, contentB);
        }

        topBarContainer.layout(topBarL, topBarT, topBarR, topBarB);

        int bottomBarL = contentL;
        // The bottom bar starts at the content's bottom edge, not at the view's bottom: top bar 0
        // to 100, content 100 to 850, bottom bar 850 to 1000.
        int bottomBarT = contentB;
        int bottomBarR = contentR;
        int bottomBarB = contentB + bottomBarContainer.getMeasuredHeight();

        if (bottomBarContainer.getVisibility() != GONE) {
            bottomBarContainer.layout(bottomBarL, bottomBarT, bottomBarR, bottomBarB);
        }
    }

    public void showTopBar() {
        topBarContainer.setVisibility(VISIBLE);
    }

    public void hideTopBar() {
        // GONE takes the bar out of both measuring and layout, which gives its height to the
        // content.
        topBarContainer.setVisibility(GONE);
    }

    public void showBottomBar() {
        bottomBarContainer.setVisibility(VISIBLE);
    }

    public void hideBottomBar() {
        bottomBarContainer.setVisibility(GONE);
    }

    public boolean isBusy() {
        return isBusy;
    }

    public void setIsBusy(boolean isBusy) {
        // Acts only on a real change; with no busy view yet the flag is just stored, and
        // applyProperties uses it when it inflates one.
        if (this.isBusy != isBusy) {
            this.isBusy = isBusy;

            if (busyView != null) {
                busyView.setVisibility(isBusy ? VISIBLE : GONE);
            }
        }
    }

    public View getContentView() {
        // Whatever setPageContent last stored, which may be null.
        return pageContent;
    }
}
