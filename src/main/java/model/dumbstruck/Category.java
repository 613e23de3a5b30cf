/*
 * Wraps a category value string, provides fixed instances for the built-in categories, and tracks
 * which category is shown now in a shared static slot. navigateTo opens the category through the
 * app navigator, choosing the stacked or anonymous stacked request by login state. It does nothing
 * when the value is empty or the category is already current. Equality and hashing use the value
 * alone, so a new Category with the value "music" matches MUSIC.
 */
package model.dumbstruck;

import android.text.TextUtils;
import android.util.Log;

import annotation.PageLinkParameter;

import application.Dumbstruck;

import java.io.Serializable;

import model.appserver.QueryStringParam;

import navigation.NavigationRequest;

import org.apache.commons.lang3.ObjectUtils;

/**
 * A class for holding content categories in Dumbstruck.
 */
@PageLinkParameter(name = Category.LINK_PARAMETER, valueField = "value")
public class Category implements Navigable, Serializable {

    public static final
        String LINK_PARAMETER = "catg";

    public static final
        Category
            FEEL_GOOD = new Category("feelgood"),
            OMG = new Category("omg"),
            COMEDY = new Category("comedy"),
            NEWS = new Category("news"),
            MOVIES_TV = new Category("movies"),
            MUSIC = new Category("music"),
            SPORTS = new Category("sports"),
            STYLE = new Category("style");

    /**
     * A zero-length array used in this class only as the monitor for writes to currentCategory.
     */
    protected static final Object[] currentCategoryLock = new Object[0];
    protected static Category currentCategory;

    private String value;

    /**
     * Leaves value null until setValue fills it; navigateTo ignores such a category.
     */
    public Category() {}

    public Category(String value) {
        this.value = value;
    }

    public static Category getCurrentCategory() {
        return currentCategory;
    }

    public static void setCurrentCategory(Category currentCategory) {
        synchronized (currentCategoryLock) {
            Category.currentCategory = currentCategory;
        }
    }

    /**
     * Clears the slot only while it still holds an equal category; if a different category was set
     * in the meantime, that one stays.
     */
    public static void unsetCurrentCategory(Category currentCategory) {
        synchronized (currentCategoryLock) {
            if (Category.currentCategory != null && Category.currentCategory.equals(currentCategory)) {
                Category.currentCategory = null;
            }
        }
    }

    @QueryStringParam(key = "category")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object another) {
        // Compares values null-safely, so two categories with null values are equal.
        return super.equals(another) || another instanceof Category && ObjectUtils.equals(((Category) another).value, value);
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public void navigateTo() {
        if (!TextUtils.isEmpty(value)) {
            // equals(null) is false, so navigation goes ahead when no category is current.
            if (equals(currentCategory)) {
                Log.w(getClass().getSimpleName(), "Category is already shown!");
            } else {
                if (Dumbstruck.isLoggedIn()) {
                    Dumbstruck.Navigation().navigate()
                            .setNavigationRequest(NavigationRequest.TAG_STACKED)
                            .addLinkParam(this)
                            .go();
                } else {
                    Dumbstruck.Navigation().navigate()
                            .setNavigationRequest(NavigationRequest.TAG_STACKED_ANONYMOUS)
                            .addLinkParam(this)
                            .go();
                }
            }
        }
    }

}
