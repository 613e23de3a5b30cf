package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import binding.PropertyToSource;

import com.evdevo.dumbstruck.R;

import event.Event;

import java.util.ArrayList;

import util.MathUtils;

/**
 * A row of icon tabs with at most one selected. Equal spacing comes from margins that are added to
 * the tab container during measure and removed again after layout.
 */
public class IconTabView extends FrameLayout {

    private float density;
    private float scaledDensity;

    // Container for tabs. Used to...
    //  * add tabs
    //  * position tabs using left and right margins
    private LinearLayout tabContainer;

    // The tab views, in display order. Used to map clicks to the selectedTab index.
    private ArrayList<ImageView> tabs;

    /**
     * Event utilized to indicate to the owner of this view the newly selected tab.
     */
    public TabSelectedEvent tabSelectedEventHandler = new TabSelectedEvent();
    /**
     * This override lets the enclosing IconTabView call trigger. Without it, Event's protected
     * trigger cannot be reached from this package.
     */
    public static class TabSelectedEvent extends Event<IconTabView, Integer> {
        @Override protected void trigger(IconTabView sender, Integer args) {
            super.trigger(sender, args);
        }
    }
    @BindingAdapter("dumbstruck:selectedTabToSource")
    public static void setSelectedTabToSource(IconTabView view, final PropertyToSource<Integer> property){
        view.tabSelectedEventHandler.addInstance(view, (s,e) -> property.fromTarget(e));
    }

    // the currently selected tab. Will be updated to the index of the child selected, or to -1 for none.
    int selectedTab = -1;

    // used for equal spacing Layouts
    private int equalSpacingMargin;
    private int preservedMarginLeft;
    private int preservedMarginRight;
    private boolean marginsAdjusted;
    private int marginCalcWidth;

    public IconTabView(Context context) {
        this(context, null);
    }
    public IconTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public IconTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        tabs = new ArrayList<ImageView>();

        // create and add the tab container
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // apply default colors for the tab background
        if (getBackground() == null) {
            setBackgroundColor(context.getResources().getColor(R.color.medium_grey));
        }

