/*
 * Identifies a public feed by a qualifier string, provides two shared instances, and navigates to
 * a feed as a stacked page whose link parameter value is the qualifier. A static current feed,
 * guarded by currentFeedLock, lets navigateTo skip opening a feed that is already shown. Because
 * equality goes by qualifier, a separately built instance with the same qualifier counts as the
 * current feed.
 */
package model.dumbstruck;

import android.text.TextUtils;
import android.util.Log;

import annotation.PageLinkParameter;

import application.Dumbstruck;

import java.io.Serializable;

import navigation.NavigationRequest;

import org.apache.commons.lang3.ObjectUtils;

@PageLinkParameter(
    name = PublicFeed.LINK_PARAMETER,
    valueField = "qualifier"
)
public class PublicFeed implements Navigable, Serializable {

    public static final String LINK_PARAMETER = "pfeed";

    public static final PublicFeed FEATURED = new PublicFeed("featured");
    public static final PublicFeed RECENT = new PublicFeed("recent");

    protected static PublicFeed currentFeed;

    protected static final Object[] currentFeedLock = new Object[0];

    public static PublicFeed getCurrentFeed() {
        return currentFeed;
    }

    public static void setCurrentFeed(PublicFeed currentFeed) {
        synchronized (currentFeedLock) {
            PublicFeed.currentFeed = currentFeed;
        }
    }

    /**
     * Clears the current feed only if it equals the given one. The nested setter call re-enters
     * the same monitor.
     */
    public static void unsetCurrentFeed(PublicFeed currentFeed) {
        synchronized (currentFeedLock) {
            if (    PublicFeed.currentFeed != null
                    && PublicFeed.currentFeed.equals(currentFeed)) {
                setCurrentFeed(null);
            }
        }
    }

    private String qualifier;

    public PublicFeed() {  }

    public PublicFeed(String qualifier) {
        this.qualifier = qualifier;
    }

    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    /**
     * Feeds are equal when identical, or when both are PublicFeed with equal qualifiers, two null
     * qualifiers included. hashCode uses the same qualifier, so equal feeds hash alike.
     */
    @Override
    public boolean equals(Object another) {
        return super.equals(another)
                || another instanceof PublicFeed
                    && ObjectUtils.equals(((PublicFeed)another).qualifier, qualifier);
    }

    @Override
    public int hashCode() {
        return qualifier != null
                ? qualifier.hashCode()
                : 0;
    }

    /**
     * Does nothing for a null or empty qualifier, and only logs a warning when this feed is
     * already current. Otherwise the navigation tag depends on whether someone is logged in.
     */
    @Override
    public void navigateTo() {
        if (!TextUtils.isEmpty(qualifier)) {
            if (this.equals(currentFeed)) {
                Log.w(getClass().getSimpleName(), "Feed is already shown!");
            }
            else if (Dumbstruck.isLoggedIn()) {
                Dumbstruck.Navigation().navigate()
                        .setNavigationRequest(NavigationRequest.TAG_STACKED)
                        .addLinkParam(this)
                        .go();
            }
            else {
                Dumbstruck.Navigation().navigate()
                        .setNavigationRequest(NavigationRequest.TAG_STACKED_ANONYMOUS)
                        .addLinkParam(this)
                        .go();
            }
        }
    }
}
