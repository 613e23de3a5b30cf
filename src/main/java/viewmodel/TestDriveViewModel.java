/*
 * Shows the feed of the signed-in user, or of an anonymous session, and pops up an elicitation
 * named by a page link once it is loaded in that feed. onInitialize binds the feed list from
 * Dumbstruck.Me(), subscribes to its change events, processes the link and starts loadFeedAsync.
 * processPageLinkData queues the linked elicitation, plus an optional reaction, as feed priorities
 * and sets pendingLinkElicitation. After each feed load and each list change,
 * popupRequestedElicitation publishes that item through popupItem once it is found and loaded,
 * then clears the pending state.
 */
package viewmodel;

import activity.PageActivity;

import android.databinding.ObservableField;
import android.databinding.ObservableList;

import application.Dumbstruck;

import java.util.ArrayList;

import list.ListChangedEvent;
import list.PageableList;

import model.dumbstruck.Elicitation;
import model.dumbstruck.Reaction;

import page.Action;
import page.PageLinkData;

import table.RefreshHandler;

import threading.Task;

/**
 * View model for when in the Test Drive mode.
 */
public class TestDriveViewModel extends PageViewModel
{

    public final ObservableField<PageableList<Elicitation>> elicitations = new ObservableField<>();
    public final ObservableField<RefreshHandler> refreshHandler = new ObservableField<>(this::loadFeedAsync);
    public final ObservableField<Elicitation> popupItem = new ObservableField<>();

    /**
     * Compared by reference, so the same link object is handled only once, even though onResume
     * checks the link again.
     */
    private PageLinkData lastProcessedPageLinkData;
    private Elicitation linkElicitation;
    private Elicitation pendingLinkElicitation;
    private Reaction linkReaction;


    @Override
    public void onInitialize(PageActivity<?> activity)
    {

        // Without a login, an anonymous session is started so the feed can still load. onPreFinish
        // clears that session data.
        if (!Dumbstruck.isLoggedIn()) {
            Dumbstruck.initAnonymous();
        }

        linkElicitation = null;
        linkReaction = null;
        // The old subscription is removed before rebinding, so running onInitialize again does not
        // leave this instance subscribed twice.
        if (this.elicitations.get() != null) {
            this.elicitations.get().getListChangedEventHandler().removeInstance(this);
        }
        elicitations.set(Dumbstruck.Me().feed);
        this.elicitations.get().getListChangedEventHandler().addInstance(this, (observableList, args) -> onElicitationsChanged((ObservableList)observableList, (ListChangedEvent.Args)args) );

        processPageLinkData();

        isBusy.set(true);
        loadFeedAsync();
    }


    private void processPageLinkData()
    {
        Elicitation elicitation;
        Reaction reaction;

        PageActivity<?> activity = getActivity();
        if (activity != null)
        {

            PageLinkData pageLinkData = activity.getPageLinkData();

            if (pageLinkData != null && pageLinkData != lastProcessedPageLinkData &&
                    (pageLinkData.getAction() == Action.VIEW_ELICITATION || pageLinkData.getAction() == Action.VIEW_ELICITATION_ANONYMOUS))
            {
                lastProcessedPageLinkData = pageLinkData;

                elicitation = pageLinkData.getParamAs("e", Elicitation.class);
                reaction = pageLinkData.getParamAs("r", Reaction.class);

                boolean isNewLinkElicitation = (elicitation != null && !elicitation.equals(linkElicitation));
                boolean isNewLinkReaction = (reaction != null && !reaction.equals(linkReaction));

                // The link is queued again when there is an elicitation and either it or the
                // reaction differs from the last one. A known elicitation with a new reaction
                // still counts. A reaction without an elicitation goes to the else branch.
                if (elicitation != null && (isNewLinkElicitation || isNewLinkReaction))
                {
                    // Only the ids carry over into the new objects given to the feed priority
                    // calls.
                    linkReaction = (reaction != null ? new Reaction(reaction.getId()) : null);

                    if (linkReaction != null) {
                        Dumbstruck.Me().addFeedPriorityReaction(linkReaction);
                    }

                    linkElicitation = new Elicitation(elicitation.getId());
                    Dumbstruck.Me().addFeedPriorityElicitation(linkElicitation, false);

                    pendingLinkElicitation = linkElicitation;
                }
                else
                {
                    // For a repeated link, the pending state is kept; only the parts the link
                    // lacks are cleared.
                    if (elicitation == null)
                    {
                        linkElicitation = null;
                        pendingLinkElicitation = null;
                    }
                    if (reaction == null) {
                        linkReaction = null;
                    }
                }
            }

        }

    }


    /**
     * Runs on every change to the feed list and only acts while a link elicitation is waiting, so
     * items that load later can still trigger the popup.
     */
    final void onElicitationsChanged(ObservableList observableList, ListChangedEvent.Args args)
    {

        if (pendingLinkElicitation != null) {
            popupRequestedElicitation();
        }
    }

    public Task<Void> loadFeedAsync()
    {

        return Dumbstruck.Me().getFeed().continueWith((result) -> {

            // A null result skips both the selection and the popup attempt, but isBusy is already
            // cleared.
            ArrayList<Elicitation> feedList = (ArrayList<Elicitation>) result;

            isBusy.set(false);

            if (feedList != null)
            {
                if (feedList.size() > 0)
                {
                    // set the first Elicitation (only) as selected.
                    feedList.get(0).selected.set(true);
                }

                popupRequestedElicitation();
            }

            return null;
        });

    }


    // on the handler, pops up the pending link Elicitation once it is found loaded in the feed list.
    private void popupRequestedElicitation()
    {
        Dumbstruck.runOnHandler(()-> {

            if (pendingLinkElicitation != null)
            {
                ArrayList<Elicitation> feedList = this.elicitations.get();
                // indexOf locates the matching entry through equals. The list's own entry is
                // shown, not pendingLinkElicitation, which was built from the id alone.
                int idx = feedList.indexOf(pendingLinkElicitation);
                if (idx >= 0)
                {
                    Elicitation linkItem = feedList.get(idx);
                    // If the entry is not loaded yet, the pending state stays in place and a later
                    // list change retries.
                    if (linkItem.isLoaded())
                    {
                        popupItem.set(linkItem);
                        // notifyChange makes observers fire even when the same item is set again.
                        popupItem.notifyChange();

                        pendingLinkElicitation = null;
                        linkElicitation = null;
                        linkReaction = null;
                    }
                }
            }

        });
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // While a popup is still pending, the link is not checked again, so the waiting request is
        // not replaced.
        if (pendingLinkElicitation == null)
        {
            processPageLinkData();

            if (pendingLinkElicitation != null)
            {
                isBusy.set(true);
                loadFeedAsync();
            }
        }
    }

    @Override
    public void onPreFinish()
    {
        super.onPreFinish();

        if (elicitations.get() != null) {
            elicitations.get().getListChangedEventHandler().removeInstance(this);
        }

        if (!Dumbstruck.isLoggedIn()) {
            Dumbstruck.clearSessionData();
        }
    }

}
