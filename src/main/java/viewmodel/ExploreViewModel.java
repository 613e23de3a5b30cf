/*
 * Page view model for the explore screen, where categories and public feeds are fixed enum values
 * and trending hashtags are fetched from the app server on each initialize. The fetched tags are
 * cached in a static list shared by all instances, so a new page shows the last result at once and
 * replaces it when the request returns. Every read and write of that cache is done under a lock on
 * the list itself.
 */
package viewmodel;

import activity.PageActivity;

import android.databinding.ObservableField;
import android.util.Log;
import android.view.View;

import application.Dumbstruck;

import java.util.ArrayList;
import java.util.Arrays;

import model.appserver.AuthOption;
import model.dumbstruck.CategoryItem;
import model.dumbstruck.Hashtag;
import model.dumbstruck.PublicFeedItem;

import navigation.NavigationRequest;

import util.KeyboardUtil;

public class ExploreViewModel extends PageViewModel {

    public final ObservableField<ArrayList<CategoryItem>> categories = new ObservableField<>(new ArrayList<>(Arrays.asList(CategoryItem.values())));
    public final ObservableField<ArrayList<PublicFeedItem>> publicFeeds = new ObservableField<>(new ArrayList<>(Arrays.asList(PublicFeedItem.values())));
    public final ObservableField<ArrayList<Hashtag>> trendingHashtags = new ObservableField<>();
    public final View.OnClickListener onClickSearch = this::onSearchClick;
    /**
     * Static, so it outlives each view model; it is only read or changed inside synchronized
     * blocks.
     */
    private static final ArrayList<Hashtag> sHashtags = new ArrayList<>();

    @Override
    public void onInitialize(PageActivity<?> activity) {
        synchronized (sHashtags) {
            if (!sHashtags.isEmpty()) {
                // A copy is bound, so later clear and addAll calls on the cache do not alter the
                // list the view already holds.
                trendingHashtags.set(new ArrayList<>(sHashtags));
            }
        }
        Dumbstruck.AppServer().stringList(Hashtag.class, AuthOption.NOT_REQUIRED, "trending")
                .continueWith(resp -> {
                    // A negative code is logged as an error; a non-negative code with a null
                    // payload or null object list leaves the cache and binding untouched and logs
                    // nothing.
                    if (resp.getCode() >= 0 && resp.getPayload() != null) {
                        if (resp.getPayload().getObjects() != null) {
                            synchronized (sHashtags) {
                                sHashtags.clear();
                                sHashtags.addAll(resp.getPayload().getObjects());
                                // An empty response still clears the cache but keeps whatever
                                // trendingHashtags already shows.
                                if (!sHashtags.isEmpty()) {
                                    trendingHashtags.set(new ArrayList<>(sHashtags));
                                }
                            }
                        }
                    } else {
                        Log.e(getClass().getSimpleName(), "error loading tag list   code=" + resp.getCode() + "   message=" + resp.getMessage());
                    }
                    return null;
                });
    }

    final void onSearchClick(View view) {
        // The keyboard is shown before the find-friends modal opens with fade-in and fade-out
        // animations.
        KeyboardUtil.showKeyboard(view);
        Dumbstruck.Navigation().navigate()
                .setNavigationRequest(NavigationRequest.FIND_FRIENDS_MODAL)
                .setEnterAnim(android.R.anim.fade_in)
                .setExitAnim(android.R.anim.fade_out)
                .go();
    }

}
