/*
 * Drives the home feed page. On initialize it makes sure a session exists, starting an anonymous
 * one if needed, and subscribes to change events on the shared feed list from Dumbstruck.Me(). It
 * then either binds that feed at once when it is non-empty or loads it asynchronously. A
 * VIEW_ELICITATION or VIEW_ELICITATION_ANONYMOUS page link names an elicitation, and optionally a
 * reaction; both are pushed to the feed's priority, and the elicitation stays pending until
 * popupRequestedElicitation finds it loaded in the list and sets popupItem. Instance tooltip
 * watching is recomputed from isBusy, the pending link and popup state, and is stopped on pause
 * and finish.
 */
package viewmodel;

import activity.PageActivity;

import android.databinding.Observable;
import android.databinding.ObservableField;
import android.databinding.ObservableList;

import application.Dumbstruck;

import binding.PropertyToField;

import com.evdevo.dumbstruck.R;

import java.util.ArrayList;

import list.ListChangedEvent;
import list.PageableList;

import model.dumbstruck.Elicitation;
import model.dumbstruck.Reaction;

import page.Action;
import page.PageLinkData;

import table.RefreshHandler;

import threading.Async;
import threading.Task;

import view.tooltip.ToolTip;
import view.tooltip.ToolTipItem;

public class HomeViewModel extends PageViewModel {

//section constants
    
    private final static ToolTipItem toolbarCameraToolTip = ToolTipItem
            .forViewId(R.id.toolbarItemPrimaryCamera)
            .withName("HomeToolbarCamera")
            .withToolTip(new ToolTip().withText(R.string.tooltip_home_toolbar_camera).withColor(Dumbstruck.color(R.color.blue))
                    .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW));
    
    /**
     * Watched per instance in place of the camera tooltip while a link elicitation is pending or a
     * popup is requested or shown.
     */
    private final static ToolTipItem overlayRecordToolTip = ToolTipItem
            .forComponentRendererId(R.id.revealOverlay, R.id.componentRevealRecordButton)
            .addFlags(512)
            .withName("DSPlayerOverlayRecord")
            .withToolTip(new ToolTip().withText(R.string.tooltip_ds_player_overlay_record).withColor(Dumbstruck.color(R.color.blue))
                    .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW));
    
//section data members

    public final ObservableField<PageableList<Elicitation>> elicitations = new ObservableField<>();
    /**
     * Pull-to-refresh goes through the same loadFeedAsync path used on first load and on a new
     * page link.
     */
    public final ObservableField<RefreshHandler> refreshHandler = new ObservableField<>(() -> loadFeedAsync());
    public final ObservableField<Elicitation> popupItem = new ObservableField<>();
    public final ObservableField<Object> popupShownItem = new ObservableField<>();
    /**
     * Changes to popupShownItem reach onPopupShownChanged through propertyChangeCallback, which
     * onInitialize registers.
     */
    public final PropertyToField<Object> popupShownItemToSource = new PropertyToField<>(popupShownItem);
    
    /**
     * Hold new id-only copies of what the last link named, so a repeat of the same link compares
     * as unchanged.
     */
    private Elicitation linkElicitation;
    /**
     * Non-null while a linked elicitation has not yet been found loaded in the list; it makes
     * initialize and resume reload the feed and suppresses the camera tooltip.
     */
    private Elicitation pendingLinkElicitation;
    private Reaction linkReaction;
    /**
     * Compared by reference, so one PageLinkData object is acted on at most once, even across
     * repeated resumes.
     */
    private PageLinkData lastProcessedPageLinkData;

    /**
     * Set in onPreFinish; the load continuation checks it so a late result does not touch a
     * finished page.
     */
    private boolean isFinished;
    /**
     * True from the moment popupItem is set until popupShownItem next changes.
     */
    private boolean isPopupRequested;
    private boolean isPopupShown;

