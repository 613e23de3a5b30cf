/*
 * A horizontal toolbar view with a back icon and divider on the left, then a weighted middle
 * section holding an animated title/subtitle block and a forward icon on the right. The
 * constructor reads ActionBarAttributes for padding, background, divider and text styles, builds
 * the child views in order, and gives the enabled, icon and visibility state of each arrow to a
 * helper. A click on an arrow is gated by that helper's enabled flag, then fires the matching
 * Event and then the optional plain listener. Title and subtitle style values are cached in
 * fields; the switcher factories read them when they create text views, and the style setters push
 * changes into the existing children.
 */
package view.toolbar;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.evdevo.dumbstruck.R;

import event.Event;

import lambda.Consumer;

import org.apache.commons.lang3.ObjectUtils;

import toolbar.ActionBarAttributes;
import toolbar.NavigateBackToolbar;
import toolbar.NavigateBackToolbarHelper;
import toolbar.NavigateForwardToolbar;
import toolbar.NavigateForwardToolbarHelper;
import toolbar.TitleToolbar;

/**
 * Back and forward state is not held in this class; each interface method that touches it forwards
 * to backHelper or forwardHelper.
 */
public class CreateContentTopBar extends LinearLayout implements TitleToolbar, NavigateBackToolbar, NavigateForwardToolbar {

    private ImageView backIconImage;
    private ImageView forwardIconImage;
    /**
     * Cached so setTitle can skip a repeated value and avoid replaying the switch animation.
     */
    private CharSequence title = null;
    private TextSwitcher titleView;
    private TextSwitcher subtitleView;
    private Integer titleColor = null;
    /**
     * A negative size means unset: the factory then skips setTextSize and leaves the size from the
     * text appearance.
     */
    private float titleSize = -1;
    private int titleUnit = TypedValue.COMPLEX_UNIT_PX;
    private Typeface titleTypeface = null;
    private String subtitle = null;
    private Integer subtitleColor = null;
    private float subtitleSize = -1;
    private int subtitleUnit = TypedValue.COMPLEX_UNIT_PX;
    private Typeface subtitleTypeface = null;
    private OnClickListener onClickBack;
    private OnClickListener onClickForward;
    /**
     * Subclasses declared at the bottom of this class, so their trigger method can be called from
     * here.
     */
    private BackClickEvent backClickEventHandler = new BackClickEvent();
    private ForwardClickEvent forwardClickEventHandler = new ForwardClickEvent();
    /**
     * Applied to all four sides of both icons and of the title block.
     */
    private int itemPadding;
    private float density;
    private NavigateBackToolbarHelper backHelper;
    private NavigateForwardToolbarHelper forwardHelper;

    public CreateContentTopBar(Context context) {
        this(context, null);
    }

    public CreateContentTopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreateContentTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        // Style attribute from the XML tag, or 0 when the view is built in code; it selects which
        // ActionBarAttributes values are read.
        final int style = attrs != null ? attrs.getStyleAttribute() : 0;
        setOrientation(LinearLayout.HORIZONTAL);

        ActionBarAttributes actionBarAttributes = new ActionBarAttributes(context, style);
        // The cast truncates, so a padding of 12.7 px becomes 12 px.
        itemPadding = (int) actionBarAttributes.getItemPadding();
        this.setPadding(
                (int) actionBarAttributes.getPaddingStart(),
                (int) actionBarAttributes.getPaddingTop(),
                (int) actionBarAttributes.getPaddingEnd(),
                (int) actionBarAttributes.getPaddingBottom()
        );

        setBackground(actionBarAttributes.getBackground());

        backIconImage = new ImageView(context);
        backIconImage.setId(R.id.toolbarItemPrimaryBack);
        backIconImage.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        // Clicks go through onClickBack so the enabled check runs before any listener.
        backIconImage.setOnClickListener(this::onClickBack);
        LayoutParams leftIconParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftIconParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        addView(backIconImage, leftIconParams);

