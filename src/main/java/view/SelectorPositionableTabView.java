/*
 * A horizontal tab strip: inflated tab views sit side by side in a LinearLayout, and a bar along
 * the bottom is sized to one tab's share of the width. Callers add text or icon tabs, then move
 * the bar with setSelectorPosition (an index plus a fractional offset, as during a swipe) or snap
 * it with setSelectedTab. The bar's tint is blended between accent colors stored as tags on
 * neighbouring tabs. A collapse offset set through CollapsibleBar shifts and shrinks each tab's
 * title and icon and lifts the bar. onTabClicked only fires TabSelectedEvent with the clicked
 * index, and onLayout reapplies position and collapse state once real width and height are known.
 */
package view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevo.dumbstruck.R;

import event.Event;

import java.util.ArrayList;
import java.util.List;

import toolbar.CollapsibleBar;

import util.DrawableUtil;
import util.MathUtils;

public class SelectorPositionableTabView extends PercentRelativeLayout implements CollapsibleBar {

    /**
     * Converted to pixels in the constructor; the pixel value is also used as icon padding and as
     * a margin in the text and scale calculations.
     */
    public static final float SELECTOR_INDICATOR_HEIGHT_DP = 3.34F;

    private LinearLayout tabContainer;
    private View selectorContainer;
    private float density;
    private int selectorIndicatorSize;
    private List<RelativeLayout> tabs;
    private int containerSize;
    /**
     * Last requested position, kept so onLayout and addTab can recompute the bar's X after the
     * width or tab count changes.
     */
    private int selectorIndex;
    private float selectorOffset;
    /**
     * Pixels; only negative values move the bar, while title and icon translation and scale follow
     * either sign.
     */
    private int collapseOffset;
    private int showDividers;
    /**
     * Zero until the first text tab is inflated, then the upper bound for title text size.
     */
    private float maxTextSize;
    private ArgbEvaluator selectorColorEvaluator = new ArgbEvaluator();
    /**
     * The identity check in setSelectorPosition only skips re-setting when both old and new
     * filters are null, since every non-null filter is a new object.
     */
    private ColorFilter selectorColorFilter;
    private TabSelectedEvent tabSelectedEventHandler = new TabSelectedEvent();
    private int tabBackgroundColor;

    public SelectorPositionableTabView(Context context) {
        this(context, null);
    }

    public SelectorPositionableTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectorPositionableTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.density = context.getResources().getDisplayMetrics().density;
        this.selectorIndicatorSize = Math.round(this.density * SELECTOR_INDICATOR_HEIGHT_DP);
        this.tabs = new ArrayList<>();

        // collect values from theme
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // Action bar size in pixels, or -1 if the theme lacks it; reported by getDesiredHeight.
        this.containerSize = (int) a.getDimension(0, -1);
        a.recycle();
        // Any exception from the style lookup leaves dividers at SHOW_DIVIDER_NONE.
        try {
            a = context.getTheme().obtainStyledAttributes(R.style.ActionBarTabBarStyle,
                    new int[]{android.R.attr.showDividers});
            this.showDividers = a.getInt(0, LinearLayout.SHOW_DIVIDER_NONE);
            a.recycle();
        } catch (Exception ex) {
            this.showDividers = LinearLayout.SHOW_DIVIDER_NONE;
        }
        tabBackgroundColor = context.getResources().getColor(R.color.action_bar_tab_background);
        setBackgroundColor(tabBackgroundColor);

        // create subviews
        this.tabContainer = new LinearLayout(context);
        PercentRelativeLayout.LayoutParams containerLayoutParams = new PercentRelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(this.tabContainer, containerLayoutParams);

