/*
 * Backs a page that lists the elicitations for one tag taken from the page link: a hashtag, a
 * category or a public feed. onInitialize reads the link once and records which kind it carries in
 * tagType. It then sets the title and colors and starts loadElicitationAsync, which is also the
 * refresh handler. The load asks the app server for the list that matches the stored tag and
 * publishes a new pageable list through elicitations. onResume marks the tag as the app-wide
 * current one through static setters. onPreFinish unsets it, while onPause only unsets a hashtag.
 */
package viewmodel;

import activity.PageActivity;

import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import list.DumbstruckList;
import list.PageableList;

import model.appserver.AuthOption;
import model.appserver.IdListPayloadResponse;
import model.dumbstruck.Category;
import model.dumbstruck.CategoryItem;
import model.dumbstruck.Elicitation;
import model.dumbstruck.Hashtag;
import model.dumbstruck.PublicFeed;
import model.dumbstruck.PublicFeedItem;
import model.loader.ElicitationListLoader;

import page.Action;
import page.PageLinkData;

import table.RefreshHandler;

import threading.Async;
import threading.Task;

import util.ColorUtil;

public class TagViewModel extends PageViewModel
{

    public final ObservableField<String> pageTitle = new ObservableField<>();
    public final ObservableInt pageStatusBarColor = new ObservableInt(Dumbstruck.color(R.color.purple_status_bar));
    public final ObservableField<Drawable> topBarBackground = new ObservableField<>(new ColorDrawable(Dumbstruck.color(R.color.purple)));
    public final ObservableField<PageableList<Elicitation>> elicitations = new ObservableField<>();
    /**
     * A refresh runs the same query again with the stored tag, so it depends on onInitialize
     * having set tagType and the tag first. Without that it returns a task that does nothing.
     */
    public final ObservableField<RefreshHandler> refreshHandler = new ObservableField<>(this::loadElicitationAsync);


    /**
     * TAG_TYPE_NONE remains when the link has no recognized tag parameter, and then nothing is
     * loaded.
     */
    protected static final int TAG_TYPE_NONE = 0;
    protected static final int TAG_TYPE_HASHTAG = 1;
    protected static final int TAG_TYPE_CATEGORY = 2;
    protected static final int TAG_TYPE_PUBLIC_FEED = 3;


    /**
     * True from onResume until onPause or onPreFinish. It lets onInitialize set the current tag at
     * once if the page is already resumed; otherwise onResume does it later.
     */
    private boolean isResumed;
    private Hashtag hashtag;
    private Category category;
    private PublicFeed publicFeed;
    private int tagType = TAG_TYPE_NONE;


    @Override
    public void onInitialize(PageActivity<?> activity)
    {

        PageLinkData pageLinkData = activity.getPageLinkData();

        if (pageLinkData != null)
        {
            Log.d(getClass().getSimpleName(), "pageLink   action=" + pageLinkData.getAction() + "   parameters=" + pageLinkData.getParameters());
        }

        // only tag page links (hashtag, category or public feed) are handled.
        if (pageLinkData != null &&
                (pageLinkData.getAction() == Action.VIEW_TAG || pageLinkData.getAction() == Action.VIEW_TAG_ANONYMOUS))
        {
            // The checks run in a fixed order, so the first match wins: a link that carries both
            // "htag" and "catg" is treated as TAG_TYPE_HASHTAG.
            if (pageLinkData.hasParam("htag", Hashtag.class)) {
                tagType = TAG_TYPE_HASHTAG;
            }
            else if (pageLinkData.hasParam("catg", Category.class)) {
                tagType = TAG_TYPE_CATEGORY;
            }
            else if (pageLinkData.hasParam("pfeed", PublicFeed.class)) {
                tagType = TAG_TYPE_PUBLIC_FEED;
            }

            Log.d(getClass().getSimpleName(), "tagType=" + tagType);

            if (tagType == TAG_TYPE_HASHTAG)
            {
                hashtag = pageLinkData.getParamAs("htag", Hashtag.class);
                if (isResumed)
                {
                    Hashtag.setCurrentHashtag(hashtag);
                }

                // For a hashtag value "cats" the title becomes "#cats".
                pageTitle.set("#" + hashtag.getHashtagValue());

                // isBusy is raised before the load; loadElicitationAsync lowers it when the server
                // answers, or at once when there is nothing to query.
                isBusy.set(true);

                loadElicitationAsync();
            }
            else if (tagType == TAG_TYPE_CATEGORY)
            {
                category = pageLinkData.getParamAs("catg", Category.class);
                int categoryColor = CategoryItem.findCategoryColor(category);

                if (isResumed)
                {
                    Category.setCurrentCategory(category);
                }

                // One color drives both bars: the top bar uses it directly and the status bar gets
                // a darkened version from ColorUtil.statusBarDarken.
                topBarBackground.set(new ColorDrawable(categoryColor));
                pageStatusBarColor.set(ColorUtil.statusBarDarken(categoryColor));

                pageTitle.set(CategoryItem.findCategoryText(category));

                isBusy.set(true);

                loadElicitationAsync();
            }
            else if (tagType == TAG_TYPE_PUBLIC_FEED)
            {
                publicFeed = pageLinkData.getParamAs("pfeed", PublicFeed.class);
                int feedColor = PublicFeedItem.findFeedColor(publicFeed);

                if (isResumed)
                {
                    PublicFeed.setCurrentFeed(publicFeed);
                }

                topBarBackground.set(new ColorDrawable(feedColor));
                pageStatusBarColor.set(ColorUtil.statusBarDarken(feedColor));

                pageTitle.set(PublicFeedItem.findFeedText(publicFeed));

                isBusy.set(true);

                loadElicitationAsync();
            }


        }


    }




