/*
 * Binds each built-in Category to its colour, background, overlay, icons and label resource, and
 * gives each constant an observable selected flag. Changing that flag fires selectedStateChanged
 * with the item and its new state. The static lookups scan all items for a category equal by value
 * and fall back to purple or to the raw value when none matches.
 */
package model.dumbstruck;

import android.databinding.Observable;
import android.databinding.ObservableBoolean;

import application.Dumbstruck;

import binding.SerializableOnPropertyChangedCallback;

import com.evdevo.dumbstruck.R;

import event.Event;
import event.EventHandler;

public enum CategoryItem {

    FEEL_GOOD(Category.FEEL_GOOD, R.color.category_blue, R.drawable.cat_feelgood_bg, R.color.category_blue_overlay, R.drawable.cat_feelgood_icon, R.drawable.cat_feelgood_icon_sm, R.string.category_feel_good),
    OMG(Category.OMG, R.color.category_red, R.drawable.cat_omg_bg, R.color.category_red_overlay, R.drawable.cat_omg_icon, R.drawable.cat_omg_icon_sm, R.string.category_omg),
    /**
     * These items pass 0, which is not a valid Android resource id, for the background, and reuse
     * the base colour as the overlay.
     */
    COMEDY(Category.COMEDY, R.color.category_green, 0, R.color.category_green, R.drawable.cat_comedy_icon, R.drawable.cat_comedy_icon_sm, R.string.category_comedy),
    NEWS(Category.NEWS, R.color.category_medium_purple, 0, R.color.category_medium_purple, R.drawable.cat_news_icon, R.drawable.cat_news_icon_sm, R.string.category_news),
    MOVIES_TV(Category.MOVIES_TV, R.color.category_orange, 0, R.color.category_orange, R.drawable.cat_movies_icon, R.drawable.cat_movies_icon_sm, R.string.category_movies_tv),
    MUSIC(Category.MUSIC, R.color.category_dark_pink, 0, R.color.category_dark_pink, R.drawable.cat_music_icon, R.drawable.cat_music_icon_sm, R.string.category_music),
    SPORTS(Category.SPORTS, R.color.category_light_purple, 0, R.color.category_light_purple, R.drawable.cat_sports_icon, R.drawable.cat_sports_icon_sm, R.string.category_sports),
    STYLE(Category.STYLE, R.color.category_aqua, 0, R.color.category_aqua, R.drawable.cat_style_icon, R.drawable.cat_style_icon_sm, R.string.category_style);

    private final Category category;
    /**
     * color holds what Dumbstruck.color returned, resolved once at construction; the other ints
     * stay resource ids.
     */
    private final int color, backgroundRes, backgroundOverlayRes, iconRes, smIconRes, textRes;
    /**
     * Each constant is a single shared instance, so its selection persists for the process and is
     * seen by every user of the enum.
     */
    public final ObservableBoolean selected = new ObservableBoolean(false);
    protected final EventHandler<CategoryItem, Boolean> selectedStateChangedHandler = new EventHandler<>();
    public final Event<CategoryItem, Boolean> selectedStateChanged = selectedStateChangedHandler;

    /**
     * Forwards a change only when the sender is this item's own selected flag.
     */
    private Observable.OnPropertyChangedCallback onSelectedStateChanged = new SerializableOnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (sender == selected) {
                boolean isSelected = selected.get();
                selectedStateChangedHandler.trigger(CategoryItem.this, isSelected);
            }
        }
    };

    /**
     * Runs during enum class initialisation, so Dumbstruck.color must already work when
     * CategoryItem is first touched.
     */
    private CategoryItem(Category category, int colorRes, int backgroundRes, int backgroundOverlayRes, int iconRes, int smIconRes, int textRes) {
        this.category = category;
        this.color = Dumbstruck.color(colorRes);
        this.backgroundRes = backgroundRes;
        this.backgroundOverlayRes = backgroundOverlayRes;
        this.iconRes = iconRes;
        this.smIconRes = smIconRes;
        this.textRes = textRes;
        selected.addOnPropertyChangedCallback(onSelectedStateChanged);
    }

    public static int findCategoryColor(Category category) {
        // Linear scan in declaration order: MUSIC's category, or any Category with the value
        // "music", gives the dark pink colour, and an unknown value gives purple.
        for (CategoryItem item : CategoryItem.values()) if (item.category.equals(category)) return item.getColor();
        return Dumbstruck.color(R.color.purple);
    }

    public static String findCategoryText(Category category) {
        // With no match, the raw value is shown, so a category "foo" yields "foo"; a null category
        // reaches getValue and throws.
        for (CategoryItem item : CategoryItem.values()) if (item.category.equals(category) && item.textRes != 0) return Dumbstruck.string(item.textRes);
        return category.getValue();
    }

    public Category getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getBackgroundOverlayRes() {
        return backgroundOverlayRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getSmIconRes() {
        return smIconRes;
    }

    public int getTextRes() {
        return textRes;
    }
}