        // customize the appearance from attributes
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IconTabView, defStyle, 0);
        // a LayerDrawable supplies one tab per layer; any other drawable is a single tab
        Drawable tabDrawable = ta.getDrawable(0);
        if (tabDrawable != null) {
            if (tabDrawable instanceof LayerDrawable) {
                LayerDrawable tabList = ((LayerDrawable)tabDrawable);
                for (int i = 0; i < tabList.getNumberOfLayers(); i++) {
                    // Tabs built from layers keep their icon's natural size (CENTER). A single
                    // drawable is scaled to fit (FIT_CENTER).
                    addTab(tabList.getDrawable(i), ImageView.ScaleType.CENTER);
                }
            }
            else {
                addTab(tabDrawable);
            }
        }
        // No handler can be subscribed yet during construction, so an initial selection from
        // attributes is never reported.
        setSelectedTab(ta.getInt(1, -1));
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // update margins to equal space the children
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // After each layout restores the margins, marginsAdjusted is false again, so every measure
        // that follows a layout recomputes the spacing.
        if (!marginsAdjusted || marginCalcWidth != width){
            int height = MeasureSpec.getSize(heightMeasureSpec);
            calcEqualSpacingPadding(width, height);
            adjustMargins();
        }

        // The margins must be in place before the superclass measures the container, so that the
        // container is measured narrower.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // restore margins so they do not persist (like padding)
        super.onLayout(changed, left, top, right, bottom);
        // Restoring the margins here keeps the layout params reporting the caller's own margins
        // outside the measure and layout pass.
        restoreMargins();
    }

    public TabSelectedEvent getTabSelectedEventHandler() {
        return tabSelectedEventHandler;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void addTab(Drawable icon) {
        addTab(icon, ImageView.ScaleType.FIT_CENTER, 0);
    }
    public void addTab(Drawable icon, int padding) {
        addTab(icon, ImageView.ScaleType.FIT_CENTER, padding);
    }
    public void addTab(Drawable icon, ImageView.ScaleType scaleType) {
        addTab(icon, scaleType, 0);
    }
    public void addTab(Drawable icon, ImageView.ScaleType scaleType, int padding) {
        ImageView tab = new ImageView(getContext());
        tab.setPadding(padding, padding, padding, padding);
        tab.setScaleType(scaleType);
        tab.setImageDrawable(icon);
        tab.setOnClickListener((v) -> onTabClicked(v));
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        tabParams.weight = 1; // tabs share the available width equally
        tabContainer.addView(tab, tabParams);
        tabs.add(tab);
    }

    public Drawable getTab(int index) {
        // An index outside the range 0 to count-1 returns null.
        return (index >= 0) && (index <= getTabCount() - 1) ? tabs.get(index).getDrawable() : null;
    }

    public void removeAllTabs() {
        for (ImageView imageView : tabs) {
            tabContainer.removeView(imageView);
        }
        tabs.clear();
        setSelectedTab(-1);
    }

    final void onTabClicked(View v) {
        if (v instanceof ImageView) {
            int index = tabs.indexOf(v);
            if (index >= 0) {
                setSelectedTab(index);
            }
        }
    }

    private void calcEqualSpacingPadding(int width, int height) {
        marginCalcWidth = width;
        float totalIconsWidth = 0;

        // sum the pixel widths of the tab icons when scaled to the available height
        for (ImageView imageView : tabs) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null){
                float widthScale = 1;
                // An icon's width is scaled by the ratio of the available height to its intrinsic
                // height, unless its tab uses CENTER, which draws it at natural size. An icon with
                // no intrinsic width counts as a square of the available height. For example, a
                // 24x24 icon at height 48 counts as 48px.
                int w = drawable.getIntrinsicWidth();
                if (w > 0) {
                    if (imageView.getScaleType() != ImageView.ScaleType.CENTER) {
                        widthScale = (float)height / drawable.getIntrinsicHeight();
                    }
                }
                else {
                    w = height;
                }
                totalIconsWidth += (float)w * widthScale;
            }
        }

        // determine the amount of spacing to place between each icon to provide equal spacing between each...
        float px = ((float)width - totalIconsWidth) / (tabs.size() + 1);

        // given the spacing between icons, calculate the value for the padding on the left and right to provide equal spacing between the ends of the edges
        int oldValue = equalSpacingMargin;
        equalSpacingMargin = Math.round(px / 2);

        // Relayout is requested only when the value actually changes and no layout pass is already
        // running.
        if (equalSpacingMargin != oldValue && !isInLayout()) {
            tabContainer.requestLayout();
        }
    }

    private void adjustMargins() {
        // restore the original margins (so there isn't an issue where multiple measure iterations report the adjusted values)
        if (marginsAdjusted) {
            restoreMargins();
        }

        // cache the original values and apply the change amount
        FrameLayout.LayoutParams tabParams = (LayoutParams) tabContainer.getLayoutParams();
        preservedMarginLeft = tabParams.leftMargin;
        preservedMarginRight = tabParams.rightMargin;
        tabParams.leftMargin += equalSpacingMargin;
        tabParams.rightMargin += equalSpacingMargin;
        marginsAdjusted = true;
    }
    private void restoreMargins() {
        if (marginsAdjusted) {
            FrameLayout.LayoutParams tabParams = (LayoutParams)tabContainer.getLayoutParams();
            tabParams.leftMargin = preservedMarginLeft;
            tabParams.rightMargin = preservedMarginRight;
            marginsAdjusted = false;
        }
    }

    private void applyTabSelection() {
        // apply the selection to all tabs
        if (selectedTab >= getTabCount()) {
            // ensure the selected tab is not greater than the tab count.
            selectedTab = -1;
        }

        for (int i = 0; i < getTabCount(); i++) {
            ImageView imageView = tabs.get(i);
            imageView.setSelected(i == selectedTab);
        }
    }

    public int getSelectedTab() {
        return selectedTab;
    }
    public void setSelectedTab(int selectedTab) {
        // An index at or past the tab count selects nothing rather than the last tab.
        if (selectedTab >= tabs.size()) {
            selectedTab = -1;
        }
        selectedTab = MathUtils.constrain(selectedTab, -1, tabs.size() - 1);
        if (this.selectedTab != selectedTab) {
            this.selectedTab = selectedTab;
            applyTabSelection();
            // The event fires only on a change, carrying the new index, or -1 for none.
            tabSelectedEventHandler.trigger(this, selectedTab);
        }
    }
}
