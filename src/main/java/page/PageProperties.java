/*
 * Holds a page's display and layout settings. Observable fields that data binding can watch cover
 * the title, title size and font, icon, accent and status bar colors, and top bar background, and
 * plain fields cover bar layouts, child layouts, flags, tab bar height, busy layout and tab id.
 * createFromAttributes fills an instance from the page view's styled attributes and from the
 * MvvmPage annotation on the page class. The shown title is derived: setTitleString and setIcon
 * each rebuild it through updateTitle, which puts the icon before the text when both a Context and
 * an icon are available.
 */
package page;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.ObservableField;
import android.databinding.ObservableFloat;
import android.databinding.ObservableInt;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import annotation.MvvmPage;

import com.evdevo.dumbstruck.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

import span.SpanReplacement;

import util.SpannableStringUtil;
import util.TypefaceUtil;

/**
 * Contains properties of a page
 */

public class PageProperties {
    /**
     * Derived from titleString and icon by updateTitle, so a value set directly is overwritten the
     * next time either of those changes.
     */
    public final ObservableField<CharSequence> title = new ObservableField<>();
    public final ObservableFloat titleTextSize = new ObservableFloat();
    public final ObservableField<Typeface> titleFont = new ObservableField<>(Typeface.DEFAULT);
    public final ObservableField<Drawable> icon = new ObservableField<>();
    public final ObservableInt accentColor = new ObservableInt();
    /**
     * Starts at the same value that createFromAttributes uses as the fallback when reading the
     * status bar color attribute.
     */
    public final ObservableInt statusBarColor = new ObservableInt(0xff000000);
    public final ObservableField<Drawable> topBarBackground = new ObservableField<>();
    private int topBarResId;
    private int bottomBarResId;
    /**
     * Stays null unless the page class carries MvvmPage.
     */
    private List<Integer> childResIds;
    private boolean topBarBinded;
    private boolean bottomBarBinded;
    private boolean collapsibleBottomBar;
    private boolean contentUnderTopBar;
    private boolean useParentVm;
    private float tabBarHeight;
    /**
     * Same default as the fallback used when the busy layout attribute is read.
     */
    private int busyLayout = R.layout.default_busy_page_layout;
    private int tabId;
    private String titleString;
    /**
     * The page these properties belong to; updateTitle uses it to reach a Context when it is a
     * View.
     */
    private final Page<?> page;

    public PageProperties(Page<?> page) {
        this.page = page;
    }