        this.selectorContainer = new View(context);
        // Keeps the bar in the selected state, so a state-dependent background resolves to its
        // selected appearance.
        this.selectorContainer.setSelected(true);
        Drawable drawable = context.getResources().getDrawable(R.drawable_2.action_bar_tab_indicator_colors);
        drawable = DrawableUtil.fixColorDrawable(drawable);
        this.selectorContainer.setBackground(drawable);
        // Starts untinted; setSelectorPosition installs the accent color filter once tabs exist.
        this.selectorContainer.getBackground().setColorFilter(null);
        // Full width only until a tab is added; addTab then sets widthPercent to one tab's share.
        PercentRelativeLayout.LayoutParams selectorLayoutParams = new PercentRelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.selectorIndicatorSize);
        selectorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(this.selectorContainer, selectorLayoutParams);

        // increase the minimum height
        setMinimumHeight(this.selectorIndicatorSize);
    }

    public int getDesiredHeight() {
        return this.containerSize;
    }

    public TabSelectedEvent getTabSelectedEventHandler() {
        return this.tabSelectedEventHandler;
    }

    public int getTabCount() {
        return this.tabs.size();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Bar X and text size read getWidth and getHeight, which are only meaningful after layout,
        // so both are reapplied here.
        super.onLayout(changed, l, t, r, b);
        if (this.tabs.size() > 0) {
            setSelectorPosition(this.selectorIndex, this.selectorOffset);
            adjustTabs();
        }
    }

    @Override
    public void setCollapseOffset(int value) {
        // Equal values return early, so repeated scroll callbacks with the same offset cost
        // nothing.
        if (this.collapseOffset != value) {
            this.collapseOffset = value;
            adjustTabs();
        }
    }

    @Override
    public int getCollapseOffset() {
        return this.collapseOffset;
    }

    /**
     * Example with indicator 10 px and height 168: size = 148; offset -74 gives ratio 1 - 74/148 =
     * 0.5 and half = -37, so titles and icons move up 37 px at half scale. Offsets at or beyond
     * size clamp ratio to 0.
     */
    public void adjustTabs() {
        float offset = this.collapseOffset;
        float size = 0.0f;
        for (RelativeLayout tab : this.tabs) {
            size = getHeight() - selectorIndicatorSize * 2;
            float ratio = Math.max(1.0f - Math.abs(offset) / size, 0.0f);
            float half = offset / 2.0f;
            TextView textView = (TextView) tab.findViewById(R.id.title);
            if (textView != null) {
                // Text size is recomputed from the current height on every pass, which also undoes
                // any size set in addTab.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixelSize());
                textView.setTranslationY(half);
                textView.setScaleX(ratio);
                textView.setScaleY(ratio);
            }
            ImageView imageView = (ImageView) tab.findViewById(R.id.icon);
            if (imageView != null) {
                imageView.setTranslationY(half);
                imageView.setScaleX(ratio);
                imageView.setScaleY(ratio);
            }
        }
        // Positive offsets leave the bar at the bottom; negative ones carry it up with the
        // content.
        this.selectorContainer.setTranslationY(Math.min(this.collapseOffset, 0));
    }

    public void addTab(CharSequence title) {
        addTab(title, 0, -1.0f, null);
    }

    public void addTab(CharSequence title, int tabId) {
        addTab(title, 0, -1.0f, null, tabId);
    }

    public void addTab(CharSequence title, int tabColor, float textSize, Typeface textFont) {
        addTab(title, tabColor, textSize, textFont, 0);
    }

    public void addTab(CharSequence title, int tabColor, float textSize, Typeface textFont, int tabId) {
        // create tab
        float collapseOffset = this.collapseOffset;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout tabItem = (RelativeLayout) inflater.inflate(R.layout.tab, this.tabContainer, false);
        if (tabId != 0)
            tabItem.setId(tabId);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        this.tabContainer.addView(tabItem);

        TextView textView = (TextView)tabItem.findViewById(R.id.title);
        // Only the first text tab sets this; later tabs use the same cap.
        if (maxTextSize == 0)
            maxTextSize = textView.getTextSize();
        textView.setText(title);
        // Before the first layout the height is 0, so getTextPixelSize gives 0 here; onLayout
        // calls adjustTabs to set the real size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixelSize());
        textView.setTranslationY(collapseOffset / 2.0f);
        tabItem.setOnClickListener(view -> {onTabClicked(view);});

        // config
        if (textSize > 0.0f)
            textView.setTextSize(textSize);
        if (textFont != null)
            textView.setTypeface(textFont);
        // Selected or activated titles take the accent color, other states keep the inflated
        // default; the tag also feeds the bar's color blending.
        if (tabColor != 0) {
            ColorStateList colorStates = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            new int[]{android.R.attr.state_activated},
                            StateSet.WILD_CARD
                    },
                    new int[]{
                            tabColor, tabColor, textView.getTextColors().getDefaultColor()
                    }
            );
            textView.setTextColor(colorStates);
            tabItem.setTag(R.id.tabAccentColorTag,tabColor);
        }

        tabs.add(tabItem);

        // update selector container
        ((PercentRelativeLayout.LayoutParams)selectorContainer.getLayoutParams()).getPercentLayoutInfo().widthPercent = 1.0f / (float)tabs.size();
        selectorContainer.requestLayout();
        // The first tab selects itself, which also places the bar; later tabs keep the current
        // selection and only reposition the bar for the new width.
        if (tabs.size() == 1) // first added view
            setSelectedTab(0);
        else
            setSelectorPosition(selectorIndex, selectorOffset);
    }

    public void addTab(Drawable icon) {
        addTab(icon, 0);
    }

    public void addTab(Drawable icon, int tabColor) {
        addTab(icon, tabColor, 0);
    }

    public void addTab(Drawable icon, int tabColor, int tabId) {
        // create tab
        float collapseOffset = this.collapseOffset;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout tabItem = (RelativeLayout) inflater.inflate(R.layout.tab, this.tabContainer, false);
        if (tabId != 0)
            tabItem.setId(tabId);
        // Top and bottom padding equal to the indicator keep the icon clear of the bar.
        tabItem.setPadding(tabItem.getPaddingLeft(), this.selectorIndicatorSize, tabItem.getPaddingRight(), this.selectorIndicatorSize);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        this.tabContainer.addView(tabItem);

        ImageView imageView = (ImageView)tabItem.findViewById(R.id.icon);
        imageView.setImageDrawable(icon);
        imageView.setTranslationY(collapseOffset / 2.0f);
        // True when the new tab lands at the current selector index, so it starts selected; other
        // tabs' states are left as they are.
        if (tabs.size() == selectorIndex) {
            tabItem.setSelected(true);
            tabItem.setActivated(true);
        }
        tabItem.setOnClickListener(view -> {onTabClicked(view);});

        // config
        if (tabColor != 0)
            tabItem.setTag(R.id.tabAccentColorTag,tabColor);

        tabs.add(tabItem);

        // update selector container
        ((PercentRelativeLayout.LayoutParams)selectorContainer.getLayoutParams()).getPercentLayoutInfo().widthPercent = 1.0f / (float)tabs.size();
        selectorContainer.requestLayout();
        setSelectorPosition(selectorIndex, selectorOffset);
    }

    public void removeAllTabs() {
        tabContainer.removeAllViews();
        tabs.clear();
        // With no tabs, setSelectorPosition below only stores index 0 and offset 0 and sets X to
        // 0.
        selectorContainer.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        selectorContainer.requestLayout();
        setSelectorPosition(0,0.0f);
    }

    public void setTabText(int index, CharSequence title) {
        // Out-of-range indices and tabs without a title view are ignored without error.
        if (index >= 0 && index < tabs.size()) {
            RelativeLayout tab = tabs.get(index);
            if (tab != null) {
                TextView label = (TextView) tab.findViewById(R.id.title);
                if (label != null)
                    label.setText(title);
            }
        }
    }

    public void setTabIcon(int index, Drawable icon) {
        // Same rules as setTabText: bad indices and tabs lacking an icon view are ignored.
        if (index >= 0 && index < tabs.size()) {
            RelativeLayout tab = tabs.get(index);
            if (tab != null) {
                ImageView iconView = (ImageView) tab.findViewById(R.id.icon);
                if (iconView != null)
                    iconView.setImageDrawable(icon);
            }
        }
    }

    final void onTabClicked(View v) {
        if (v instanceof RelativeLayout) {
            // Selection is not changed here; listeners of the event decide whether to call
            // setSelectedTab.
            int index = tabs.indexOf(v);
            if (index >= 0)
                tabSelectedEventHandler.trigger(this, index);
        }
    }

    /**
     * Offset is a fraction of a tab width, and its sign gives the swipe direction. Example: four
     * tabs, width 400, index 1, offset 0.3 gives selectorWidth 100, swipeIndex 2 and X = 130.
     */
    public void setSelectorPosition(int index, float offset) {
        this.selectorIndex = index;
        this.selectorOffset = offset;

        // update position
        float selectorWidth = 0;
        if (this.tabs.size() > 0) {
            // Integer division: width 1000 with three tabs gives 333.
            selectorWidth = getWidth() / this.tabs.size();
            int swiping = (int) Math.signum(offset);
            // Clamped so swiping past the first or last tab blends with that same tab.
            int swipeIndex = MathUtils.constrain(index + swiping, 0, this.tabs.size() - 1);

            // update color
            Integer tmp = (Integer) this.tabs.get(index).getTag(R.id.tabAccentColorTag);
            int color1 = tmp != null ? tmp : 0;
            tmp = (Integer) this.tabs.get(swipeIndex).getTag(R.id.tabAccentColorTag);
            int color2 = tmp != null ? tmp : 0;
            ColorFilter filter = null;
            // Equal colors give a solid tint, or no tint at all when both are 0.
            if (color1 == color2) {
                if (color1 != 0)
                    filter = new PorterDuffColorFilter(color1, PorterDuff.Mode.SRC_OVER);
            } else {
                // Normalizes so the fraction always runs from the left color to the right. Offset
                // -0.25 toward the left neighbour gives scaled 0.75 from that neighbour toward the
                // current color.
                float scaled = offset < 0.0f ? 1 + offset : offset;
                int c1 = offset < 0.0f ? color2 : color1;
                int c2 = offset < 0.0f ? color1 : color2;
                int a1 = c1 >>> 24;
                int a2 = c2 >>> 24;
                // Fading in from transparent uses an ease-out cubic (0.5 becomes 0.875); fading
                // out to transparent uses a cube (0.5 becomes 0.125), so the color stays visible
                // longer.
                if (a1 == 0 && a2 > 0)
                    scaled = (float) Math.pow(scaled - 1, 3) + 1;
                else if (a1 != 0 && a2 == 0)
                    scaled = (float) Math.pow(scaled, 3);

                tmp = (Integer) selectorColorEvaluator.evaluate(scaled, c1, c2);
                filter = new PorterDuffColorFilter(tmp, PorterDuff.Mode.SRC_OVER);
            }
            if (this.selectorColorFilter != filter) {
                this.selectorColorFilter = filter;
                this.selectorContainer.getBackground().setColorFilter(filter);
                // Redraws the bar so the new tint shows even when its X is unchanged.
                this.selectorContainer.postInvalidate();
            }
        }
        float offsetW = offset * selectorWidth;
        // With no tabs selectorWidth is 0, so X becomes 0.
        this.selectorContainer.setX(index * selectorWidth + offsetW);
    }

    public void setSelectedTab(int index) {
        // Exactly one tab becomes selected and activated, which drives the title ColorStateList;
        // the bar snaps there with zero offset.
        if (index < getTabCount()) {
            RelativeLayout selected = this.tabs.get(index);
            for (RelativeLayout relativeLayout : this.tabs) {
                relativeLayout.setSelected(relativeLayout == selected);
                relativeLayout.setActivated(relativeLayout == selected);
            }
            setSelectorPosition(index, 0.0f);
        }
    }

    private float getTextPixelSize() {
        float result;
        if (isInEditMode())
            return this.maxTextSize;
        else {
            float collapseRange = 0;
            // Height minus four indicator heights. Example: height 168 and indicator 10 give 128,
            // capped at maxTextSize; collapseRange adds nothing.
            int height = this.getHeight() + (int)collapseRange - this.selectorIndicatorSize * 4;
            result = height <= 0 ? 0.0f : Math.min(this.maxTextSize, height);
        }
        return result;
    }

    /**
     * Declaring trigger inside this class lets the enclosing view fire it from onTabClicked,
     * passing itself and the tab index.
     */
    public static class TabSelectedEvent extends Event<SelectorPositionableTabView, Integer> {
        @Override
        protected void trigger(SelectorPositionableTabView sender, Integer args) {
            super.trigger(sender, args);
        }
    }
}