        ImageView backDivider = new ImageView(context);
        backDivider.setImageDrawable(actionBarAttributes.getDivider());
        backDivider.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The divider fills the bar's height and keeps its drawable centred inside.
        addView(backDivider, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        // The helper receives both the icon and the divider, plus the colour resource it is given
        // for the disabled state.
        backHelper = new NavigateBackToolbarHelper(backIconImage, backDivider, attrs, R.color.disabled_dark_grey);

        LinearLayout middleView = new LinearLayout(context);
        middleView.setOrientation(HORIZONTAL);
        // Width 0 with weight 1 lets the middle section take all space left after the back icon
        // and divider.
        LayoutParams llp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        llp.weight = 1;
        addView(middleView, llp);

        View titleLayout = createTitleLayout(actionBarAttributes);
        titleLayout.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        // Weight 1 inside the middle section pushes the forward icon to its right end.
        llp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.weight = 1;
        llp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        middleView.addView(titleLayout, llp);

        forwardIconImage = new ImageView(context);
        forwardIconImage.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        forwardIconImage.setOnClickListener(this::onClickForward);
        leftIconParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftIconParams.gravity =  Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        middleView.addView(forwardIconImage, leftIconParams);

        // Unlike the back helper, this one gets no divider view.
        forwardHelper = new NavigateForwardToolbarHelper(forwardIconImage, attrs, R.color.disabled_dark_grey);

        // In a layout preview the title switcher shows the app name; the title field stays null.
        if (this.isInEditMode()) {
            titleView.setText(context.getResources().getText(R.string.app_name));
        }
    }

    /**
     * When back is disabled the method returns before anything fires; otherwise Event subscribers
     * are notified first, then the single listener set with setOnClickBack.
     */
    final void onClickBack(View v) {
        if (!isBackEnabled()) {
            return;
        }
        backClickEventHandler.trigger(this, v);
        if (onClickBack != null) {
            onClickBack.onClick(v);
        }
    }

    /**
     * Same gate and order as onClickBack, using the forward helper and forward event.
     */
    final void onClickForward(View v) {
        if (!isForwardEnabled()) {
            return;
        }
        forwardClickEventHandler.trigger(this, v);
        if (onClickForward != null) {
            onClickForward.onClick(v);
        }
    }

    /**
     * Inflated without attaching, because the constructor adds it to the middle section. It also
     * assigns titleView and subtitleView, which every title and subtitle setter uses, so it must
     * run before any of them.
     */
    private LinearLayout createTitleLayout(ActionBarAttributes actionBarAttributes) {
        LinearLayout titleLayout = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.animated_action_bar_title_item, this, false);
        titleView = (TextSwitcher) titleLayout.findViewById(R.id.action_bar_title);
        subtitleView = (TextSwitcher) titleLayout.findViewById(R.id.action_bar_subtitle);