    /**
     * Attributes are read only when the page is a View, since a Context is needed; otherwise every
     * property except the child layouts keeps its default.
     */
    public static PageProperties createFromAttributes(Page<?> page, AttributeSet attrs, int defStyleAttr) {
        View view = page instanceof View ? (View) page : null;
        Context context = view != null ? view.getContext() : null;
        PageProperties pageProperties = new PageProperties(page);
        if (context != null) {
            // getIndexCount and getIndex visit only attributes actually present in attrs or the
            // style, so absent ones keep their field defaults.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PageView, defStyleAttr, 0);
            final int count = typedArray.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = typedArray.getIndex(i);
                // Indices into R.styleable.PageView
                switch (attr) {
                    case 0:
                        pageProperties.setTitleString(typedArray.getString(attr));
                        break;
                    case 2:
                        pageProperties.setTitleFont(TypefaceUtil.getTypeface(typedArray.getString(attr)));
                        break;
                    case 1:
                        pageProperties.setTitleTextSize(typedArray.getDimension(attr, 0));
                        break;
                    case 4:
                        pageProperties.setAccentColor(typedArray.getColor(attr, 0));
                        break;
                    case 3:
                        // setIcon and setTitleString both rebuild the title, so the final title is
                        // the same whichever of the two attributes is visited first.
                        pageProperties.setIcon(typedArray.getDrawable(attr));
                        break;
                    case 6:
                        pageProperties.setBottomBarResId(typedArray.getResourceId(attr, 0));
                        break;
                    case 7:
                        pageProperties.setTopBarResId(typedArray.getResourceId(attr, 0));
                        break;
                    case 5:
                        pageProperties.setTabBarHeight(typedArray.getDimension(attr, 0));
                        break;
                    case 9:
                        pageProperties.setTopBarBinded(typedArray.getBoolean(attr, false));
                        break;
                    case 10:
                        pageProperties.setBottomBarBinded(typedArray.getBoolean(attr, false));
                        break;
                    case 11:
                        pageProperties.setContentUnderTopBar(typedArray.getBoolean(attr, false));
                        break;
                    case 12:
                        pageProperties.setStatusBarColor(typedArray.getColor(attr, 0xff000000));
                        break;
                    case 13:
                        pageProperties.setUseParentVm(typedArray.getBoolean(attr, false));
                        break;
                    case 14:
                        pageProperties.setBusyLayout(typedArray.getResourceId(attr, R.layout.default_busy_page_layout));
                        break;
                    case 15:
                        pageProperties.setTabId(typedArray.getResourceId(attr, 0));
                        break;
                    case 16:
                        pageProperties.setCollapsibleBottomBar(typedArray.getBoolean(attr, false));
                        break;
                    case 17:
                        pageProperties.setTopBarBackground(typedArray.getDrawable(attr));
                        break;
                }
            }
            // Returns the TypedArray to the framework; it must not be read after this.
            typedArray.recycle();
        }
        // Runs even when there is no Context, so child layouts come from the annotation for any
        // page.
        MvvmPage pageAnno = page.getClass().getAnnotation(MvvmPage.class);
        if (pageAnno != null) {
            ArrayList<Integer> childLayoutIds = new ArrayList<>();
            // Boxes the annotation's int array into a new list, keeping its order.
            for (int i : pageAnno.childLayoutIds()) {
                childLayoutIds.add(i);
            }
            pageProperties.setChildResIds(childLayoutIds);
        }
        return pageProperties;
    }

    /**
     * Rebuilds the shown title. With a Context and an icon, the icon goes first, followed by a
     * space and the text, or stands alone when the text is empty. Otherwise the plain titleString,
     * possibly null, is used.
     */
    private void updateTitle() {
        View view = page instanceof View ? (View) page : null;
        Context context = view != null ? view.getContext() : null;
        Drawable icon = this.icon.get();
        CharSequence title = titleString;
        if (context != null && icon != null) {
            if (!TextUtils.isEmpty(titleString)) {
                title = SpannableStringUtil.format("^s ^s", SpannableStringUtil.createIconReplacement(icon, 11), new SpanReplacement(titleString));
            } else {
                title = SpannableStringUtil.format("^s", SpannableStringUtil.createIconReplacement(icon, 11));
            }
        }
        setTitle(title);
    }

    public String getTitleString() {
        return titleString;
    }

    public void setTitleString(String titleString) {
        // ObjectUtils.notEqual treats two nulls as equal and otherwise compares with equals, so
        // setting the same text again does not rebuild the title.
        if (ObjectUtils.notEqual(this.titleString, titleString)) {
            this.titleString = titleString;
            updateTitle();
        }
    }

    public CharSequence getTitle() {
        return title.get();
    }

    public void setTitle(CharSequence title) {
        this.title.set(title);
    }

    public float getTitleTextSize() {
        return titleTextSize.get();
    }

    public void setTitleTextSize(float textSize) {
        this.titleTextSize.set(textSize);
    }

    public Typeface getTitleFont() {
        return titleFont.get();
    }

    public void setTitleFont(Typeface font) {
        this.titleFont.set(font);
    }

    public Drawable getIcon() {
        return icon.get();
    }

    public void setIcon(Drawable icon) {
        // Compared by reference, so a different Drawable instance triggers a rebuild even if it
        // draws the same.
        if (this.icon.get() != icon) {
            this.icon.set(icon);
            updateTitle();
        }
    }

    public int getAccentColor() {
        return accentColor.get();
    }

    public void setAccentColor(int accentColor) {
        this.accentColor.set(accentColor);
    }

    public int getBottomBarResId() {
        return bottomBarResId;
    }

    public void setBottomBarResId(int bottomBarResId) {
        this.bottomBarResId = bottomBarResId;
    }

    public int getTopBarResId() {
        return topBarResId;
    }

    public void setTopBarResId(int topBarResId) {
        this.topBarResId = topBarResId;
    }

    public List<Integer> getChildResIds() {
        return childResIds;
    }

    public void setChildResIds(List<Integer> childResIds) {
        this.childResIds = childResIds;
    }

    public boolean isTopBarBinded() {
        return topBarBinded;
    }

    public void setTopBarBinded(boolean topBarBinded) {
        this.topBarBinded = topBarBinded;
    }

    public boolean isBottomBarBinded() {
        return bottomBarBinded;
    }

    public void setBottomBarBinded(boolean bottomBarBinded) {
        this.bottomBarBinded = bottomBarBinded;
    }

    public boolean isContentUnderTopBar() {
        return contentUnderTopBar;
    }

    public void setContentUnderTopBar(boolean contentUnderTopBar) {
        this.contentUnderTopBar = contentUnderTopBar;
    }

    public int getStatusBarColor() {
        return statusBarColor.get();
    }

    public void setStatusBarColor(int color) {
        statusBarColor.set(color);
    }

    public boolean isUseParentVm() {
        return useParentVm;
    }

    /**
     * Unlike most setters here, this returns the instance so calls can be chained.
     */
    public PageProperties setUseParentVm(boolean useParentVm) {
        this.useParentVm = useParentVm;
        return this;
    }

    public float getTabBarHeight() {
        return tabBarHeight;
    }

    /**
     * Returns the instance for chaining, like setUseParentVm.
     */
    public PageProperties setTabBarHeight(float tabBarHeight) {
        this.tabBarHeight = tabBarHeight;
        return this;
    }

    public int getBusyLayout() {
        return busyLayout;
    }

    public void setBusyLayout(int busyLayout) {
        this.busyLayout = busyLayout;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public boolean isCollapsibleBottomBar() {
        return collapsibleBottomBar;
    }

    public void setCollapsibleBottomBar(boolean collapsibleBottomBar) {
        this.collapsibleBottomBar = collapsibleBottomBar;
    }

    public Drawable getTopBarBackground() {
        return topBarBackground.get();
    }

    public void setTopBarBackground(Drawable topBarBackground) {
        this.topBarBackground.set(topBarBackground);
    }
}