    public Task<Void> loadElicitationAsync()
    {
        // The current list is cleared first, so bound views drop stale items while a load or
        // refresh runs. On a server error it stays null.
        elicitations.set(null);


        // A hashtag or category goes to the server as a typed qualifying object. A public feed
        // goes as its string qualifier instead, leaving the object and its type null.
        Object qualifyingObj = null;
        Class<?> qualifyingObjType = null;
        String listQualifier = null;
        if (tagType == TAG_TYPE_HASHTAG) {
            qualifyingObj = hashtag;
            qualifyingObjType = Hashtag.class;
        }
        else if (tagType == TAG_TYPE_CATEGORY) {
            qualifyingObj = category;
            qualifyingObjType = Category.class;
        }
        else if (tagType == TAG_TYPE_PUBLIC_FEED) {
            listQualifier = publicFeed.getQualifier();
        }


        Task task;
        // No server call is made when there is neither an object nor a non-empty qualifier, for
        // example with TAG_TYPE_NONE. isBusy is cleared here, because no continuation will run to
        // clear it.
        if (qualifyingObj == null && TextUtils.isEmpty(listQualifier))
        {
            isBusy.set(false);

            task = Async.wrap(() -> {
                return null;
            });
        }
        else
        {
            task = Dumbstruck.AppServer().list(Elicitation.class, AuthOption.PREFERRED, qualifyingObj, qualifyingObjType, listQualifier).continueWith((result) -> {

                        // A negative response code marks failure. Only a log entry is written
                        // then, so elicitations keeps the null set at the start.
                        IdListPayloadResponse resp = (IdListPayloadResponse)result;
                        if (resp.getCode() < 0)
                        {
                            Log.e(getClass().getSimpleName(), "error loading tag list   code=" + resp.getCode() + "   message=" + resp.getMessage());
                        }
                        else
                        {
                            // Each successful load builds a new list with its own
                            // ElicitationListLoader, rather than reusing the previous one.
                            PageableList<Elicitation> elicitations = new DumbstruckList<>(Elicitation.class, 10, new ElicitationListLoader());

                            // The payload or its object list may be null or empty. In that case an
                            // empty list is still published, so the page shows no items instead of
                            // staying null.
                            if (resp.getPayload() != null && resp.getPayload().getObjects() != null &&
                                    resp.getPayload().getObjects().size() > 0)
                            {
                                // populate the elicitations list.
                                elicitations.addAll(resp.getPayload().getObjects());
                                // set the first Elicitation (only) as selected.
                                elicitations.get(0).selected.set(true);
                            }

                            // "this." picks the observable field over the local list of the same
                            // name.
                            this.elicitations.set(elicitations);
                        }

                        // Reached on both the error path and the success path, so the busy state
                        // always ends once the server answers.
                        isBusy.set(false);
                        return null;
            });
        }

        return task;
    }


    @Override
    public void onResume()
    {
        super.onResume();

        isResumed = true;

        if (tagType == TAG_TYPE_HASHTAG) {
            Hashtag.setCurrentHashtag(hashtag);
        }
        else if (tagType == TAG_TYPE_CATEGORY) {
            Category.setCurrentCategory(category);
        }
        else if (tagType == TAG_TYPE_PUBLIC_FEED) {
            PublicFeed.setCurrentFeed(publicFeed);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        isResumed = false;

        // Only the hashtag is checked here, so a category or public feed stays current until
        // onPreFinish.
        if (hashtag != null)
        {
            Hashtag.unsetCurrentHashtag(hashtag);
        }
    }

    @Override
    public void onPreFinish()
    {
        super.onPreFinish();


        isResumed = false;

        if (tagType == TAG_TYPE_HASHTAG) {
            Hashtag.unsetCurrentHashtag(hashtag);
        }
        else if (tagType == TAG_TYPE_CATEGORY) {
            Category.unsetCurrentCategory(category);
        }
        else if (tagType == TAG_TYPE_PUBLIC_FEED) {
            PublicFeed.unsetCurrentFeed(publicFeed);
        }
    }


}