//section lifecycle
    
    @Override
    public void onInitialize(PageActivity<?> activity) {
        
        if (!Dumbstruck.isLoggedIn()) {
            Dumbstruck.initAnonymous();
        }
            
        watchGlobalToolTips();

        popupShownItem.addOnPropertyChangedCallback(propertyChangeCallback);

        linkElicitation = null;
        linkReaction = null;

        // Removing first keeps a re-initialized instance from registering twice on the shared
        // feed's event handler.
        Dumbstruck.Me().feed.getListChangedEventHandler().removeInstance(this);
        Dumbstruck.Me().feed.getListChangedEventHandler().addInstance(this, (sender, args) -> {
            onElicitationsChanged((ObservableList)sender, (ListChangedEvent.Args)args);
        });

        // Must run before the check below because it may set pendingLinkElicitation; a link to an
        // elicitation therefore forces a reload even when the feed is already filled.
        processPageLinkData();

        if (pendingLinkElicitation != null || Dumbstruck.Me().feed.isEmpty()) {

            isBusy.set(true);

            loadFeedAsync();

        }
        else {

            isBusy.set(false);

            elicitations.set(Dumbstruck.Me().feed);
        }
        
        // Runs after isBusy is set, so during a load the busy branch stops both instance tooltips.
        watchInstanceToolTips();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The link is re-read only when nothing is pending, so a new link that arrives while the
        // page is in the background starts a reload here.
        if (pendingLinkElicitation == null) {

            processPageLinkData();

            if (pendingLinkElicitation != null) {
                isBusy.set(true);

                watchInstanceToolTips();

                loadFeedAsync();
            }
        }
        
        // All instance tooltips stay off while a linked elicitation is still waiting to open.
        if (pendingLinkElicitation != null) {
            stopWatchingInstanceToolTips();
        }
        else {
            watchInstanceToolTips();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        
        stopWatchingInstanceToolTips();
    }

    @Override
    public void onPreFinish() {
        super.onPreFinish();

        isFinished = true;

        Dumbstruck.Me().feed.getListChangedEventHandler().removeInstance(this);

        stopWatchingInstanceToolTips();

        // An anonymous session started in onInitialize does not outlive the page.
        if (!Dumbstruck.isLoggedIn()) {
            Dumbstruck.clearSessionData();
        }
    }
    
//section categories
    
    private Observable.OnPropertyChangedCallback propertyChangeCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            if (observable == popupShownItem) {
                onPopupShownChanged();
            }
        }
    };

    /**
     * Registered without an owner instance, so stopWatchingInstance(this) leaves these two in
     * place.
     */
    private void watchGlobalToolTips() {
        Dumbstruck.ToolTip().watch(
            ToolTipItem
                .forViewId(R.id.reactionPlaceholderTable)
                .addFlags(2560)
                .withName("DSPlayerReactionsSwipe")
                .withToolTip(new ToolTip().withText(R.string.tooltip_ds_player_reactions_swipe).withColor(Dumbstruck.color(R.color.blue))
                                .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW))
        );
        Dumbstruck.ToolTip().watch(
            ToolTipItem
                    .forComponentRendererId(R.id.revealOverlay, R.id.componentRevealReactButton)
                    .addFlags(512)
                    .withName("DSPlayerOverlayReact")
                    .withToolTip(new ToolTip().withText(R.string.tooltip_ds_player_overlay_react).withColor(Dumbstruck.color(R.color.blue))
                            .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW))
        );
    }
    
    /**
     * Chooses at most one of the two instance tooltips: none while busy, the record overlay
     * tooltip while a link is pending or a popup is requested or shown, and otherwise the camera
     * tooltip, for logged-in users only.
     */
    private void watchInstanceToolTips() {
        if (isBusy.get()) {
            Dumbstruck.ToolTip().stopWatching(this, toolbarCameraToolTip, overlayRecordToolTip);
        }
        else {
            if (pendingLinkElicitation != null || isPopupRequested || isPopupShown) {
                Dumbstruck.ToolTip().stopWatching(this, toolbarCameraToolTip);
                Dumbstruck.ToolTip().watch(this, getActivity(), overlayRecordToolTip);
            }
            else {
                Dumbstruck.ToolTip().stopWatching(this, overlayRecordToolTip);
                if (Dumbstruck.isLoggedIn()) {
                    Dumbstruck.ToolTip().watch(this, getActivity(), toolbarCameraToolTip);
                }
            }
        }
    }

    private void stopWatchingInstanceToolTips() {
        Dumbstruck.ToolTip().stopWatchingInstance(this);
    }

    private void onPopupShownChanged() {
        // Any non-null value counts as shown; the request flag is cleared because the requested
        // popup has now reached the view or been closed.
        isPopupShown = popupShownItem.get() != null;
        isPopupRequested = false;
        watchInstanceToolTips();
    }

    /**
     * Returns early, changing no state, when there is no activity or no link, when the link was
     * already handled, or when its action is not an elicitation view.
     */
    private void processPageLinkData() {
        PageActivity<?> activity = getActivity();

        if (activity == null) {
            return;
        }

        PageLinkData pageLinkData = activity.getPageLinkData();
        if (pageLinkData == null || pageLinkData == lastProcessedPageLinkData) {
            return;
        }

        Action action = pageLinkData.getAction();
        if (action != Action.VIEW_ELICITATION && action != Action.VIEW_ELICITATION_ANONYMOUS) {
            return;
        }

        // Marked as handled before its params are read, so this link object is never re-examined
        // on a later resume.
        lastProcessedPageLinkData = pageLinkData;

        Elicitation elicitation = pageLinkData.getParamAs("e", Elicitation.class);
        Reaction reaction = pageLinkData.getParamAs("r", Reaction.class);

        // Example: a second link whose elicitation equals linkElicitation and which has no
        // reaction gives false for both flags, so nothing is re-prioritised and any pending
        // elicitation stays in place.
        boolean elicitationChanged = elicitation != null && !elicitation.equals(linkElicitation);
        boolean reactionChanged = reaction != null && !reaction.equals(linkReaction);

        // A link without an elicitation clears the pending state; an unchanged link only drops
        // linkReaction when the link itself carries no reaction.
        if (elicitation == null || (!elicitationChanged && !reactionChanged)) {

            if (elicitation == null) {

                //clear pending if no elicitation in link
                linkElicitation = null;
                pendingLinkElicitation = null;
            }

            if (reaction == null) {
                linkReaction = null;
            }
            
            return;
        }

        linkReaction = reaction != null ? new Reaction(reaction.getId()) : null;

        if (linkReaction != null) {
            Dumbstruck.Me().addFeedPriorityReaction(linkReaction);
        }

        linkElicitation = new Elicitation(elicitation.getId());

        Dumbstruck.Me().addFeedPriorityElicitation(linkElicitation, false);

        // A non-null pending value makes onElicitationsChanged and loadFeedAsync try to open it.
        pendingLinkElicitation = linkElicitation;
    }
    
    /**
     * Runs on every change of the shared feed, so a pending link is retried as pages load until
     * its elicitation is found loaded.
     */
    final void onElicitationsChanged(ObservableList sender, ListChangedEvent.Args args) {
        if (pendingLinkElicitation != null) {
            popupRequestedElicitation();
        }
    }

    public Task<Void> loadFeedAsync() {

        // Marks the first item selected, then calls Async.await on the load of the page after
        // index 0, passing 5000L, and does not use the result. After that it publishes the shared
        // feed and clears isBusy.
        return Dumbstruck.Me().getFeed().continueWith(feedObject -> {

            ArrayList<Elicitation> feed = (ArrayList<Elicitation>) feedObject;

            // A null or empty result skips the selection, the extra page load and the popup
            // attempt, but still publishes the feed and clears isBusy.
            boolean isFeedEmpty = feed == null || feed.isEmpty();

            if (!isFeedEmpty) {
                Elicitation firstElicitation = feed.get(0);
                firstElicitation.selected.set(true);

                Async.await(Dumbstruck.Me().feed.requestLoadPageAfter(0), 5000L, null);
            }

            if (!isFinished) {

                elicitations.set(Dumbstruck.Me().feed);

                isBusy.set(false);

                watchInstanceToolTips();

                if (!isFeedEmpty) {
                    popupRequestedElicitation();
                }
            }

            return null;
        });
    }

    /**
     * Posted through Dumbstruck.runOnHandler, and the pending value is checked again inside
     * because it may have been cleared by the time the post runs. If the elicitation is missing
     * from the list or not loaded yet, all state is kept for the next list change to retry.
     */
    private void popupRequestedElicitation() {
        Dumbstruck.runOnHandler(() -> {
            if (pendingLinkElicitation != null) {
                ArrayList<Elicitation> elicitationList = elicitations.get();

                if (elicitationList != null) {
                    int pendingLinkElicitationIndex = elicitationList.indexOf(pendingLinkElicitation);

                    if (pendingLinkElicitationIndex >= 0) {
                        Elicitation foundElicitation = elicitationList.get(pendingLinkElicitationIndex);

                        if (foundElicitation.isLoaded()) {

                            isPopupRequested = true;
                            popupItem.set(foundElicitation);
                            // ObservableField.set does not notify when the same reference is set
                            // again, so notifyChange forces the view to react even for a repeated
                            // item.
                            popupItem.notifyChange();
                            // Clearing all link state ends the retry loop driven by
                            // onElicitationsChanged.
                            pendingLinkElicitation = null;
                            linkElicitation = null;
                            linkReaction = null;
                        }
                    }
                }
            }
        });
    }

}
