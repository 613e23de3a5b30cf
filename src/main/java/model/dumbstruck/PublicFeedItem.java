/*
 * Pairs each shared public feed with its display color, icon and label resources. It looks up a
 * feed's color or label, with fallbacks for feeds that match no item.
 */
package model.dumbstruck;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

public enum PublicFeedItem {
    FEATURED (PublicFeed.FEATURED, R.color.purple, R.drawable_2.cat_featured_icon, R.string.explore_featured_button),
    RECENT (PublicFeed.RECENT,  R.color.trout, R.drawable_2.cat_recent_icon, R.string.explore_recent_button);

    private final PublicFeed publicFeed;
    private final int color;
    private final int iconRes;
    private final int textRes;

    PublicFeedItem(PublicFeed publicFeed, int colorRes, int iconRes, int textRes) {
        this.publicFeed = publicFeed;
        // The color is resolved once, when the constant is created, not on each getColor call.
        this.color = Dumbstruck.color(colorRes);
        this.iconRes = iconRes;
        this.textRes = textRes;
    }

    public PublicFeed getPublicFeed() {
        return publicFeed;
    }

    public int getColor() {
        return color;
    }

    /**
     * A feed that matches no item, such as one with another qualifier, gets the purple color.
     */
    public static int findFeedColor(PublicFeed feed) {
        for (PublicFeedItem enumItem: PublicFeedItem.values()) {
            if (enumItem.publicFeed.equals(feed)) {
                return enumItem.getColor();
            }
        }
        return Dumbstruck.color(R.color.purple);
    }

    /**
     * Falls back to the feed's raw qualifier when no item matches or the matching item has no
     * label resource.
     */
    public static String findFeedText(PublicFeed feed) {
        for (PublicFeedItem enumItem : PublicFeedItem.values()) {
            if (    enumItem.publicFeed.equals(feed)
                    && enumItem.textRes != 0) {
                return Dumbstruck.string(enumItem.textRes);
            }
        }
        return feed.getQualifier();
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTextRes() { return textRes; }
}
