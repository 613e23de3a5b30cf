/*
 * Shows a popup menu built from a menu resource, with some items changed in code. Builder collects
 * ItemBuilders through menuItem(...).add(). Each showPopup call inflates the resource into a new
 * MenuBuilder, finds each collected item by id, applies its settings, and shows the result through
 * MenuPopupHelper. Settings never set leave the item as the resource declares it.
 */
package service;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

/**
 * Popup menus. A Builder takes a menu resource and the settings of its items, and shows it as a
 * popup anchored to a view, with icons:
 * <pre>
 * Menu.Builder.get(R.menu.menu_popup_x)
 *     .menuItem(R.id.menuItemA).setIconResId(R.drawable.a).setOnClick(this::onA).add()
 *     .setOnDismiss(this::onMenuClosed)
 *     .showPopup(anchor);
 * </pre>
 * Items without settings show as the menu resource declares them.
 */
public class Menu {
    private static final String TAG = "Menu";

    public Menu() {
        super();
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public static class Builder {
        @MenuRes
        private final int menuRes;
        /**
         * Kept in add() order and applied in that order, so a later ItemBuilder for the same id
         * replaces an earlier one's icon, enabled state and click action.
         */
        private final ArrayList<ItemBuilder> items = new ArrayList<>();
        private OnDismissListener onDismiss;

        protected Builder(@MenuRes int menuRes) {
            this.menuRes = menuRes;
        }

        public static Builder get(@MenuRes int menuRes) {
            return new Builder(menuRes);
        }

        public ItemBuilder menuItem(@IdRes int itemId) {
            return new ItemBuilder(this, itemId);
        }

        public Builder setOnDismiss(OnDismissListener onDismiss) {
            this.onDismiss = onDismiss;
            return this;
        }

        /**
         * Returns whether the popup was shown. It closes when an item is clicked, after the item's
         * action has run, or when the user touches outside it; either way the dismiss listener is
         * called.
         */
        public boolean showPopup(View anchor) {
            // A null anchor returns false before anything is inflated.
            if (anchor == null) {
                return false;
            }
            Context context = anchor.getContext();

            // A new menu is inflated on every call, so the same Builder can show the popup again
            // and its settings are applied afresh each time.
            MenuBuilder menu = new MenuBuilder(context);
            new SupportMenuInflater(context).inflate(menuRes, menu);

            for (ItemBuilder item : items) {
                MenuItem menuItem = menu.findItem(item.itemId);
                // An id not in the resource is only logged; the other items still get their
                // settings.
                if (menuItem == null) {
                    Log.w(TAG, "Menu has no item " + item.itemId);
                } else {
                    item.apply(context, menuItem);
                }
            }

            MenuPopupHelper popup = new MenuPopupHelper(context, menu, anchor);
            // Popup menus hide item icons unless this is forced.
            popup.setForceShowIcon(true);
            // Copied into a final local, so the listener is the one set when the popup was shown;
            // a later setOnDismiss does not reach an open popup.
            final OnDismissListener onDismiss = this.onDismiss;
            popup.setOnDismissListener(() -> {
                if (onDismiss != null) {
                    onDismiss.onDismiss();
                }
            });
            return popup.tryShow();
        }
    }

    /**
     * The settings of one item; add() hands them to the menu.
     */
    public static class ItemBuilder {
        private final Builder builder;
        @IdRes
        private final int itemId;
        /**
         * Zero here, or null in the boxed fields below, means "not set", and apply leaves that
         * property of the item unchanged.
         */
        @DrawableRes
        private int iconResId;
        private Integer iconTint;
        private Boolean enabled;
        private Integer textColor;
        private Runnable onClick;

        protected ItemBuilder(Builder builder, @IdRes int itemId) {
            this.builder = builder;
            this.itemId = itemId;
        }

        public ItemBuilder setIconResId(@DrawableRes int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public ItemBuilder setIconTint(@ColorInt int iconTint) {
            this.iconTint = iconTint;
            return this;
        }

        public ItemBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ItemBuilder setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        public ItemBuilder setOnClick(Runnable onClick) {
            this.onClick = onClick;
            return this;
        }

        public Builder add() {
            // Only add() registers these settings; an ItemBuilder that is never added has no
            // effect. It returns the parent Builder so the chain can go on to the next item or to
            // showPopup.
            builder.items.add(this);
            return builder;
        }

        protected void apply(Context context, MenuItem menuItem) {
            if (iconResId != 0) {
                Drawable icon = ContextCompat.getDrawable(context, iconResId);
                // A tint with no icon resource set is ignored.
                if (icon != null && iconTint != null) {
                    // mutate() gives this drawable its own state, so the tint does not spread to
                    // other drawables loaded from the same resource.
                    icon = DrawableCompat.wrap(icon.mutate());
                    DrawableCompat.setTint(icon, iconTint);
                }
                menuItem.setIcon(icon);
            }
            if (enabled != null) {
                menuItem.setEnabled(enabled);
            }
            // The color spans the whole title; an item with no title is left as it is.
            if (textColor != null && menuItem.getTitle() != null) {
                SpannableString title = new SpannableString(menuItem.getTitle());
                title.setSpan(new ForegroundColorSpan(textColor), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                menuItem.setTitle(title);
            }
            if (onClick != null) {
                final Runnable action = onClick;
                // Returning true marks the click as handled, so no other click handling runs for
                // the item.
                menuItem.setOnMenuItemClickListener(item -> {
                    action.run();
                    return true;
                });
            }
        }
    }
}