        // ViewSwitcher.setFactory calls this factory at once to create its two children, so at
        // that point the cached size, typeface and colour are still unset and only the text
        // appearance applies.
        titleView.setFactory(() -> {
            TextView textView = new TextView(getContext());
            // The text appearance goes on first so the explicit size, typeface and colour below
            // override it.
            if (actionBarAttributes.getTitleTextStyleRes() != 0) {
                //noinspection deprecation
                textView.setTextAppearance(getContext(), actionBarAttributes.getTitleTextStyleRes());
            }
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            if (getTitleSize() >= 0) {
                // A negative unit falls back to pixels, so an unset unit with size 14 gives 14 px.
                textView.setTextSize(titleUnit >= 0 ? titleUnit : TypedValue.COMPLEX_UNIT_PX,
                        getTitleSize());
            }
            if (getTitleTypeface() != null) {
                textView.setTypeface(getTitleTypeface());
            }
            if (getTitleColor() != null) {
                textView.setTextColor(getTitleColor());
            }
            return textView;
        });
        subtitleView.setFactory(() -> {
            TextView textView = new TextView(getContext());
            if (actionBarAttributes.getSubTitleTextStyleRes() != 0) {
                //noinspection deprecation
                textView.setTextAppearance(getContext(), actionBarAttributes.getSubTitleTextStyleRes());
            }
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            if (getSubtitleSize() >= 0) {
                textView.setTextSize(subtitleUnit >= 0 ? subtitleUnit : TypedValue.COMPLEX_UNIT_PX,
                        getSubtitleSize());
            }
            if (getSubtitleTypeface() != null) {
                textView.setTypeface(getSubtitleTypeface());
            }
            if (getSubtitleColor() != null) {
                textView.setTextColor(getSubtitleColor());
            }
            return textView;
        });
        // After the old subtitle slides out, the switcher is hidden when the new subtitle is null
        // or empty, so the bar collapses to the title line.
        subtitleView.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        subtitleView.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // When the incoming subtitle has text the switcher is made visible as the
                // animation starts; when it is empty the visibility is left as it is.
                subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? subtitleView.getVisibility() : View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        setSubtitle(null);
        titleLayout.setEnabled(false);
        return titleLayout;
    }

    /**
     * A TextSwitcher holds two TextViews and shows the hidden one on the next setText, so style
     * changes must reach both. A null action does nothing; children that are not TextViews are
     * skipped.
     */
    private void forEachTextSwitcherView(TextSwitcher switcher, Consumer<TextView> doThis) {
        if (doThis == null) {
            return;
        }

        for (int i = 0; i < switcher.getChildCount(); i++) {
            View child = switcher.getChildAt(i);
            if (child instanceof TextView) {
                doThis.accept((TextView) child);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // notEqual handles nulls on either side; TextSwitcher.setText swaps children and animates,
        // so an unchanged title is not set again.
        if (ObjectUtils.notEqual(this.title, title)) {
            this.title = title;
            this.titleView.setText(title);
        }
    }

    @Override
    public void setTitleSize(int unit, float size) {
        // Floats are compared exactly. Calling (COMPLEX_UNIT_SP, 18f) twice stores and applies the
        // size once; the second call does nothing.
        if (titleSize != size || titleUnit != unit) {
            titleSize = size;
            titleUnit = unit;
            forEachTextSwitcherView(titleView, tv -> tv.setTextSize(unit, size));
        }
    }

    @Override
    public void setTitleTypeface(Typeface titleTypeface) {
        if (ObjectUtils.notEqual(this.titleTypeface, titleTypeface)) {
            this.titleTypeface = titleTypeface;
            forEachTextSwitcherView(titleView, tv -> tv.setTypeface(titleTypeface));
        }
    }

    @Override
    public void setTitleColor(int color) {
        // The null check comes before the comparison, which unboxes titleColor and would otherwise
        // throw on the first call.
        if (titleColor == null || titleColor != color) {
            this.titleColor = color;
            forEachTextSwitcherView(titleView, tv -> tv.setTextColor(color));
        }
    }

    @Override
    public void setSubtitle(String subtitle) {
        // Setting null or an empty string ends with the subtitle switcher hidden, through the
        // out-animation listener.
        if (ObjectUtils.notEqual(this.subtitle, subtitle)) {
            this.subtitle = subtitle;
            this.subtitleView.setText(subtitle);
        }
    }

    @Override
    public void setSubtitleSize(int unit, float size) {
        // Stored values feed later factory calls; both existing children are updated now.
        if (subtitleSize != size || subtitleUnit != unit) {
            subtitleSize = size;
            subtitleUnit = unit;
            forEachTextSwitcherView(subtitleView, tv -> tv.setTextSize(unit, size));
        }
    }

    @Override
    public void setSubtitleTypeface(Typeface subtitleTypeface) {
        if (ObjectUtils.notEqual(this.subtitleTypeface, subtitleTypeface)) {
            this.subtitleTypeface = subtitleTypeface;
            forEachTextSwitcherView(subtitleView, tv -> tv.setTypeface(subtitleTypeface));
        }
    }

    @Override
    public void setSubtitleColor(int color) {
        // Same null-then-unboxing order as setTitleColor.
        if (subtitleColor == null || subtitleColor != color) {
            this.subtitleColor = color;
            forEachTextSwitcherView(subtitleView, tv -> tv.setTextColor(color));
        }
    }

    public CharSequence getTitle() {
        return title;
    }

    public Integer getTitleColor() {
        return titleColor;
    }

    /**
     * Only stores the value, without touching existing views. A call with an int argument resolves
     * to the int overload above, which does repaint.
     */
    public void setTitleColor(Integer titleColor) {
        this.titleColor = titleColor;
    }

    public float getTitleSize() {
        return titleSize;
    }

    /**
     * Stores the size without applying it; setTitleSize(int, float) is the overload that updates
     * the views.
     */
    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleUnit() {
        return titleUnit;
    }

    /**
     * Only changes the unit the factory will use; current views keep their size.
     */
    public void setTitleUnit(int titleUnit) {
        this.titleUnit = titleUnit;
    }

    public Typeface getTitleTypeface() {
        return titleTypeface;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Integer getSubtitleColor() {
        return subtitleColor;
    }

    /**
     * Stores only, like setTitleColor(Integer); an int argument selects the repainting overload.
     */
    public void setSubtitleColor(Integer subtitleColor) {
        this.subtitleColor = subtitleColor;
    }

    public float getSubtitleSize() {
        return subtitleSize;
    }

    /**
     * Stores only; setSubtitleSize(int, float) applies the size to existing views.
     */
    public void setSubtitleSize(float subtitleSize) {
        this.subtitleSize = subtitleSize;
    }

    public int getSubtitleUnit() {
        return subtitleUnit;
    }

    public void setSubtitleUnit(int subtitleUnit) {
        this.subtitleUnit = subtitleUnit;
    }

    public Typeface getSubtitleTypeface() {
        return subtitleTypeface;
    }

    public OnClickListener getOnClickBack() {
        return onClickBack;
    }

    /**
     * One listener at a time; it runs after Event subscribers and only while back is enabled.
     */
    public void setOnClickBack(OnClickListener onClickBack) {
        this.onClickBack = onClickBack;
    }

    public OnClickListener getOnClickForward() {
        return onClickForward;
    }

    /**
     * Called after forward Event subscribers, and only while forward is enabled.
     */
    public void setOnClickForward(OnClickListener onClickForward) {
        this.onClickForward = onClickForward;
    }

    /**
     * Subscribers are notified from onClickBack; outside code can subscribe, but only this class
     * triggers it.
     */
    @Override
    public Event<NavigateBackToolbar, View> getBackClickEventHandler() {
        return backClickEventHandler;
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        backHelper.setBackEnabled(enabled);
    }

    @Override
    public boolean isBackEnabled() {
        // onClickBack reads this, so the helper's state decides whether a back click does
        // anything.
        return backHelper.isBackEnabled();
    }

    @Override
    public void setBackIcon(int iconResId, boolean animate) {
        backHelper.setBackIcon(iconResId, animate);
    }

    @Override
    public void setBackIconDrawable(Drawable icon, boolean animate) {
        backHelper.setBackIconDrawable(icon, animate);
    }

    @Override
    public void setBackVisibility(int visibility) {
        backHelper.setBackVisibility(visibility);
    }

    @Override
    public Event<NavigateForwardToolbar, View> getForwardClickEventHandler() {
        return forwardClickEventHandler;
    }

    @Override
    public void setForwardEnabled(boolean enabled) {
        forwardHelper.setForwardEnabled(enabled);
    }

    @Override
    public boolean isForwardEnabled() {
        // onClickForward checks this before firing anything.
        return forwardHelper.isForwardEnabled();
    }

    @Override
    public void setForwardIcon(int iconResId, boolean animate) {
        forwardHelper.setForwardIcon(iconResId, animate);
    }

    @Override
    public void setForwardIconDrawable(Drawable icon, boolean animate) {
        forwardHelper.setForwardIconDrawable(icon, animate);
    }

    /**
     * Shorthand that always animates the icon change.
     */
    public void setForwardIcon(int iconResId) {
        setForwardIcon(iconResId, true);
    }

    /**
     * Same as setForwardIconDrawable(icon, true).
     */
    public void setForwardIconDrawable(Drawable icon) {
        setForwardIconDrawable(icon, true);
    }

    @Override
    public void setForwardVisibility(int visibility) {
        forwardHelper.setForwardVisibility(visibility);
    }

    /**
     * Redeclaring the protected trigger in this package lets onClickForward call it; the body only
     * forwards to Event.
     */
    public static class ForwardClickEvent extends Event<NavigateForwardToolbar, View> {
        @Override
        protected void trigger(NavigateForwardToolbar sender, View args) {
            super.trigger(sender, args);
        }
    }

    /**
     * Same role for the back arrow: exposes trigger to onClickBack in this package.
     */
    public static class BackClickEvent extends Event<NavigateBackToolbar, View> {

        @Override
        protected void trigger(NavigateBackToolbar sender, View args) {
            super.trigger(sender, args);
        }
    }
}
