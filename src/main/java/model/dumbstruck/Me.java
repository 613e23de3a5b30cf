/*
 * Keeps the signed-in account's client state in memory and in shared preferences. This covers the
 * feed, conversations, notifications, unread badges, own and liked reactions, and follow lists,
 * plus id sets for quick membership checks. Initialization loads persisted pending and anonymous
 * reactions first, then runs the server fetches in parallel, then pushes id changes and claims
 * anonymous reactions. New reactions are recorded locally, saved as pending and uploaded on a
 * dedicated handler thread with a bounded retry, while preference writes go through a second
 * handler thread. Public methods mostly return tasks that wrap helper objects built with of(this,
 * ...), and the package-private final methods hold blocking bodies built on Async.await.
 */
package model.dumbstruck;

import android.databinding.ObservableInt;
import android.databinding.ObservableList;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import application.Dumbstruck;

import cache.CacheStore;
import cache.ImageCacheStore;
import cache.ImageDownloadCacheStore;
import cache.MiniImageCache;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import content.ContentResult;

import event.EventTarget;

import http.MultipartByteArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lambda.Consumer;
import lambda.TwoConsumer;

import list.DumbstruckList;
import list.ListChangedEvent;
import list.PageableList;

import model.appserver.AuthOption;
import model.appserver.ListPayloadResponse;
import model.appserver.PayloadResponse;
import model.appserver.Response;
import model.facebook.GraphUser;
import model.loader.ConversationListLoader;
import model.loader.ElicitationListLoader;
import model.loader.NotificationAlertFilterListLoader;

import org.apache.commons.lang3.ObjectUtils;

import reflect.ParameterizedTypeImpl;

import service.Facebook;

import threading.Async;
import threading.Task;
import threading.TaskCompletionSource;
import threading.TaskException;

import util.CrashlyticsUtil;
import util.FileUtil;
import util.RandomString;
import util.UriUtil;

/**
 * Works on fields it inherits from Profile: the user holder, initLock, initTask, isInitialized,
 * timeline, reactions, likedReactions, reactionElicitations, likedReactionElicitations, following
 * and followers. It overrides the getters so that callers of the Profile API receive the merged
 * lists built here.
 */
public class Me extends Profile {

    // region Constants

    private static final int MAX_REACTION_UPLOAD_ATTEMPTS = 2;

    // endregion


    // region Fields

    // lists
    public final DumbstruckList<User>           mutualFollowers = new DumbstruckList(User.class, 20);

    // structured lists
    public final DumbstruckList<User>           conversations;
    /**
     * Unlike the other notification list, this one is built with
     * NotificationAlertFilterListLoader, so its loading goes through that loader.
     * isDuplicateNotification scans it together with the offline notifications saved in
     * preferences.
     */
    public final DumbstruckList<Interaction>    notifications = new DumbstruckList(Interaction.class, 20, new NotificationAlertFilterListLoader());
    /**
     * The constructor subscribes to this list's change events, so every add, remove or clear
     * resets notificationBadgeCount to the list size.
     */
    public final DumbstruckList<Interaction>    unreadNotifications = new DumbstruckList(Interaction.class, 20);
    /**
     * Subscribed in the constructor like unreadNotifications; its size drives messageBadgeCount.
     */
    public final DumbstruckList<Message>        unreadMessages = new DumbstruckList(Message.class, 20);
    public final DumbstruckList<User>           matchedFacebookFriends = new DumbstruckList(User.class, 20);

    // feeds
    protected final ElicitationListLoader       feedLoader = new ElicitationListLoader();
    /**
     * Loaded through feedLoader, which addFeedPriorityReaction feeds with the current priority
     * reactions, and replaced wholesale by applyLoadedFeed.
     */
    public final DumbstruckList<Elicitation>    feed = new DumbstruckList(Elicitation.class, 10, feedLoader);
    /**
     * Ordered newest-first by addFeedPriorityElicitation and handed to Dumbstruck.getFeed on each
     * feed load.
     */
    private final ArrayList<Elicitation>        feedPriorityElicitations = new ArrayList<>();
    /**
     * Ordered newest-first by addFeedPriorityReaction and searched or cleaned by the reaction
     * update and remove methods.
     */
    private final ArrayList<Reaction>           feedPriorityReactions = new ArrayList<>();
    /**
     * Passed to Dumbstruck.getFeed together with the priority elicitations; applyLoadedFeed reads
     * it afterwards to build feedElicitationCategoryMap.
     */
    private final ArrayList<IdCategoryList<Elicitation>> feedCategories = new ArrayList<>();
    /**
     * Rebuilt from feedCategories on every feed load; each elicitation maps to the category of the
     * last category list that contains it.
     */
    private final HashMap<Elicitation, String>  feedElicitationCategoryMap = new HashMap<>();

    // background loaded lists
    protected final ConversationListLoader      conversationLoader = new ConversationListLoader();

    // counters
    public final ObservableInt                  notificationBadgeCount = new ObservableInt();
    /**
     * Mirrors unreadMessages.size() through unreadMessagesChanged; clearBadgeCounts also zeroes it
     * directly.
     */
    public final ObservableInt                  messageBadgeCount = new ObservableInt();

    // id lookup hashsets
    public final HashSet<Long>                  reactionIds = new HashSet<>();
    /**
     * Rebuilt on each liked-reactions load from pendingLikedReactionIds plus the ids in
     * likedReactions, and updated by setLikes; likes() reads only this set.
     */
    public final HashSet<Long>                  likedReactionIds = new HashSet<>();
    /**
     * Mirrors the ids in following; applyLoadedFollowing keeps only positive ids, and setFollowing
     * adds or removes entries one at a time.
     */
    public final HashSet<Long>                  followingIds = new HashSet<>();
    public final HashSet<Long>                  followerIds = new HashSet<>();
    /**
     * Persisted under "KeyRevealedElicitations" by setRevealed and reloaded by
     * loadRevealedElicitationIds.
     */
    public final HashSet<Long>                  revealedElicitationIds = new HashSet<>();
    /**
     * Caches the answer of reacted(). Entries are put with stub Elicitation objects built from an
     * id and later looked up with loaded ones, so the map depends on Elicitation's equals and
     * hashCode.
     */
    public final HashMap<Elicitation, Boolean>  reactedToElicitationMap = new HashMap<>();

    // pending reaction tracking
    public final List<Reaction>                 pendingReactions = Collections.synchronizedList(new ArrayList());
    /**
     * Not persisted; populatePendingItems rebuilds it from pendingReactions, and newReaction uses
     * it to reject a reaction that is already queued.
     */
    public final Set<Long>                      pendingReactionIds = Collections.synchronizedSet(new HashSet());
    /**
     * Keeps an elicitation id while at least one pending reaction still points at it;
     * removePendingReaction checks the remaining list before dropping an id.
     */
    public final Set<Long>                      pendingReactionElicitationIds = Collections.synchronizedSet(new HashSet());
    /**
     * Persisted under "KeyPendingLikedReactions"; holds only negative ids, because setLikes adds
     * an id here only when the reaction id is below zero.
     */
    public final Set<Long>                      pendingLikedReactionIds = Collections.synchronizedSet(new HashSet());

    // anonymous reactions
    public final ArrayList<Reaction>            anonymousReactions = new ArrayList<>();


    // new message reactions
    public final HashMap<Message, Reaction>     newMessageReactions = new HashMap<>();


    // thread management
    private Handler                             reactionQueueHandler;
    /**
     * Both handlers run on their own HandlerThread loopers, so posted work runs one message at a
     * time, in post order, off the caller's thread.
     */
    private Handler                             prefSaveHandler;


    // retry counters
    private HashMap<Reaction, Integer>          reactionUploadAttempts = new HashMap<>();


    // system events
    private EventTarget<Facebook, Boolean>      onFacebookConnectedTarget = OnFacebookConnectedTarget.of(this);


    // threading
    private Object                              conversationTaskLock = new Object();
    /**
     * Non-null only while a conversations load started by getMyConversations is in flight. It is
     * guarded by conversationTaskLock there and in moveNewMessageReactionsToTop, and
     * sendMessagesToRecipients reads it to wait for that load.
     */
    protected TaskCompletionSource<ArrayList<User>> conversationsCompletion;


    // json mapping
    private ObjectMapper                        mapper = new ObjectMapper()
            .setDateFormat(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss Z"))
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.ANY)
            .setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.ANY)
            .setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.ANY);


    // status flags
    private boolean                             isMatchingFacebookFriends;

    // endregion


    // region Constructors

    public Me() {
        super();

        // Assigned here instead of in the field declaration, because conversationLoader is
        // declared further down and a field initializer cannot forward-reference it by simple
        // name.
        conversations = new DumbstruckList(User.class, 20, conversationLoader);

        // reaction queue handler
        HandlerThread reactionQueueHandlerThread = new HandlerThread("ReactionQueueHandlerThread");
        // Uploads are posted to this looper, so queued reactions are processed one message at a
        // time in the order they were queued.
        reactionQueueHandlerThread.start();
        reactionQueueHandler = new Handler(reactionQueueHandlerThread.getLooper());

        // prefs save handler
        HandlerThread prefSaveHandlerThread = new HandlerThread("PrefSaveHandlerThread");
        // Preference writes on this thread use commit(), which blocks only this thread; posting
        // them in order keeps later saves of the same key after earlier ones.
        prefSaveHandlerThread.start();
        prefSaveHandler = new Handler(prefSaveHandlerThread.getLooper());

        // Keeps the badge counters tied to the unread lists, so code that changes those lists
        // never needs to update the badges itself.
        unreadNotifications.listChangedEventHandler.addInstance(this, UnreadNotificationsChangedTarget.of(this));
        unreadMessages.listChangedEventHandler.addInstance(this, UnreadMessagesChangedTarget.of(this));
    }

    // endregion


    // region Events

    final void unreadNotificationsChanged(ObservableList sender, ListChangedEvent.Args args) {
        // Takes the count from the sender list rather than from the event args, so a clear, a bulk
        // add or a single remove all give the correct badge value.
        notificationBadgeCount.set(sender.size());
    }

    final void unreadMessagesChanged(ObservableList sender, ListChangedEvent.Args args) {
        messageBadgeCount.set(sender.size());
    }

    // endregion


    // region Initialization

    @Override
    protected Task<Void> createInitTask() {
        // Returns the wrapped InitializeProfileTask built for this profile; Profile uses it as its
        // initialization task.
        return Async.wrap(InitializeProfileTask.of(this));
    }


    /**
     * Ignores its Void argument and starts initReactionElicitations. The signature matches the
     * continuation that runs after updateAnonymousReactions in initializeProfile.
     */
    final Task<Void> initReactionElicitationsAfterAnonymousUpdate(Void v) {
        return initReactionElicitations();
    }


    /**
     * The continuations of getMyReactions and getMyLikedReactions prepend pendingReactions and
     * read pendingLikedReactionIds, so both must be filled from preferences before any of the
     * fetch tasks below start.
     */
    final Void initializeProfile() {
        // we must first synchronously add pending items and unposted anonymous items
        populatePendingItems();
        populateAnonymousReactions();

        // perform init calls asynchronously
        Task[] initTasks = new Task[] {
                getMyUnreadNotifications(),
                getMyUnreadMessages(),
                populateRevealedElicitations(),
                getMyReactions(),
                getMyLikedReactions(),
                getTimeline(),
                getMyFollowing(),
                getMyFollowers(),
        };
        // Blocks until all eight fetches finish; the Facebook, id and anonymous steps below run
        // only after that.
        Async.await(Async.whenAll(initTasks));

        // use facebook picture if we have no other pictures
        if (Dumbstruck.Facebook().isConnected()) {
            // Replaces the picture with the Facebook one only when the user has no profile picture
            // at all. The photo task is started but not awaited.
            if (TextUtils.isEmpty(user.get().getProfilePicture())) {
                useFacebookPhoto();
            }
        } else {
            // When Facebook is not connected yet, the profile subscribes and defers the Facebook
            // id push to onFacebookConnected.
            Dumbstruck.Facebook().connectedStateChangedEventHandler.addWeakInstance(this, onFacebookConnectedTarget);
        }

        // update id's after everything is setup
        updateIdChanges();

        // update anonymous reactions after everything is setup
        updateAnonymousReactions().continueWith(InitReactionElicitationsContinuation.of(this));

        return null;
    }


    /**
     * Wipes every list, reloads only the anonymous reactions from preferences and marks the
     * profile initialized as User.ANONYMOUS without any server fetch. Running under initLock keeps
     * it from interleaving with reset or an init in progress.
     */
    public void initAnonymous() {
        synchronized (initLock) {
            clearAllItems();

            populateAnonymousReactions();

            user.set(User.ANONYMOUS);
            isInitialized = true;
        }
    }


    @Override
    public void reset() {
        // While initTask is non-null, reset only logs and leaves every list, the user and the
        // initialized flag as they are.
        synchronized (initLock) {
            if (initTask != null) {
                Log.e(getClass().getSimpleName(), "Tried to reset profile while initializing!");
            } else {
                clearAllItems();

                // virtually logout user
                user.set(null);

                isInitialized = false;
            }
        }
    }


    /**
     * Clears memory only. Preference keys such as "KeyPendingReactions" and
     * "KeyAnonymousReactions" keep their contents, so a later populatePendingItems or
     * populateAnonymousReactions restores them.
     */
    protected void clearAllItems() {
        clearPendingItems();
        clearBadgeCounts();
        clearMessageItems();
        clearContactsItems();
        clearFeedItems();
        clearFollowingItems();
        clearReactionItems();
        clearNotificationItems();
        clearTimelineItems();
    }


    protected void clearPendingItems() {
        pendingReactions.clear();
        pendingReactionIds.clear();
        pendingReactionElicitationIds.clear();
        pendingLikedReactionIds.clear();
    }


    protected void clearBadgeCounts() {
        notificationBadgeCount.set(0);
        messageBadgeCount.set(0);
    }


    protected void clearMessageItems() {
        conversations.clear();
        newMessageReactions.clear();
        unreadMessages.clear();
    }


    protected void clearContactsItems() {
        matchedFacebookFriends.clear();
    }


    protected void clearFeedItems() {
        feed.clearSafe();
        feedPriorityElicitations.clear();
        feedPriorityReactions.clear();
        feedCategories.clear();
        feedElicitationCategoryMap.clear();
    }


    protected void clearFollowingItems() {
        following.clear();
        followers.clear();
        followingIds.clear();
        followerIds.clear();
        mutualFollowers.clear();
    }


    protected void clearReactionItems() {
        reactions.clear();
        reactionIds.clear();
        likedReactions.clear();
        likedReactionIds.clear();
        reactionElicitations.clear();
        likedReactionElicitations.clear();
        reactedToElicitationMap.clear();
        revealedElicitationIds.clear();
        anonymousReactions.clear();
    }


    protected void clearNotificationItems() {
        notifications.clear();
        unreadNotifications.clear();
    }


    protected void clearTimelineItems() {
        timeline.clear();
    }


    // endregion


    // region List Change Methods

    public void updateElicitationEverywhere(Elicitation externalElicitation, TwoConsumer<List<Elicitation>, Elicitation> update) {
        if (externalElicitation != null && update != null) {
            SparseArray<Pair<List<Elicitation>, Elicitation>> internalElicitations = new SparseArray<>();

            // first add the original if it is loaded
            if (externalElicitation.isLoaded()) {
                internalElicitations.put(System.identityHashCode(externalElicitation),
                        new Pair<List<Elicitation>, Elicitation>(null, externalElicitation));
            }

            populateElicitationInstances(externalElicitation, internalElicitations,
                    feed,
                    feedPriorityElicitations,
                    timeline,
                    reactionElicitations,
                    likedReactionElicitations);

            // update all internal elicitations
            for (int i = 0; i < internalElicitations.size(); i++) {
                Pair<List<Elicitation>, Elicitation> pair = internalElicitations.valueAt(i);
                update.accept(pair.first, pair.second);
            }
        }
    }

    /**
     * Takes a copy of the elicitation's reactions before removing them, because
     * removeReactionEverywhere removes from the reaction lists of elicitations in these lists,
     * which can include this same list. Passing false skips the per-reaction pruning of
     * reactionElicitations, since the elicitation itself is removed next.
     */
    public void removeElicitationEverywhere(Elicitation elicitation) {
        if (elicitation != null) {

            // remove sub reactions from all elicitations
            for (Reaction reaction : new ArrayList<>(elicitation.getReactions())) {
                removeReactionEverywhere(reaction, false);
            }

            // remove from all lists
            List<Elicitation> elicitationLists[] = new List[] {
                    feed,
                    feedPriorityElicitations,
                    timeline,
                    reactionElicitations,
                    likedReactionElicitations
            };

            for (List<Elicitation> elicitationList : elicitationLists) {
                synchronized (elicitationList) {
                    // List.remove drops only the first equal element, so the loop repeats until
                    // none is left. For example, a list holding the same elicitation twice needs
                    // two passes.
                    while (elicitationList.remove(elicitation)) {}
                }
            }

            // Drops the cached reacted() answer so that a reappearing elicitation gets its answer
            // recomputed.
            reactedToElicitationMap.remove(elicitation);
        }
    }

    /**
     * Each list is locked while it is scanned. A PageableList is read only up to getLoadedCount()
     * instead of size(), and only entries that are equal and loaded are recorded, each paired with
     * the list it came from.
     */
    protected void populateElicitationInstances(Elicitation elicitation, SparseArray<Pair<List<Elicitation>, Elicitation>> internalElicitations, List<Elicitation>... elicitationLists) {
        if (elicitationLists != null) {
            for (List<Elicitation> elicitationList : elicitationLists) {
                synchronized (elicitationList) {
                    int count = 0;

                    if (elicitationList instanceof PageableList) {
                        count = ((PageableList) elicitationList).getLoadedCount();
                    } else {
                        count = elicitationList.size();
                    }

                    Elicitation internalElicitation;
                    for (int i = 0; i < count; i++) {
                        internalElicitation = elicitationList.get(i);
                        if (elicitation.equals(internalElicitation)
                                && internalElicitation.isLoaded()) {
                            internalElicitations.put(System.identityHashCode(internalElicitation), new Pair<List<Elicitation>, Elicitation>(elicitationList, internalElicitation));
                        }
                    }
                }
            }
        }
    }


    /**
     * Picks which lists to search from the external reaction. A reactor that is null or anonymous
     * searches only anonymousReactions. Otherwise a publicFlag of null or false searches private
     * message reactions, and true searches public lists. If the external reaction is not loaded,
     * both flags stay false, so the public lists are searched. The consumer then runs once per
     * distinct instance.
     */
    public void updateReactionEverywhere(Reaction externalReaction, Consumer<Reaction> update) {
        if (externalReaction != null && update != null) {
            SparseArray<Reaction> internalReactions = new SparseArray<>();

            boolean isAnonymousReaction = false;
            boolean isPrivateReaction = false;

            // first add the original if it is loaded
            if (externalReaction.isLoaded()) {
                internalReactions.put(System.identityHashCode(externalReaction), externalReaction);

                isAnonymousReaction = externalReaction.getReactor() == null || externalReaction.getReactor().equals(User.ANONYMOUS);
                // A null publicFlag counts as private. So publicFlag null gives true here, and
                // only Boolean.TRUE gives false.
                isPrivateReaction = !(externalReaction.isPublicFlag() != null && externalReaction.isPublicFlag());
            }

            if (isAnonymousReaction) {
                populateAnonymousReactionInstances(externalReaction, internalReactions);
            } else if (isPrivateReaction) {
                populateAllPrivateReactionInstances(externalReaction, internalReactions);
            } else {
                populateAllPublicReactionInstances(externalReaction, internalReactions);
            }

            // update all internal reactions
            Reaction internalReaction;
            for (int i = 0; i < internalReactions.size(); i++) {
                internalReaction = internalReactions.valueAt(i);
                update.accept(internalReaction);
            }
        }
    }

    public void removeReactionEverywhere(Reaction reaction) {
        removeReactionEverywhere(reaction, true);
    }

    /**
     * Removes the reaction from anonymous tracking, from the reaction lists of every elicitation
     * in the five elicitation lists, and from the four reaction lists, then drops its id. When
     * removeReactedElicitation is true, it also removes the reacted-to stub from
     * reactionElicitations if none of that elicitation's remaining reactions are still in
     * reactions.
     */
    public void removeReactionEverywhere(Reaction reaction, boolean removeReactedElicitation) {
        if (reaction != null) {

            // anonymous
            boolean isAnonymousReaction = false;

            if (reaction.isLoaded()) {
                isAnonymousReaction = reaction.getReactor() == null || reaction.getReactor().equals(User.ANONYMOUS);
            }

            if (isAnonymousReaction) {
                anonymousReactions.remove(reaction);
            }

            // sub reactions
            List<Elicitation> elicitationLists[] = new List[] {
                    feed,
                    feedPriorityElicitations,
                    timeline,
                    reactionElicitations,
                    likedReactionElicitations
            };
            for (List<Elicitation> elicitationList : elicitationLists) {
                synchronized (elicitationList) {
                    // The elicitation list is locked during iteration, and each elicitation's
                    // reaction list is locked while it is mutated, so the removal holds two nested
                    // locks.
                    for (Elicitation elicitation : elicitationList) {
                        synchronized (elicitation.getReactions()) {
                            while (elicitation.getReactions().remove(reaction)) {}
                        }
                    }
                }
            }

            // my reactions
            List<Reaction> reactionLists[] = new List[] {
                    feedPriorityReactions,
                    reactions,
                    likedReactions,
                    anonymousReactions,

            };
            for (List<Reaction> reactionList : reactionLists) {
                synchronized (reactionList) {
                    while (reactionList.remove(reaction)) {}
                }
            }

            // Drops only reactionIds. likedReactionIds and the pending sets are left unchanged,
            // and removePendingReaction handles the pending ones.
            reactionIds.remove(reaction.getId());

            // remove reacted elicitation
            if (removeReactedElicitation) {
                int reactionElicitationIndex = -1;

                if (reaction.getElicitationId() > 0) {
                    // Looks the reacted elicitation up by a stub built from the reaction's
                    // elicitation id, so the match depends on Elicitation.equals. An id of 0 or
                    // below leaves the index at -1 and skips the pruning.
                    reactionElicitationIndex = reactionElicitations.indexOf(new Elicitation(reaction.getElicitationId()));
                }

                if (reactionElicitationIndex >= 0) {
                    Elicitation reactionElicitation = reactionElicitations.get(reactionElicitationIndex);
                    boolean reactedToEliciation = false;

                    // check if you posted any reactions to this elicitation still
                    for (Reaction subReaction : reactionElicitation.getReactions()) {
                        if (reactions.contains(subReaction)) {
                            reactedToEliciation = true;
                            break;
                        }
                    }

                    if (!reactedToEliciation) {
                        reactionElicitations.remove(reactionElicitationIndex);
                        reactedToElicitationMap.remove(reactionElicitation);
                    }
                }
            }
        }
    }

    /**
     * Anonymous reactions are tracked only in anonymousReactions, so that is the single list
     * searched.
     */
    protected void populateAnonymousReactionInstances(Reaction externalReaction, SparseArray<Reaction> internalReactions) {
        populateReactionInstances(externalReaction, internalReactions, anonymousReactions);
    }


    /**
     * Searches the messages of every loaded user in conversations, then the reactions waiting in
     * newMessageReactions. Those are copied into a temporary list because
     * populateReactionInstances expects lists.
     */
    protected void populateAllPrivateReactionInstances(Reaction externalReaction, SparseArray<Reaction> internalReactions) {
        populateUserMessageReactionInstances(externalReaction, internalReactions, conversations);

        // create temp list of all new message reactions
        ArrayList<Reaction> newMessagesReactionList = new ArrayList<>(newMessageReactions.values());
        populateReactionInstances(externalReaction, internalReactions, newMessagesReactionList);
    }


    /**
     * Covers reactions nested inside elicitations as well as the flat reaction lists, because one
     * reaction can appear in a flat list without its elicitation being loaded anywhere.
     */
    protected void populateAllPublicReactionInstances(Reaction externalReaction, SparseArray<Reaction> internalReactions) {

        // feed, timeline, etc.
        populateElicitationReactionInstances(externalReaction, internalReactions,
                feed,
                feedPriorityElicitations,
                timeline,
                reactionElicitations,
                likedReactionElicitations);

        // populate reactions from public reaction lists
        // these may or may not be present in the feed, timeline, etc.
        populateReactionInstances(externalReaction, internalReactions,
                feedPriorityReactions,
                reactions,
                likedReactions);
    }


    /**
     * Descends into every loaded, non-null elicitation, scanning only the loaded prefix of a
     * PageableList, and passes its reaction list on for the actual matching.
     */
    protected void populateElicitationReactionInstances(Reaction externalReaction, SparseArray<Reaction> internalReactions, List<Elicitation>... elicitationLists) {
        if (elicitationLists != null) {
            for (List<Elicitation> elicitationList : elicitationLists) {
                synchronized (elicitationList) {
                    int count = 0;
                    if (elicitationList instanceof PageableList) {
                        count = ((PageableList) elicitationList).getLoadedCount();
                    } else {
                        count = elicitationList.size();
                    }

                    Elicitation lElicitation;
                    for (int i = 0; i < count; i++) {
                        lElicitation = elicitationList.get(i);

                        if (lElicitation != null && lElicitation.isLoaded()) {
                            populateReactionInstances(externalReaction, internalReactions, lElicitation.getReactions());
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches by equals and then requires isLoaded, keying results by identity hash so that
     * duplicates of one object collapse into a single entry.
     */
    protected void populateReactionInstances(Reaction externalReaction, SparseArray<Reaction> internalReactions, List<Reaction>... reactionLists) {
        if (reactionLists != null) {
            for (List<Reaction> reactionList : reactionLists) {
                synchronized (reactionList) {
                    int count = 0;

                    if (reactionList instanceof PageableList) {
                        count = ((PageableList) reactionList).getLoadedCount();
                    } else {
                        count = reactionList.size();
                    }

                    Reaction lReaction;
                    for (int i = 0; i < count; i++) {
                        lReaction = reactionList.get(i);
                        if (externalReaction.equals(lReaction)
                                && lReaction.isLoaded()) {

                            internalReactions.put(System.identityHashCode(lReaction), lReaction);
                        }
                    }
                }
            }
        }
    }


    /**
     * Walks the loaded prefix of each user list and hands every loaded user's messages to
     * populateMessageReactionInstances.
     */
    protected void populateUserMessageReactionInstances(Reaction externalReaction, SparseArray<Reaction> internalReactions, List<User>... userLists) {
        if (userLists != null) {
            for (List<User> userList : userLists) {
                synchronized (userList) {
                    int count = 0;

                    if (userList instanceof PageableList) {
                        count = ((PageableList) userList).getLoadedCount();
                    } else {
                        count = userList.size();
                    }

                    User lUser;
                    for (int i = 0; i < count; i++) {
                        lUser = userList.get(i);

                        if (lUser != null && lUser.isLoaded()) {
                            populateMessageReactionInstances(externalReaction, internalReactions, lUser.getMessages());
                        }
                    }
                }
            }
        }
    }


    /**
     * A null message yields a null reaction, and equals(null) is false, so isLoaded is never
     * called on a missing reaction.
     */
    protected void populateMessageReactionInstances(Reaction externalReaction, SparseArray<Reaction> internalReactions, List<Message> messageList) {
        synchronized (messageList) {
            int count = 0;

            if (messageList instanceof PageableList) {
                count = ((PageableList) messageList).getLoadedCount();
            } else {
                count = messageList.size();
            }

            Message lMessage;
            Reaction lReaction;
            for (int i = 0; i < count; i++) {
                lMessage = messageList.get(i);
                lReaction = lMessage != null ? lMessage.getReaction() : null;

                if (externalReaction.equals(lReaction)
                        && lReaction.isLoaded()) {

                    internalReactions.put(System.identityHashCode(lReaction), lReaction);
                }
            }
        }
    }

    // endregion


    // region Properties

    @Override
    public Task<ArrayList<Reaction>> getReactions() {
        // Delegates to the Me version, whose continuation merges pending reactions and refreshes
        // reactionIds.
        return getMyReactions();
    }


    @Override
    public Task<ArrayList<Reaction>> getLikedReactions() {
        // Delegates to the Me version, whose continuation merges pending liked reactions and
        // rebuilds likedReactionIds.
        return getMyLikedReactions();
    }


    @Override
    public Task<ArrayList<User>> getFollowing() {
        // Delegates to the Me version, which filters out non-positive ids and rebuilds
        // followingIds.
        return getMyFollowing();
    }


    @Override
    public Task<ArrayList<User>> getFollowers() {
        // Delegates to the Me version, which filters out non-positive ids and rebuilds
        // followerIds.
        return getMyFollowers();
    }


    /**
     * Returns the wrapped UpdateIdChangesTask. initializeProfile and onFacebookConnected start it
     * without awaiting it.
     */
    public Task<Void> updateIdChanges() {
        return Async.wrap(UpdateIdChangesTask.of(this));
    }


    /**
     * Sends the user to the app server only when the Facebook id differs from the stored one or a
     * GCM id exists but has not been sent yet. Example: a new Facebook id with the GCM id already
     * sent sends the new Facebook id and writes no preference. With only a new GCM id, the
     * Facebook id is nulled for the request and restored afterwards.
     */
    final Void sendIdChangesToServer() {
        User myUser = user.get();

        if (myUser != null) {
            String facebookId = Dumbstruck.Facebook().getId();
            boolean gotFacebookId = facebookId != null && myUser != null && ObjectUtils.notEqual(facebookId, myUser.getFacebookId());
            boolean gotGcmId = !Dumbstruck.gcmIdSent && Dumbstruck.gcmId != null;

            if (gotFacebookId || gotGcmId) {
                if (gotFacebookId) {
                    myUser.setFacebookId(facebookId);
                } else {
                    // Saves the user's current Facebook id before nulling it, so the final
                    // setFacebookId call puts it back after the request.
                    facebookId = myUser.getFacebookId();
                    myUser.setFacebookId(null);
                }

                if (gotGcmId) {
                    myUser.setGcmKey(Dumbstruck.gcmId);
                }

                Response response = Async.await(Dumbstruck.AppServer().update(myUser));

                // A failure is retried only when both ids were being sent, and the retry drops the
                // Facebook id. With a single id, a failure is not retried, and gcmIdSent stays
                // false so a later call tries again.
                if (response.getCode() < 0) {

                    // retry without the facebook id
                    if (gotFacebookId && gotGcmId) {
                        myUser.setFacebookId(null);

                        response = Async.await(Dumbstruck.AppServer().update(myUser));

                        if (response.getCode() >= 0) {
                            // Records the GCM id as sent both in preferences and in the static
                            // flag, so neither this run nor later runs resend it.
                            Dumbstruck.Preferences().edit().putBoolean("gcmIdSent", true).apply();
                            Dumbstruck.gcmIdSent = true;
                        }
                    }
                } else if (gotGcmId && response.getCode() >= 0) {
                    Dumbstruck.Preferences().edit().putBoolean("gcmIdSent", true).apply();
                    Dumbstruck.gcmIdSent = true;
                }

                // restore the facebook id on the user
                myUser.setFacebookId(facebookId);
            }
        }
        return null;
    }


    /**
     * Returns the wrapped UpdateAnonymousReactionsTask; initializeProfile chains
     * initReactionElicitationsAfterAnonymousUpdate onto it.
     */
    protected Task<Void> updateAnonymousReactions() {
        return Async.wrap(UpdateAnonymousReactionsTask.of(this));
    }


    /**
     * Sends every anonymous reaction that still has an anonymous token in one batch update. On
     * success each one gets the current user as reactor, its elicitation stub is marked as reacted
     * and moved to the front of reactionElicitations, and the reaction joins reactions and
     * reactionIds. The whole block holds the anonymousReactions lock.
     */
    final Void claimAnonymousReactions() {
        synchronized (anonymousReactions) {

            if (anonymousReactions.size() > 0) {

                // copy anonymous reactions with tokens that need re-saving
                ArrayList<Reaction> copyList = new ArrayList<>();
                for (Reaction reaction : anonymousReactions) {
                    if (reaction != null && !TextUtils.isEmpty(reaction.getAnonymousToken())) {
                        copyList.add(reaction);
                    }
                }

                // if there are still anonymous reactions with tokens, save them
                if (copyList.size() > 0) {
                    Response response = Async.await(Dumbstruck.AppServer().update((ArrayList<Reaction>) copyList, Reaction.class));

                    if (response.getCode() < 0) {
                        Log.d(getClass().getSimpleName(), "update anonymous reactions failed" + "   code=" + response.getCode() + "   message=" + response.getMessage());

                        // A connection error returns early, so anonymousReactions and its saved
                        // copy stay intact for a later attempt. Any other failure falls through to
                        // the clear below, so those reactions leave the list and preferences.
                        if (response.getErrorType() == Response.ErrorType.CONNECTION_ERROR) {
                            return null;
                        }
                    } else {

                        // assign this reactions and elicitations to me since they should be mine now
                        User user = this.user.get();
                        for (Reaction reaction : copyList) {
                            reaction.setReactor(user);

                            Elicitation reactionElicitation = new Elicitation(reaction.getElicitationId());
                            reactedToElicitationMap.put(reactionElicitation, true);

                            if (!reactionElicitations.contains(reactionElicitation)) {
                                reactionElicitations.add(0, reactionElicitation);
                            }

                            if (!reactions.contains(reaction)) {
                                reactions.add(0, reaction);
                            }

                            reactionIds.add(reaction.getId());
                        }
                    }
                }

                // all reactions have tokens replaced, clear the anonymous reaction copies
                anonymousReactions.clear();

                // Posts the save of the now-empty list to the preferences thread, so the cleared
                // state survives a restart.
                saveListToPrefs(anonymousReactions, "KeyAnonymousReactions");
            }

            return null;
        }
    }

    // endregion


    // region Events

    final void onFacebookConnected(Facebook facebook, Boolean state) {
        // Unsubscribes on the first connected notification, then pushes the Facebook id. A false
        // state leaves the subscription in place.
        if (state) {
            facebook.connectedStateChangedEventHandler.removeWeakInstance(this);

            updateIdChanges();
        }
    }

    // endregion


    // region Prefs Save/Load

    private void saveIdSetToPrefs(Set<Long> idSet, String key) {
        // Posts the write to prefSaveHandler, so the set's contents are read on that thread when
        // the write runs, not at this call.
        prefSaveHandler.post(SaveIdSetToPrefsTask.of(idSet, key));
    }


    /**
     * Preferences store only string sets, so each id is stored as its decimal string. For example,
     * {12, -3} becomes {"12", "-3"}. commit() writes synchronously, which is expected here because
     * this runs on the preferences thread.
     */
    static void writeIdSetToPrefs(Set<Long> idSet, String key) {
        Set<String> stringSet = new HashSet<>();

        for (Long id : idSet) {
            stringSet.add(id+"");
        }

        Dumbstruck.Preferences().edit()
                .putStringSet(key, stringSet)
                .commit();
    }


    /**
     * Returns an empty set for a missing key, and silently skips any entry that does not parse as
     * a long.
     */
    private HashSet<Long> getIdSetFromPrefs(String key) {
        Set<String> detailSetString = Dumbstruck.Preferences().getStringSet(key, null);
        HashSet<Long> idSet = new HashSet<>();

        if (detailSetString != null) {
            for (String idString : detailSetString) {
                try {
                    long lPendingId = Long.parseLong(idString);
                    idSet.add(lPendingId);
                } catch (Exception e) {}
            }
        }

        return idSet;
    }


    private <T> void saveListToPrefs(List<T> list, String key, Class<T> objCls) {
        prefSaveHandler.post(SaveTypedListToPrefsTask.of(this, objCls, list, key));
    }


    /**
     * Builds a List<T> Java type from objCls, so the mapper serializes using the declared element
     * type rather than each value's runtime class. A null list is written as an empty JSON array,
     * and any failure is only logged.
     */
    final <T> void writeTypedListToPrefs(Class<T> objCls, List<T> list, String key) {
        try {
            String listJson = mapper.writerFor(mapper.constructType(new ParameterizedTypeImpl(List.class, new Type[] { objCls }, null))).writeValueAsString(list != null ? list : new ArrayList<>());

            Dumbstruck.Preferences().edit()
                    .putString(key, listJson)
                    .commit();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Could not save list.", e);
        }
    }


    private void saveListToPrefs(List<?> list, String key) {
        prefSaveHandler.post(SaveListToPrefsTask.of(this, list, key));
    }


    /**
     * Serializes the list with types taken from the runtime values. A null list becomes an empty
     * array, and any failure is only logged, leaving the previous preference value in place.
     */
    final void writeListToPrefs(List<?> list, String key) {
        try {
            String listJson = mapper.writeValueAsString(list != null ? list : new ArrayList<>());

            Dumbstruck.Preferences().edit()
                    .putString(key, listJson)
                    .commit();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Could not save list.", e);
        }
    }


    /**
     * Never returns null: a missing key or unreadable JSON yields a new empty ArrayList, so
     * callers can add to the result right away.
     */
    private <T> List<T> getListFromPrefs(String key, Class<T> objCls) {
        ArrayList<T> list = null;

        try {
            String listJson = Dumbstruck.Preferences().getString(key, null);

            if (listJson != null) {
                list = mapper.readValue(listJson, mapper.getTypeFactory().constructCollectionType(List.class, objCls));
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Could not read saved list.", e);
        }

        return list != null ? list : new ArrayList<>();
    }

    // endregion


    // region Convenience Methods

    public boolean hasPendingReactions(Elicitation elicitation) {
        // Matches by elicitation id through pendingReactionElicitationIds.
        return pendingReactionElicitationIds.contains(elicitation.getId());
    }


    /**
     * Inserting at index 0 reverses the pending order. Pending [a, b, c] for one elicitation
     * returns [c, b, a], so the most recently queued reaction comes first.
     */
    public List<Reaction> getPendingReactions(Elicitation elicitation) {
        ArrayList<Reaction> reactions = new ArrayList<>();

        for (Reaction reaction : pendingReactions) {
            if (reaction.getElicitationId() == elicitation.getId()) {
                reactions.add(0, reaction);
            }
        }

        return reactions;
    }


    /**
     * Runs over the already reversed result and inserts at 0 again, which restores queue order.
     * Pending [a, b, c] with a and c liked returns [a, c].
     */
    public List<Reaction> getPendingLikedReactions(Elicitation elicitation) {
        ArrayList<Reaction> reactions = new ArrayList<>();

        for (Reaction reaction : getPendingReactions(elicitation)) {
            if (likes(reaction)) {
                reactions.add(0, reaction);
            }
        }

        return reactions;
    }


    /**
     * Only a Reaction with a negative id that is also in pendingReactionIds counts as pending, so
     * a queued reaction with a positive id returns false.
     */
    public boolean pending(DumbstruckObject object) {
        return (object instanceof Reaction && object.getId() < 0 && pendingReactionIds.contains(object.getId()));
    }


    /**
     * Non-reaction objects return false; reactions are answered from likedReactionIds by id.
     */
    public boolean likes(DumbstruckObject object) {
        return object instanceof Reaction ? likedReactionIds.contains(object.getId()) : false;
    }


    public void setLikes(Reaction reaction, boolean value) {
        if (reaction != null) {
            // Builds a stub Elicitation from the reaction's elicitation id when that id is
            // positive, otherwise passes null and skips the liked-elicitation bookkeeping.
            setLikes(reaction, reaction.getElicitationId() > 0 ? new Elicitation(reaction.getElicitationId()) : null, value);
        }
    }


    /**
     * Liking adds the id, the negative-id pending entry and the reaction, and puts a positive-id
     * elicitation at the front of likedReactionElicitations. Unliking reverses these, then removes
     * the elicitation only if it is loaded and none of its reactions is still liked. When the
     * elicitation is absent or not loaded, all liked elicitations are cleared once likedReactions
     * is empty. A repeated like changes nothing.
     */
    public void setLikes(Reaction reaction, Elicitation elicitation, boolean value) {
        if (value && !likes(reaction)) {
            likedReactionIds.add(reaction.getId());

            if (reaction.getId() < 0) {
                pendingLikedReactionIds.add(reaction.getId());
            }

            likedReactions.add(reaction);

            if (elicitation != null && elicitation.getId() > 0 && !likedReactionElicitations.contains(elicitation)) {
                likedReactionElicitations.add(0, elicitation);
            }
        } else if (!value) {
            likedReactionIds.remove(reaction.getId());

            if (reaction.getId() < 0) {
                pendingLikedReactionIds.remove(reaction.getId());
            }

            likedReactions.remove(reaction);

            if (elicitation != null && elicitation.isLoaded()) {
                boolean likedElicitation = false;

                for (Reaction subReaction : elicitation.getReactions()) {
                    if (likes(subReaction)) {
                        likedElicitation = true;
                        break;
                    }
                }

                if (!likedElicitation) {
                    likedReactionElicitations.remove(elicitation);
                }
            } else if (likedReactions.isEmpty()) {
                likedReactionElicitations.clear();
            }
        }

        // save pending liked ids
        if (reaction.getId() < 0) {
            saveIdSetToPrefs(pendingLikedReactionIds, "KeyPendingLikedReactions");
        }
    }


    /**
     * Computes the answer once by checking the elicitation's reactions against reactionIds, then
     * caches it, even when the answer is false. Later reactions must update the map directly, as
     * newReaction and claimAnonymousReactions do, or this keeps returning the cached value.
     */
    public boolean reacted(Elicitation elicitation) {
        boolean reacted = false;

        if (elicitation != null) {
            Boolean reactedObj = reactedToElicitationMap.get(elicitation);

            // if we haven't checked if reacted, check now
            if (reactedObj == null) {
                reactedObj = false;

                for (Reaction reaction : elicitation.getReactions()) {
                    if (reactionIds.contains(reaction.getId())) {
                        reactedObj = true;
                        break;
                    }
                }

                reactedToElicitationMap.put(elicitation, reactedObj);
            }

            reacted = reactedObj;
        }

        return reacted;
    }


    public boolean revealed(Elicitation elicitation) {
        return true;    // nothing is ever hidden
    }


    /**
     * Since revealed returns true, only the removal branch changes the set here, and the set is
     * saved to preferences on every call.
     */
    public void setRevealed(Elicitation elicitation, boolean value) {
        if (value && !revealed(elicitation)) {
            revealedElicitationIds.add(elicitation.getId());
        } else if (!value) {
            revealedElicitationIds.remove(elicitation.getId());
        }

        saveIdSetToPrefs(revealedElicitationIds, "KeyRevealedElicitations");
    }


    public boolean following(DumbstruckObject object) {
        return object instanceof User ? followingIds.contains(object.getId()) : false;
    }


    /**
     * Keeps followingIds, the following list and the user's following count in step. The count is
     * taken from the list size and followed by notifyChange so bound views refresh.
     */
    public void setFollowing(DumbstruckObject object, boolean following) {
        if (object instanceof User) {
            if (following && !following(object)) {
                followingIds.add(object.getId());
                this.following.add((User) object);
            } else if (!following) {
                followingIds.remove(object.getId());
                this.following.remove(object);
            }

            if (user.get() != null) {
                user.get().setNumFollowing(this.following.size());
                user.notifyChange();
            }
        }
    }


    /**
     * Ignores a user whose id is already in followerIds; otherwise adds them and updates the
     * user's follower count the same way setFollowing does.
     */
    public void newFollower(User follower) {
        if (!follower(follower)) {
            followerIds.add(follower.getId());
            followers.add(follower);

            if (user.get() != null) {
                user.get().setNumFollowers(followers.size());
                user.notifyChange();
            }
        }
    }


    public boolean follower(DumbstruckObject object) {
        return object instanceof User ? followerIds.contains(object.getId()) : false;
    }


    public void addFeedPriorityReaction(Reaction reaction) {
        if (reaction != null) {
            // Removing before inserting at 0 moves an existing reaction to the front instead of
            // duplicating it. The loader then receives the same list object.
            feedPriorityReactions.remove(reaction);
            feedPriorityReactions.add(0, reaction);

            feedLoader.setPriorityReactions(feedPriorityReactions);
        }
    }


    public void addFeedPriorityElicitation(Elicitation elicitation, boolean loadFeed) {
        if (elicitation != null) {
            // Uses the same move-to-front as for reactions; the list is read by the next getFeed
            // call.
            feedPriorityElicitations.remove(elicitation);
            feedPriorityElicitations.add(0, elicitation);
        }
    }

    // endregion


    // region Get* Methods

    public Task<ArrayList<Elicitation>> getFeed() {
        // Sends the priority elicitations and category lists to the feed fetch, then applies the
        // result through the GetFeedContinuation.
        return Dumbstruck.getFeed(feedPriorityElicitations, feedCategories)
            .continueWith(GetFeedContinuation.of(this));
    }


    /**
     * Holds the feed lock for the whole swap, so readers that lock feed never see the category map
     * and the feed contents out of step. A null result empties the feed. An exception is logged
     * and leaves whatever state was reached, and f is returned either way.
     */
    final ArrayList<Elicitation> applyLoadedFeed(ArrayList<Elicitation> f) {
        synchronized (feed) {
            try {
                feedElicitationCategoryMap.clear();

                synchronized (feedCategories) {
                    for (IdCategoryList<Elicitation> feedCategory : feedCategories) {
                        for (Elicitation elicitation : feedCategory.getObjects()) {
                            feedElicitationCategoryMap.put(elicitation, feedCategory.getCategory());
                        }
                    }
                }

                feed.clear();

                if (f != null) {
                    feed.addAll(f);
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Exception while mapping feed categories.", e);
            }
        }
        return f;
    }


    /**
     * Returns null for a null elicitation or for one that no loaded category contains.
     */
    public String getFeedElicitationCategory(Elicitation elicitation) {
        return elicitation != null ? feedElicitationCategoryMap.get(elicitation) : null;
    }


    /**
     * The first caller starts the server load and creates conversationsCompletion. Any caller
     * arriving while it runs gets that completion's task, which resolves with the same list when
     * applyLoadedConversations finishes.
     */
    public Task<ArrayList<User>> getMyConversations() {
        synchronized (conversationTaskLock) {
            // check if we are already loading conversations
            if (conversationsCompletion != null) {
                return conversationsCompletion.getTask();
            } else {
                conversationsCompletion = new TaskCompletionSource<>();

                // only allow one conversation query at a time
                return Dumbstruck.getUserConversations(user.get()).continueWith(GetMyConversationsContinuation.of(this));
            }
        }
    }


    /**
     * Removes the signed-in user from the result, replaces conversations with it, resolves the
     * shared completion and clears the field so the next call starts a new load. A null result
     * leaves conversations untouched but still resolves the waiters.
     */
    final ArrayList<User> applyLoadedConversations(ArrayList<User> c) {
        // we always need to set the completion to avoid deadlock
        if (c != null) {
            c.remove(user.get());   // remove self from conversations

            conversations.clear();
            conversations.addAll(c);
        }

        // set result to current list of conversations
        // this list may not contain all items in the completion
        conversationsCompletion.setResult(conversations);
        conversationsCompletion = null;

        return c;
    }


    /**
     * Passes the reactions list into the fetch, and the continuation then puts pending reactions
     * in front.
     */
    public Task<ArrayList<Reaction>> getMyReactions() {
        return Dumbstruck.getUserReactions(user.get(), reactions)
            .continueWith(GetMyReactionsContinuation.of(this));
    }


    /**
     * Inserting pending items from last to first keeps their order at the top. Pending [p1, p2,
     * p3] ends as [p1, p2, p3, server items...]. The ids of the whole merged list go into
     * reactionIds. The method returns the server result r, not the merged list.
     */
    final ArrayList<Reaction> prependPendingReactions(ArrayList<Reaction> r) {
        // add pending items
        // we go backwards because we are adding the first items to the top
        for (int i = pendingReactions.size() - 1; i >= 0; i--) {
            reactions.add(0, pendingReactions.get(i));
        }

        // update reaction ids
        for (Reaction reaction : reactions) {
            reactionIds.add(reaction.getId());
        }

        return r;
    }


    public Task<ArrayList<Reaction>> getMyLikedReactions() {
        return Dumbstruck.getUserLikedReactions(user.get(), likedReactions)
            .continueWith(GetMyLikedReactionsContinuation.of(this));
    }


    /**
     * The likes() filter runs against likedReactionIds as it stands before the rebuild below. The
     * rebuilt set is pendingLikedReactionIds plus the id of every entry now in likedReactions.
     */
    final ArrayList<Reaction> prependPendingLikedReactions(ArrayList<Reaction> r) {
        // add pending items
        // we go backwards because we are adding the first items to the top
        for (int i = pendingReactions.size() - 1; i >= 0; i--) {
            if (likes(pendingReactions.get(i))) {
                likedReactions.add(0, pendingReactions.get(i));
            }
        }

        // update liked ids
        likedReactionIds.clear();
        likedReactionIds.addAll(pendingLikedReactionIds);

        for (Reaction reaction : likedReactions) {
            likedReactionIds.add(reaction.getId());
        }

        return r;
    }


    public Task<ArrayList<User>> getMyFollowing() {
        return Dumbstruck.getUserFollowing(user.get(), null)
                .continueWith(GetMyFollowingContinuation.of(this));
    }


    /**
     * Keeps only users with positive ids, and rebuilds followingIds from the same filtered list.
     * Server ids [5, -1, 0, 9] leave following as [5, 9]. The filtered list is returned.
     */
    final ArrayList<User> applyLoadedFollowing(ArrayList<User> f) {
        ArrayList<User> lFollowing = new ArrayList<User>();
        followingIds.clear();

        if (f != null) {
            for (User following : f) {
                if (following.getId() > 0) {
                    lFollowing.add(following);
                    followingIds.add(following.getId());
                }
            }
        }

        following.clear();
        following.addAll(lFollowing);

        return lFollowing;
    }


    public Task<ArrayList<User>> getMyFollowers() {
        return Dumbstruck.getUserFollowers(user.get(), null)
                .continueWith(GetMyFollowersContinuation.of(this));
    }


    /**
     * Uses the same positive-id filter as applyLoadedFollowing. Follower ids [7, 0] leave
     * followers and followerIds holding only 7.
     */
    final ArrayList<User> applyLoadedFollowers(ArrayList<User> f) {
        ArrayList<User> lFollowers = new ArrayList<User>();
        followerIds.clear();

        if (f != null) {
            for (User follower : f) {
                if (follower.getId() > 0) {
                    lFollowers.add(follower);
                    followerIds.add(follower.getId());
                }
            }
        }

        followers.clear();
        followers.addAll(lFollowers);

        return lFollowers;
    }


    /**
     * Fills mutualFollowers through the shared fetch; no local filtering or id set is kept for it.
     */
    public Task<ArrayList<User>> getMyMutualFollowers() {
        return Dumbstruck.getUserMutualFollowers(user.get(), mutualFollowers);
    }


    /**
     * Compares against the offline notifications read from preferences plus the loaded
     * notifications, using Interaction.isDuplicate. A save still waiting on the preferences thread
     * is not yet visible here. A null interaction returns false.
     */
    public boolean isDuplicateNotification(Interaction interaction) {
        List<Interaction> immediateNotifications = getListFromPrefs("KeyOfflineNotifications", Interaction.class);

        // check for duplicates
        ArrayList<Interaction> combinedInteractions = new ArrayList<>(immediateNotifications);
        combinedInteractions.addAll(notifications);

        if (interaction != null) {
            for (Interaction lInteraction : combinedInteractions) {
                if (interaction.isDuplicate(lInteraction)) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Reads the saved list, puts the new interaction first and keeps at most 200. For example, 201
     * entries are cut to the first 200, dropping the oldest. Every failure is swallowed, and even
     * the Crashlytics call is guarded.
     */
    public void newOfflineNotification(Interaction interaction) {
        try {
            List<Interaction> interactions = getListFromPrefs("KeyOfflineNotifications", Interaction.class);

            interactions.add(0, interaction);

            if (interactions.size() >= 200) {
                interactions = interactions.subList(0, 200);
            }

            saveListToPrefs(interactions, "KeyOfflineNotifications", Interaction.class);
        } catch (Throwable e) {
            try { Crashlytics.logException(e); } catch (Throwable e1) {

            }
        }
    }


    public Task<Void> acknowledgeUnreadNotifications() {
        // Returns the wrapped AcknowledgeUnreadNotificationsTask.
        return Async.wrap(AcknowledgeUnreadNotificationsTask.of(this));
    }


    /**
     * On success removes only the snapshot that was acknowledged. Notifications that arrived while
     * the request was in flight stay, and the clear-and-refill fires the change handler that
     * recounts the badge.
     */
    final Object removeAcknowledgedUnreadNotifications(ArrayList<Interaction> lUnreadNotifications, Response r) {
        if (r.getCode() >= 0) {
            synchronized (unreadNotifications) {
                ArrayList<Interaction> lLiveUnreadNotifications = new ArrayList<>(unreadNotifications);
                lLiveUnreadNotifications.removeAll(lUnreadNotifications);

                unreadNotifications.clear();
                unreadNotifications.addAll(lLiveUnreadNotifications);
            }
        }
        return null;
    }


    /**
     * Snapshots the list under its lock, so the request is built from a stable copy. An empty
     * snapshot sends nothing, and the acknowledgement is chained but not awaited.
     */
    final Void sendUnreadNotificationsAcknowledgement() {
        ArrayList<Interaction> lUnreadNotifications;

        synchronized (unreadNotifications) {
            lUnreadNotifications = new ArrayList<>(unreadNotifications);
        }

        if (lUnreadNotifications.size() != 0) {
            Dumbstruck.AppServer().acknowledge((ArrayList<Interaction>) lUnreadNotifications, Interaction.class)
                    .continueWith(UnreadNotificationsResponseContinuation.of(this, lUnreadNotifications));
        }

        return null;
    }


    public Task<Void> acknowledgeNotification(Interaction interaction) {
        return Async.wrap(AcknowledgeNotificationTask.of(this, interaction));
    }


    /**
     * The interaction leaves the unread list even when the server returned an error, which is only
     * logged. The badge is reset to the list size, but only while it is above zero.
     */
    final Object removeAcknowledgedNotification(Interaction interaction, Response p) {
        if (p.getCode() < 0) {
            Log.e(this.getClass().getSimpleName(), "Error acknowledging interaction" + "   code=" + p.getCode() + "   message=" + p.getMessage());
        }

        synchronized (unreadNotifications) {
            if (unreadNotifications.remove(interaction)) {
                if (notificationBadgeCount.get() > 0) {
                    notificationBadgeCount.set(unreadNotifications.size());
                }
            }
        }
        return null;
    }


    /**
     * Finds the message tied to a notification and acknowledges it too, then acknowledges the
     * interaction itself. For a reaction whose elicitation holder is empty, the elicitation is
     * fetched by id with a blocking call and stored on the reaction, so later lookups skip the
     * request.
     */
    final Void sendNotificationAcknowledgement(Interaction interaction) {
        if (interaction != null) {

            // acknowledge the related message
            Message message = null;
            if (interaction instanceof ElicitationInteraction && ((ElicitationInteraction) interaction).getTarget() instanceof Message) {
                message = (Message) ((ElicitationInteraction) interaction).getTarget();
            } else if (interaction instanceof ReactionInteraction) {
                Reaction reaction = ((ReactionInteraction) interaction).getTarget();

                if (reaction != null && reaction.elicitation.get() != null) {
                    if (reaction.elicitation.get() instanceof Message) {
                        message = (Message) reaction.elicitation.get();
                    }
                } else if (reaction != null && reaction.getElicitationId() != null && reaction.getElicitationId() > 0) {
                    PayloadResponse<Elicitation> elicitationResponse = Async.await(Dumbstruck.AppServer().get(new Elicitation(reaction.getElicitationId()), Elicitation.class));

                    if (elicitationResponse.getPayload() instanceof Message) {
                        message = (Message) elicitationResponse.getPayload();
                    }

                    reaction.elicitation.set(elicitationResponse.getPayload());
                }
            }

            if (message != null ) {
                acknowledgeMessage(message);
            }

            // acknowledge unread notification
            Dumbstruck.AppServer().acknowledge(interaction, Interaction.class)
                    .continueWith(InteractionResponseContinuation.of(this, interaction));
        }
        return null;
    }


    /**
     * Fills the notifications list through the shared fetch with the current user.
     */
    public Task<ArrayList<Interaction>> getMyNotifications() {
        return Dumbstruck.getUserNotifications(user.get(), notifications);
    }


    public Task<ArrayList<Interaction>> getMyUnreadNotifications() {
        return Dumbstruck.getUserUnreadNotifications(user.get(), unreadNotifications);
    }


    public Task<ArrayList<Message>> getMyUnreadMessages() {
        return Dumbstruck.getUserUnreadMessages(user.get(), unreadMessages);
    }


    /**
     * Returns the wrapped AcknowledgeUnreadMessagesTask.
     */
    public Task<Void> acknowledgeUnreadMessages() {
        return Async.wrap(AcknowledgeUnreadMessagesTask.of(this));
    }


    /**
     * Mirrors removeAcknowledgedUnreadNotifications: on success only the acknowledged snapshot
     * leaves the list, and the refill updates messageBadgeCount through the change handler.
     */
    final Object removeAcknowledgedUnreadMessages(ArrayList<Message> lUnreadMessages, Response r) {
        if (r.getCode() >= 0) {
            synchronized (unreadMessages) {
                ArrayList<Message> lLiveUnreadMessages = new ArrayList<>(unreadMessages);
                lLiveUnreadMessages.removeAll(lUnreadMessages);

                unreadMessages.clear();
                unreadMessages.addAll(lLiveUnreadMessages);
            }
        }
        return null;
    }


    /**
     * Snapshots under the list lock and skips the request for an empty snapshot; the
     * acknowledgement is not awaited.
     */
    final Void sendUnreadMessagesAcknowledgement() {
        ArrayList<Message> lUnreadMessages;

        synchronized (unreadMessages) {
            lUnreadMessages = new ArrayList<>(unreadMessages);
        }

        if (lUnreadMessages.size() != 0) {
            Dumbstruck.AppServer().acknowledge((ArrayList<Message>) lUnreadMessages, Message.class)
                    .continueWith(UnreadMessagesResponseContinuation.of(this, lUnreadMessages));
        }
        return null;
    }


    public Task<Void> acknowledgeMessage(Message message) {
        return Async.wrap(AcknowledgeMessageTask.of(this, message));
    }


    /**
     * Unlike notifications, a message stays unread when the server returns an error code.
     */
    final Object removeAcknowledgedMessage(Message message, Response r) {
        if (r.getCode() >= 0) {
            synchronized (unreadMessages) {
                unreadMessages.remove(message);
            }
        }
        return null;
    }


    /**
     * Messages that are no longer in unreadMessages are not sent to the server, so acknowledging
     * an already read message costs no request.
     */
    final Void sendMessageAcknowledgement(Message message) {
        if (message != null) {
            synchronized (unreadMessages) {
                if (!unreadMessages.contains(message)) {
                    return null;
                }
            }

            Dumbstruck.AppServer().acknowledge(message)
                .continueWith(MessageResponseContinuation.of(this, message));
        }
        return null;
    }


    public Task<Void> populateRevealedElicitations() {
        return Async.wrap(PopulateRevealedElicitationsTask.of(this));
    }


    /**
     * Replaces the in-memory set with the ids saved under "KeyRevealedElicitations"; unreadable
     * entries are skipped by getIdSetFromPrefs.
     */
    final Void loadRevealedElicitationIds() {
        revealedElicitationIds.clear();
        revealedElicitationIds.addAll(getIdSetFromPrefs("KeyRevealedElicitations"));
        return null;
    }


    /**
     * Rebuilds all four pending collections from preferences, then re-queues every pending
     * reaction with no delay. These reactions have no attempt entry, so uploadReaction starts each
     * one at 0. A liked pending reaction shows one public like, and a public one gets a stub
     * elicitation in front of reactionElicitations.
     */
    public void populatePendingItems() {
        pendingReactions.clear();
        pendingReactionIds.clear();
        pendingReactionElicitationIds.clear();
        pendingLikedReactionIds.clear();

        pendingReactions.addAll(getListFromPrefs("KeyPendingReactions", Reaction.class));
        pendingLikedReactionIds.addAll(getIdSetFromPrefs("KeyPendingLikedReactions"));

        // clean up files
        cleanupPendingReactions(new ArrayList<Reaction>(pendingReactions));

        // populate
        for (Reaction reaction : pendingReactions) {

            // populate liked reactions
            if (pendingLikedReactionIds.contains(reaction.getId())) {
                reaction.setNumPublicLikes(1);
            }

            // add elicition to the reacted elicitation list (temp)
            Elicitation reactionedElicitation = new Elicitation(reaction.getElicitationId());

            if (reaction.isPublicFlag() != null && reaction.isPublicFlag()) {
                reactedToElicitationMap.put(reactionedElicitation, true);
                reactionElicitations.add(0, reactionedElicitation);
            }


            pendingReactionIds.add(reaction.getId());
            pendingReactionElicitationIds.add(reaction.getElicitationId());

            queueReactionUpload(reaction);
        }
    }


    private Task cleanupPendingReactions(List<Reaction> pendingReactions) {
        return Async.wrap(CleanupPendingReactionsTask.of(pendingReactions));
    }


    /**
     * Deletes each plain file in the pending reaction folder whose absolute path matches neither
     * the video path nor the thumb path of any pending reaction. Subdirectories are left alone,
     * and a missing folder makes listFiles return null, so nothing happens.
     */
    static Object deleteUnusedPendingReactionFiles(List<Reaction> pendingReactions) {
        File reactionsFolder = new File(Dumbstruck.pendingReactionPath);
        File reactionFiles[] = null;

        if (reactionsFolder != null) {
            reactionFiles = reactionsFolder.listFiles();

            if (reactionFiles != null) {
                for (File reactionFile : reactionFiles) {

                    // delete if it isn't needed anymore
                    if (reactionFile.isFile()) {
                        boolean stillPending = false;
                        for (Reaction pendingReaction : pendingReactions) {
                            File tempReactionFile = FileUtil.createFile(pendingReaction.getPath());
                            File tempReactionThumbFile = FileUtil.createFile(pendingReaction.getThumb());

                            if ((tempReactionFile != null && tempReactionFile.getAbsolutePath().equals(reactionFile.getAbsolutePath()))
                                    || (tempReactionThumbFile != null && tempReactionThumbFile.getAbsolutePath().equals(reactionFile.getAbsolutePath()))) {

                                stillPending = true;
                                break;
                            }
                        }

                        // delete
                        if (!stillPending) {
                            reactionFile.delete();
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Replaces the in-memory list with the saved copy under the list's lock, so it cannot
     * interleave with claimAnonymousReactions or uploadReaction appending to it.
     */
    public void populateAnonymousReactions() {
        synchronized (anonymousReactions) {
            anonymousReactions.clear();
            anonymousReactions.addAll(getListFromPrefs("KeyAnonymousReactions", Reaction.class));
        }
    }


    public Task<Void> matchFacebookFriends() {
        return Async.wrap(MatchFacebookFriendsTask.of(this));
    }


    /**
     * Fetches Facebook friends, asks the server which are app users, and stores the matches sorted
     * by User's natural order. No friends or a server error empties matchedFacebookFriends, while
     * an exception only logs and leaves the previous list. The flag is reset after the try, so a
     * failure does not block later calls.
     */
    final Void fetchMatchedFacebookFriends() {
        if (!isMatchingFacebookFriends) {
            isMatchingFacebookFriends = true;
            try {

                // get facebook friends
                List<GraphUser> graphFriends = Async.await(Dumbstruck.Facebook().getFriends());

                if (graphFriends != null && graphFriends.size() > 0) {
                    ArrayList<User> matchFriends = User.fromGraphUsers(graphFriends);

                    // match friends
                    ListPayloadResponse<User> response = Async.await(Dumbstruck.AppServer().match(matchFriends, User.class));
                    if (response.getCode() >= 0) {
                        java.util.Collections.sort(response.getPayload());

                        matchedFacebookFriends.clear();
                        matchedFacebookFriends.addAll(response.getPayload());
                    } else {
                        matchedFacebookFriends.clear();
                    }
                } else {
                    matchedFacebookFriends.clear();
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Error while matching facebook friends.", e);
            }
            isMatchingFacebookFriends = false;
        }
        return null;
    }


    public void newReaction(Reaction reaction) {
        newReaction(reaction, null);
    }

    /**
     * Ignores null and already queued reactions, and fills in the current user as reactor when
     * none is set. A reaction on a Post or with a true publicFlag is treated as public. Otherwise
     * it is treated as a private message reply. Both kinds are appended to pendingReactions,
     * persisted, given an attempt count of 0 and queued for upload.
     */
    public void newReaction(Reaction reaction, Elicitation elicitation) {
        if (reaction != null && !pendingReactionIds.contains(reaction.getId())) {
            if (reaction.getReactor() == null) {
                reaction.setReactor(user.get());
            }

            if (elicitation instanceof Post || (reaction.isPublicFlag() != null && reaction.isPublicFlag())) {
                reaction.setPublicFlag(true);

                if (elicitation == null) {
                    elicitation = new Elicitation(reaction.getElicitationId());
                }

                reactedToElicitationMap.put(elicitation, true);
                // Stores copies of the elicitation and the reaction, so these lists do not share
                // objects with the caller. That is why updateReactionEverywhere later matches by
                // equals.
                reactionElicitations.add(0, elicitation.copyElicitation());
                reactions.add(0, new Reaction(reaction));

                // Adds the reaction to every loaded instance of the elicitation through
                // NewReactionConsumer.
                updateElicitationEverywhere(elicitation, NewReactionConsumer.of(this, reaction));

                reactionIds.add(reaction.getId());
            } else {
                Message message = null;

                if (elicitation instanceof Message) {
                    message = (Message) elicitation;
                }

                User elicitor = null;
                if (message != null) {
                    elicitor = message.getElicitor();
                }

                // check list of conversations for elicitation user
                if (elicitor == null && reaction.getElicitationId() != null && reaction.getElicitationId() > 0) {
                    message = new Message(reaction.getElicitationId());
                    ArrayList<User> lConversations = new ArrayList<>(conversations);

                    for (User lUser : lConversations) {
                        if (lUser != null && lUser.getMessages().contains(message)) {
                            elicitor = lUser;
                            break;
                        }
                    }
                }

                // set reaction and store
                if (message != null && elicitor != null) {
                    message.setElicitor(elicitor);

                    synchronized (newMessageReactions) {
                        newMessageReactions.put(message, reaction);
                    }
                }
            }

            pendingReactions.add(reaction);
            pendingReactionIds.add(reaction.getId());
            saveListToPrefs(pendingReactions, "KeyPendingReactions");

            pendingReactionElicitationIds.add(reaction.getElicitationId());

            reactionUploadAttempts.put(reaction, 0);
            queueReactionUpload(reaction);
        }
    }


    /**
     * Skips a reaction already present. In likedReactionElicitations the copy goes after the
     * leading run of liked reactions, and everywhere else it goes at index 0. For example, [L1,
     * L2, U1] with L1 and L2 liked gives likedIndex 2 and [L1, L2, new, U1].
     */
    final void addReactionToElicitation(Reaction reaction, List<Elicitation> l, Elicitation e) {
        // add reaction if it isn't there
        if (e.getReactions().contains(reaction)) {
            return;
        } else {
            int likedIndex = 0;

            // in the liked list, insert after the reactions already liked
            if (l == likedReactionElicitations) {
                do {
                    if (likedIndex < e.getReactions().size() && likes(e.getReactions().get(likedIndex))) {
                        likedIndex ++;
                    } else {
                        break;
                    }
                } while (true);
            }

            e.getReactions().add(likedIndex, new Reaction(reaction));
        }
    }


    /**
     * Applies each stored reply to the matching conversation. The message instance in the user's
     * messages replaces the stub, gets the reaction and date, and moves to the front. The
     * conversation moves to the top when it is not already first and no conversations load is
     * running, since that load would replace the list. The map is cleared at the end, including
     * entries whose user was not found.
     */
    public void moveNewMessageReactionsToTop() {
        synchronized (newMessageReactions) {
            ArrayList<User> lConversations = new ArrayList<>(conversations);

            for (Map.Entry<Message, Reaction> entry : newMessageReactions.entrySet()) {
                Message lMessage = entry.getKey();

                if (lMessage != null && lMessage.getElicitor() != null) {
                    int userIndex = lConversations.indexOf(lMessage.getElicitor());

                    if (userIndex >= 0) {
                        User elicitorUser = lConversations.get(userIndex);

                        if (elicitorUser != null) {
                            // move to the top
                            int oldIndex = elicitorUser.getMessages().indexOf(lMessage);
                            if (oldIndex >= 0) {
                                lMessage = elicitorUser.getMessages().get(oldIndex);
                                elicitorUser.getMessages().remove(lMessage);
                            }

                            // set reaction and date
                            lMessage.setReaction(entry.getValue());
                            // Takes the date from the map key, which uploadReaction updates once
                            // the reaction is created, because lMessage may by now be the
                            // different instance taken from the user's messages.
                            lMessage.setLastActionDate(entry.getKey().getLastActionDate());

                            elicitorUser.getMessages().add(0, lMessage);

                            if (userIndex != 0) {

                                synchronized (conversationTaskLock) {

                                    // only move the conversation if a conversations task isn't running
                                    if (conversationsCompletion == null) {
                                        conversations.remove(elicitorUser);
                                        conversations.add(0, elicitorUser);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            newMessageReactions.clear();
        }
    }


    private void queueReactionUpload(Reaction reaction) {
        queueReactionUpload(reaction, 0);
    }


    private void queueReactionUpload(Reaction reaction, long delay) {
        // The delay is in milliseconds; uploadReaction re-posts with 5000 after a failure.
        reactionQueueHandler.postDelayed(QueueReactionUploadTask.of(this, reaction), delay);
    }


    static void copyPublicLikeCount(Reaction newReaction, Reaction r) {
        r.setNumPublicLikes(newReaction.getNumPublicLikes());
    }


    /**
     * Copies newReaction's public like count onto every instance matching the original reaction,
     * but only when newReaction's id is not in likedReactionIds.
     */
    final Object updateLikeCountAfterLikeToggle(Reaction newReaction, Reaction reaction, Void l) {
        if (!likes(newReaction)) {
            updateReactionEverywhere(reaction, CopyLikeCountConsumer.of(newReaction));
        }
        return null;
    }


    /**
     * Puts the remote video and thumb names from the created reaction onto an in-memory instance,
     * replacing its local file paths.
     */
    static void copyUploadedPaths(Reaction newReaction, Reaction r) {
        r.setPath(newReaction.getPath());
        r.setThumb(newReaction.getThumb());
    }


    /**
     * Uploads the video, then the thumb, creates the reaction on the server and reconciles local
     * state. A missing local file removes the pending reaction for good, while any other failure
     * counts as an attempt and is retried after 5000 ms while under the limit. After success the
     * local files are copied into the caches, and every matching in-memory instance takes the
     * remote paths.
     */
    final void uploadReaction(Reaction reaction, boolean reactionIsAnonymous, boolean myUserIsAnonymous) {
        Integer attempts = reactionUploadAttempts.get(reaction);
        if (attempts == null) {
            attempts = 0;
        }

        try {
            String uploadedReactionFilename = null;
            String uploadedReactionThumbFilename = null;

            // upload
            try {
                uploadedReactionFilename = Async.await(Dumbstruck.Uploader().uploadFile(Uri.parse(reaction.getPath()).getPath(), "reaction-videos/", "video/mp4"));
                uploadedReactionThumbFilename = Async.await(Dumbstruck.Uploader().uploadFile(Uri.parse(reaction.getThumb()).getPath(), "reaction-videos/", "image/jpeg"));
            } catch (TaskException e) {
                if (e.getCause() instanceof FileNotFoundException) {

                    // kill the reaction
                    Log.e(getClass().getSimpleName(), "Reaction file missing!", e);
                    CrashlyticsUtil.logExceptionSafe(e);

                    removePendingReaction(reaction);
                    return;
                }
                // Only a FileNotFoundException cause is final; other upload errors are rethrown to
                // the outer catch, which counts them and may retry.
                throw e;
            }

            // create reaction
            Reaction tempReaction = reaction.clone();
            tempReaction.setPath(uploadedReactionFilename);
            tempReaction.setThumb(uploadedReactionThumbFilename);

            // send to server.
            // use preferred auth so that if you aren't logged in it will still work as an anonymous reaction.
            PayloadResponse<Reaction> response = Async.await(Dumbstruck.AppServer().create(tempReaction, Reaction.class, AuthOption.PREFERRED));
            if (response.getCode() < 0 && response.getPayload() != null) {
                throw new Exception("Problem creating reaction" + "   code=" + response.getCode() + "   message=" + response.getMessage());
            }

            Reaction newReaction = response.getPayload();
            newReaction.setLoaded(true);

            boolean isStillAnonymous = newReaction.getReactor() == null || newReaction.getReactor().equals(User.ANONYMOUS);
            // A reaction the server still reports as anonymous is kept only when it carries an
            // anonymous token, because claimAnonymousReactions later sends exactly those tokens.
            if (isStillAnonymous) {
                if (!reactionIsAnonymous) {
                    Log.e(getClass().getSimpleName(), "Created reaction is anonymous but the original reaction was not. This is unexpected!");
                }

                if (TextUtils.isEmpty(newReaction.getAnonymousToken())) {
                    Log.e(getClass().getSimpleName(), "Created reaction is anonymous but has no anonymous token!");
                } else {
                    // anonymous reaction will need updating once we log in
                    synchronized (anonymousReactions) {
                        anonymousReactions.add(newReaction);
                        saveListToPrefs(anonymousReactions, "KeyAnonymousReactions");
                    }
                }
            }

            if (!myUserIsAnonymous) {
                if (reaction.isPublicFlag() == null || !reaction.isPublicFlag()) {
                    // private

                    // swap the new message reactions so that any delayed updates correctly map to this reaction.
                    synchronized (newMessageReactions) {
                        Message correspondingMessage = null;

                        for (Map.Entry<Message, Reaction> messageReactionEntry : newMessageReactions.entrySet()) {
                            if (messageReactionEntry.getValue().equals(reaction)) {
                                correspondingMessage = messageReactionEntry.getKey();
                                break;
                            }
                        }

                        if (correspondingMessage != null) {
                            correspondingMessage.setReaction(newReaction);
                            correspondingMessage.setLastActionDate(newReaction.getLastActionDate());

                            newMessageReactions.put(correspondingMessage, newReaction);
                        }
                    }
                } else {
                    // public

                    int oldReactionIndex = reactions.indexOf(reaction);
                    if (oldReactionIndex >= 0) {
                        // swap the old reaction with new one.
                        reactions.set(oldReactionIndex, newReaction);
                    } else {
                        // add new reaction
                        reactions.add(0, newReaction);
                    }

                    reactionIds.add(newReaction.getId());
                }

                // send the pending like for the created reaction
                if (likes(reaction)) {
                    // Checks the like on the pending reaction's id and sends it for the new server
                    // reaction; the continuation then reconciles like counts.
                    Dumbstruck.toggleLikeReaction(newReaction, new Elicitation(newReaction.getElicitationId())).continueWith(NewReactionContinuation.of(this, newReaction, reaction));
                }
            }

            // Clears pending state before the cache copies, so a cache failure below cannot leave
            // the reaction queued for upload again.
            removePendingReaction(reaction);

            // move temp files to cache
            File tempReactionFile = FileUtil.createFileIfExists(reaction.getPath());
            File tempReactionThumbFile = FileUtil.createFileIfExists(reaction.getThumb());

            // move reaction to cache
            if (!TextUtils.isEmpty(newReaction.getPath()) && tempReactionFile != null) {
                try {
                    CacheStore reactionVideosCache = Dumbstruck.FileCache().getCacheStore("reaction_videos");

                    if (reactionVideosCache != null) {
                        String reactionVideoCacheKey = reactionVideosCache.getKeyForPath(newReaction.getPath());
                        String reactionVideoCachePath = reactionVideosCache.getCachePathForKey(reactionVideoCacheKey);

                        File reactionVideoCacheFile = new File(reactionVideoCachePath);
                        FileUtil.copyFile(tempReactionFile, reactionVideoCacheFile);

                        // mark the reaction video as cached with the temp key
                        reactionVideosCache.put(reactionVideosCache.getKeyForPath(reaction.getPath()));
                    }
                } catch (Throwable e) {
                    Log.e(getClass().getSimpleName(), "Could not add reaction video to cache.", e);
                    CrashlyticsUtil.logExceptionSafe(e);
                }
            }

            // move reaction thumb to cache
            if (!TextUtils.isEmpty(newReaction.getThumb()) && tempReactionThumbFile != null) {
                try {

                    CacheStore reactionThumbsCache = Dumbstruck.FileCache().getCacheStore("reaction_thumbs");

                    if (reactionThumbsCache != null) {

                        String reactionThumbCacheKey = reactionThumbsCache.getKeyForPath(newReaction.getThumb());
                        String reactionThumbCachePath = reactionThumbsCache.getCachePathForKey(reactionThumbCacheKey);

                        File reactionThumbCacheFile = new File(reactionThumbCachePath);
                        FileUtil.copyFile(tempReactionThumbFile, reactionThumbCacheFile);

                        // copy mini cache as well
                        if (reactionThumbsCache instanceof ImageCacheStore && ((ImageCacheStore) reactionThumbsCache).getMiniImageCache() instanceof MiniImageCache) {
                            String miniReactionThumbCachePath = ((MiniImageCache) ((ImageCacheStore) reactionThumbsCache).getMiniImageCache()).getMiniFilename(reactionThumbCachePath);
                            File miniReactionThumbCacheFile = new File(miniReactionThumbCachePath);
                            FileUtil.copyFile(tempReactionThumbFile, miniReactionThumbCacheFile);
                        }

                        // mark the reaction thumb as cached with the temp key
                        reactionThumbsCache.put(reactionThumbsCache.getKeyForPath(reaction.getThumb()));
                    }
                } catch (Throwable e) {
                    Log.e(getClass().getSimpleName(), "Could not add reaction thumb to cache.", e);
                    CrashlyticsUtil.logExceptionSafe(e);
                }
            }

            // update everywhere with new paths
            updateReactionEverywhere(reaction, CopyUploadedPathsConsumer.of(newReaction));
        } catch (Throwable e) {
            Log.e(getClass().getSimpleName(), "Exception while uploading reaction.", e);
            CrashlyticsUtil.logExceptionSafe(e);

            attempts++;
            reactionUploadAttempts.put(reaction, attempts);

            if (attempts < MAX_REACTION_UPLOAD_ATTEMPTS) {
                queueReactionUpload(reaction, 5000);
            }
        }
    }


    /**
     * Skips a reaction when both it and the signed-in user have real accounts that differ. An
     * anonymous reactor, or an anonymous or null user, is uploaded. For example, reactor B with
     * user A is skipped, and the log line shows B's username.
     */
    final void uploadReactionIfOwned(Reaction reaction) {
        if (reaction != null) {
            User myUser = user.get();
            boolean myUserIsAnonymous = myUser == null || myUser.equals(User.ANONYMOUS);
            boolean reactionIsAnonymous =  reaction.getReactor() == null || reaction.getReactor().equals(User.ANONYMOUS);

            if (!reactionIsAnonymous && !myUserIsAnonymous && !myUser.equals(reaction.getReactor())) {
                Log.d(getClass().getSimpleName(), "Skipping reaction: " + reaction.getId() + "   it belongs to: " + reaction.getReactor().getUsername());
            } else {
                // Awaits the Task.run of a ReactionTaskAction built with the computed flags, so
                // this call does not return until that task finishes.
                Async.await(Task.run(ReactionTaskAction.of(this, reaction, reactionIsAnonymous, myUserIsAnonymous)));
            }
        }
    }


    /**
     * Removes the reaction from pendingReactions and its id from the pending liked set, persists
     * both, then drops it from pendingReactionIds. The elicitation id stays in
     * pendingReactionElicitationIds while another pending reaction still targets it.
     */
    protected void removePendingReaction(Reaction reaction) {

        // remove pending reaction from all locations
        pendingReactions.remove(reaction);

        // remove id references for reaction
        pendingLikedReactionIds.remove(reaction.getId());

        // save pending reaction changes
        saveListToPrefs(pendingReactions, "KeyPendingReactions");
        saveIdSetToPrefs(pendingLikedReactionIds, "KeyPendingLikedReactions");


        pendingReactionIds.remove(reaction.getId());     // does not remove elicitations (just the previously queued reaction)

        boolean elicitationPending = false;
        for (Reaction pendingReaction : pendingReactions) {
            // Objects.equals compares the boxed elicitation ids by value and tolerates nulls,
            // where == on two Long objects would compare references.
            if (Objects.equals(pendingReaction.getElicitationId(), reaction.getElicitationId())) {
                elicitationPending = true;
                break;
            }
        }

        if (!elicitationPending) {
            pendingReactionElicitationIds.remove(reaction.getElicitationId());
        }
    }


    private Task<Void> useFacebookPhoto() {
        return Async.wrap(UseFacebookPhotoTask.of(this));
    }


    /**
     * Fetches the large and the small Facebook picture in turn and starts the profile photo change
     * with them without awaiting it. A failed fetch only logs.
     */
    final Void fetchAndApplyFacebookPhoto() {
        try {
            // facebook photos
            byte fbPhotoData[] = Async.await(Dumbstruck.Facebook().getPicture("large"));
            byte fbPhotoThumbData[] = Async.await(Dumbstruck.Facebook().getPicture("small"));

            changeProfilePhoto(fbPhotoData, fbPhotoThumbData);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception while using facebook photo.", e);
        }
        return null;
    }


    public Task<Boolean> changeProfilePhoto(byte[] photoData, byte[] photoDataThumb) {
        return Async.wrap(ChangeProfilePhotoTask.of(this, photoData, photoDataThumb));
    }


    /**
     * A null photo returns false without any request. The upload sends only a stub user with the
     * current id plus the image bytes. A remote current picture URL gets the new bytes written
     * into the cache under that URL's keys, with the thumb under its ".thumb" variant. Otherwise
     * the bytes go to the temp paths and the user points at the temp URIs.
     */
    final Boolean uploadProfilePhoto(byte[] photoData, byte[] photoDataThumb) {
        if (photoData == null) {
            return false;
        } else {
            try {
                Response response = null;

                response = Async.await(Dumbstruck.AppServer().updateMultipart(
                        new User(user.get().getId()),
                        new MultipartByteArray("profilePicture", "pic.jpg", photoData)
                ));

                if (response.getCode() < 0) {
                    throw new Exception("Problem changing profile photo" + "   code=" + response.getCode() + "   message=" + response.getMessage());
                }

                // add to cache
                String currentProfileRemote = user.get().getProfilePicture();
                if (!TextUtils.isEmpty(currentProfileRemote) && !currentProfileRemote.startsWith("file://")) {

                    // cache
                    CacheStore profileImageCache = Dumbstruck.FileCache().getCacheStore("profile_images");
                    ImageDownloadCacheStore profileThumbCache = ((ImageDownloadCacheStore) Dumbstruck.FileCache().getCacheStore("profile_thumbs"));

                    // save photo to cache
                    String profileImageCacheKey = profileImageCache.getKeyForPath(currentProfileRemote);
                    String cachePath = profileImageCache.getCachePathForKey(profileImageCacheKey);

                    File cacheFile = new File(cachePath);
                    FileUtil.copyFile(photoData, cacheFile);

                    // add thumb to cache
                    String currentProfileThumbRemote = null;
                    try {
                        currentProfileThumbRemote = UriUtil.prependExtension(Uri.parse(currentProfileRemote), ".thumb").toString();
                    } catch (Exception e) {

                    }

                    if (currentProfileThumbRemote != null) {
                        String thumbCacheKey = profileThumbCache.getKeyForPath(currentProfileThumbRemote);
                        String thumbCachePath = profileThumbCache.getCachePathForKey(thumbCacheKey);

                        // copy thumb file, use main photo if thumb is null
                        File thumbCacheFile = new File(thumbCachePath);
                        // The thumb falls back to the full photo when no thumb bytes were given,
                        // here and for the mini copy below.
                        FileUtil.copyFile(photoDataThumb != null ? photoDataThumb : photoData, thumbCacheFile);

                        // copy mini file as well
                        if (profileThumbCache.getMiniImageCache() instanceof MiniImageCache) {
                            String miniThumbCachePath = ((MiniImageCache) profileThumbCache.getMiniImageCache()).getMiniFilename(thumbCachePath);
                            File miniThumbCacheFile = new File(miniThumbCachePath);

                            FileUtil.copyFile(photoDataThumb == null ? photoData : photoDataThumb, miniThumbCacheFile);
                        }
                    }
                } else {
                    FileUtil.copyFile(photoData, new File(User.TEMP_PROFILE_PATH));
                    FileUtil.copyFile(photoDataThumb == null ? photoData : photoDataThumb, new File(User.TEMP_PROFILE_THUMB_PATH));

                    user.get().setProfilePicture(User.TEMP_PROFILE_URI);
                    user.get().setProfilePictureThumb(User.TEMP_PROFILE_THUMB_URI);
                }

                // notify changes so thumbnails are refreshed
                timeline.listChangedEvent.onItemRangeChanged(timeline, 0, timeline.getLoadedCount());
                reactionElicitations.listChangedEvent.onItemRangeChanged(reactionElicitations, 0, reactionElicitations.getLoadedCount());
                likedReactionElicitations.listChangedEvent.onItemRangeChanged(likedReactionElicitations, 0, likedReactionElicitations.getLoadedCount());
                feed.listChangedEvent.onItemRangeChanged(feed, 0, feed.getLoadedCount());

                return true;
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Exception while changing profile photo.", e);

                try { Crashlytics.logException(e); } catch (Throwable e1) {}
            }
        }
        return false;
    }


    public Task<Content> createContent(ContentResult contentResult) {
        return createContent(contentResult, true);
    }


    /**
     * createContent without a flag calls this with true; message content passes false.
     */
    public Task<Content> createContent(ContentResult contentResult, boolean isPublic) {
        return Async.wrap(CreateContentTask.of(this, contentResult, isPublic));
    }


    /**
     * Names the uploads with 8 random characters, an underscore and the current milliseconds, plus
     * a suffix such as ".thumb.jpg". The thumb is always uploaded, the annotation only when
     * present, and the body as video if a video path exists, else as image. typeId 1 means video
     * and 0 means image. Any failure is logged and returns null.
     */
    final Content uploadContent(ContentResult contentResult, boolean isPublic) {
        if (contentResult == null) {
            return null;
        } else {
            try {
                String uid = new RandomString(8).nextString() + "_" + System.currentTimeMillis();

                // required data
                String uploadThumbName = uid + ".thumb.jpg";
                String uploadThumbFilename = Async.await(Dumbstruck.Uploader().uploadFile(contentResult.thumb, uploadThumbName, "message-content/", "image/jpeg"));

                String uploadAnnotationFilename = null;
                if (contentResult.annotation != null) {
                    String uploadAnnotationName = uid + ".annotation.png";
                    uploadAnnotationFilename = Async.await(Dumbstruck.Uploader().uploadFile(contentResult.annotation, uploadAnnotationName, "message-content/", "image/png"));
                }


                String uploadContentName = null;
                String uploadContentFilename = null;
                byte typeId = 0;

                if (!TextUtils.isEmpty(contentResult.videoPath)) {
                    uploadContentName = uid + ".mp4";
                    uploadContentFilename = Async.await(Dumbstruck.Uploader().uploadFile(contentResult.videoPath, uploadContentName, "message-content/", "video/mp4"));

                    typeId = 1;
                } else if (contentResult.image != null) {
                    uploadContentName = uid + ".jpg";
                    uploadContentFilename = Async.await(Dumbstruck.Uploader().uploadFile(contentResult.image, uploadContentName, "message-content/", "image/jpeg"));

                    typeId = 0;
                } else {
                    throw new RuntimeException("Cannot create content with the data supplied.");
                }


                Content content = new Content();
                content.setPublicFlag(isPublic);
                content.setPath(uploadContentFilename);
                content.setThumb(uploadThumbFilename);
                content.setAnnotationImage(uploadAnnotationFilename);
                content.setTypeId(typeId);


                PayloadResponse<Content> response = Async.await(Dumbstruck.AppServer().create(content, Content.class));
                if (response.getCode() < 0) {
                    throw new RuntimeException("Problem creating content" + "   code=" + response.getCode() + "   message=" + response.getMessage());
                }

                // Copies the local thumb, annotation and image or video into their caches under
                // keys derived from the server's remote paths, so viewers load them without
                // downloading. Each copy is guarded separately, and a failure is only logged.
                if (response.getPayload() != null) {
                    Content newContent = response.getPayload();
                    newContent.setLoaded(true);

                    // cache the local files under the created content's paths
                    try {
                        if (contentResult.thumb != null && !TextUtils.isEmpty(newContent.getThumb())) {

                            // cache
                            ImageDownloadCacheStore contentThumbCache = ((ImageDownloadCacheStore) Dumbstruck.FileCache().getCacheStore("content_thumbs"));

                            if (contentThumbCache != null) {
                                String thumbCacheKey = contentThumbCache.getKeyForPath(newContent.getThumb());
                                String thumbCachePath = contentThumbCache.getCachePathForKey(thumbCacheKey);

                                // copy local file to cache
                                File thumbFile = new File(thumbCachePath);
                                FileUtil.copyFile(contentResult.thumb, thumbFile);

                                // copy mini file as well
                                if (contentThumbCache.getMiniImageCache() instanceof MiniImageCache) {
                                    String miniThumbCachePath = ((MiniImageCache) contentThumbCache.getMiniImageCache()).getMiniFilename(thumbCachePath);
                                    File miniThumbFile = new File(miniThumbCachePath);

                                    FileUtil.copyFile(contentResult.thumb, miniThumbFile);
                                }

                                // mark as cached
                                contentThumbCache.put(thumbCacheKey);
                            }
                        }
                    } catch (Throwable e) {
                        Log.e(getClass().getSimpleName(), "Could not add existing content thumb data to cache.", e);
                    }

                    // cache
                    try {
                        if (contentResult.annotation != null && !TextUtils.isEmpty(newContent.getAnnotationImage())) {
                            CacheStore contentAnnotationCache = Dumbstruck.FileCache().getCacheStore("content_annotations");

                            if (contentAnnotationCache != null) {
                                String annotationCacheKey = contentAnnotationCache.getKeyForPath(newContent.getAnnotationImage());
                                String annotationCachePath = contentAnnotationCache.getCachePathForKey(annotationCacheKey);

                                File annotationFile = new File(annotationCachePath);
                                FileUtil.copyFile(contentResult.annotation, annotationFile);

                                // mark as cached
                                contentAnnotationCache.put(annotationCacheKey);
                            }
                        }
                    } catch (Throwable e) {
                        Log.e(getClass().getSimpleName(), "Could not add existing content annotation data to cache.", e);
                    }

                    // Chooses the cache by the server's typeId on the created content, not the
                    // local typeId, so a mismatched reply skips the media copy.
                    if (newContent.getTypeId() == 0) {
                        try {
                            if (contentResult.image != null && !TextUtils.isEmpty(newContent.getPath())) {
                                CacheStore contentImageCache = Dumbstruck.FileCache().getCacheStore("content_images");

                                if (contentImageCache != null) {
                                    String imageCacheKey = contentImageCache.getKeyForPath(newContent.getPath());
                                    String imageCachePath = contentImageCache.getCachePathForKey(imageCacheKey);

                                    File imageFile = new File(imageCachePath);
                                    FileUtil.copyFile(contentResult.image, imageFile);

                                    // mark as cached
                                    contentImageCache.put(imageCacheKey);
                                }
                            }
                        } catch (Throwable e) {
                            Log.e(getClass().getSimpleName(), "Could not add existing content image data to cache.", e);
                        }

                    } else if (newContent.getTypeId() == 1) {
                        try {
                            if (!TextUtils.isEmpty(contentResult.videoPath) && !TextUtils.isEmpty(newContent.getPath())) {
                                CacheStore contentVideoCache = Dumbstruck.FileCache().getCacheStore("content_videos");

                                if (contentVideoCache != null) {
                                    String videoCacheKey = contentVideoCache.getKeyForPath(newContent.getPath());
                                    String videoCachePath = contentVideoCache.getCachePathForKey(videoCacheKey);

                                    File videoCacheFile = new File(videoCachePath);
                                    FileUtil.copyFile(new File(contentResult.videoPath), videoCacheFile);

                                    // mark as cached
                                    contentVideoCache.put(videoCacheKey);
                                }
                            }
                        } catch (Throwable e) {
                            Log.e(getClass().getSimpleName(), "Could not add existing content video data to cache.", e);
                        }
                    }
                }

                return response.getPayload();
            } catch (Throwable e) {
                Log.e(getClass().getSimpleName(), "Exception while creating content.", e);

                try { Crashlytics.logException(e); } catch (Throwable e1) {}
            }
        }
        return null;
    }


    public Task<Post> createPost(ContentResult contentResult, PostOptions options, String supplement, Category category) {
        // The task receives supplement before options, the order publishPost takes.
        return Async.wrap(CreatePostTask.of(this, contentResult, supplement, options, category));
    }


    /**
     * Creates public content first, then a Post around it with the share flags and category value.
     * The new post goes to the front of the timeline, and any requested link sharing runs
     * afterwards. A failure in sharing or in the timeline update is only logged and the post is
     * still returned, while a content or post creation failure returns null.
     */
    final Post publishPost(ContentResult contentResult, String supplement, PostOptions options, Category category) {
        if (contentResult == null) {
            return null;
        } else {
            try {
                Content content = Async.await(createContent(contentResult));

                if (content == null) {
                    throw new RuntimeException("Cannot create post. No content was created.");
                }

                Post post = new Post();
                post.setContent(content);
                post.setSupplement(supplement);
                if (options != null) {
                    post.setFacebookPost(options.isPostToFacebook());
                    post.setTwitterPost(options.isPostToTwitter());
                }
                if (category != null) {
                    post.setCategory(category.getValue());
                }

                PayloadResponse<Post> response = Async.await(Dumbstruck.AppServer().create(post, Post.class));
                if (response.getCode() < 0) {
                    throw new RuntimeException("Problem creating post" + "   code=" + response.getCode() + "   message=" + response.getMessage());
                }

                if (response.getPayload() != null) {
                    try {
                        response.getPayload().setLoaded(true);
                        timeline.add(0, (Post) response.getPayload());
                    } catch (Throwable e) {
                        Log.e(getClass().getSimpleName(), "Exception while updating timeline.", e);
                    }

                    // A share link is built only when at least one of Twitter, Facebook or
                    // clipboard is requested. A null link logs and skips all three.
                    if (options != null && (options.isPostToTwitter() || options.isPostToFacebook() || options.isCopyToClipboard())) {
                        try {
                            String postLink = Dumbstruck.PageLink().createTimelineWebLink(user.get(), response.getPayload());

                            if (postLink != null) {
                                if (options.isCopyToClipboard()) {
                                    Dumbstruck.copyLinkToClipboard(postLink);
                                }

                                if (options.isPostToTwitter()) {
                                    Async.await(Dumbstruck.tweetLink(supplement, postLink));
                                }

                                if (options.isPostToFacebook()) {
                                    Async.await(Dumbstruck.postLinkToFacebook(supplement, postLink));
                                }
                            } else {
                                Log.e(getClass().getSimpleName(), "Could not create share link for post.");
                            }
                        } catch (Throwable e) {
                            Log.e(getClass().getSimpleName(), "Exception while processing post options.", e);
                        }
                    }
                }

                return response.getPayload();
            } catch (Throwable e) {
                Log.e(getClass().getSimpleName(), "Exception while creating post.", e);

                try { Crashlytics.logException(e); } catch (Throwable e1) {}
            }
        }
        return null;
    }


    public Task<Message> createMessage(ContentResult contentResult, User recipient) {
        return Async.wrap(CreateMessageTask.of(this, contentResult, recipient));
    }


    /**
     * Sends to a single recipient through the batch path and returns the first created message, or
     * null when nothing was created.
     */
    final Message sendMessageToRecipient(ContentResult contentResult, User recipient) {
        Message message = null;

        if (contentResult != null && recipient != null) {
            List<Message> messages = Async.await(createMessages(contentResult, Arrays.asList(recipient)));
            if (messages != null && !messages.isEmpty()) {
                message = messages.get(0);
            }
        }

        return message;
    }


    public Task<List<Message>> createMessages(ContentResult contentResult, Collection<User> recipients) {
        return Async.wrap(CreateMessagesTask.of(this, contentResult, recipients));
    }


    /**
     * Creates one private content and one Message per recipient sharing it, then creates all
     * messages in a single server call. Each returned message goes to the top of its recipient's
     * conversation, which itself moves to the top of conversations. A failure logs and returns
     * null.
     */
    final List<Message> sendMessagesToRecipients(ContentResult contentResult, Collection<User> recipients) {
        if (contentResult != null && recipients != null && !recipients.isEmpty()) {
            try {
                Content content = Async.await(createContent(contentResult, false));

                if (content == null) {
                    throw new RuntimeException("Cannot create message(s). No content was created.");
                }

                ArrayList<Message> newMessages = new ArrayList<>();
                for (User recipient : recipients) {
                    Message message = new Message();
                    message.setContent(content);
                    message.setRecipient(recipient);

                    newMessages.add(message);
                }

                ListPayloadResponse<Message> response = Async.await(Dumbstruck.AppServer().create(newMessages, Message.class));
                if (response.getCode() < 0) {
                    throw new RuntimeException("Problem creating message(s)" + "   code=" + response.getCode() + "   message=" + response.getMessage());
                }

                if (response.getPayload() != null && !response.getPayload().isEmpty()) {
                    try {

                        // wait for conversations to load before modifying
                        TaskCompletionSource<ArrayList<User>> lConversationsCompletion = conversationsCompletion;
                        if (lConversationsCompletion != null) {
                            lConversationsCompletion.getResult(5000, null);
                        }

                        ArrayList<User> lConversations = new ArrayList<>(conversations);

                        for (Message message : response.getPayload()) {
                            if (message != null) {

                                message.setLoaded(true);

                                User recipient = message.getRecipient();
                                if (recipient != null) {

                                    // insert message into existing or new conversation
                                    int userIndex = lConversations.indexOf(recipient);
                                    if (userIndex >= 0) {
                                        User lRecipient = lConversations.get(userIndex);
                                        lRecipient.getMessages().add(0, message);

                                        // move conversation to top; remove all duplicate conversations before adding
                                        while (conversations.remove(lRecipient)) {}
                                        conversations.add(0, lRecipient);

                                    } else {
                                        // A recipient with no conversation yet becomes a new top
                                        // entry, using the returned recipient object with the
                                        // message in its list.
                                        recipient.getMessages().add(0, message);
                                        conversations.add(0, recipient);
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        Log.e(getClass().getSimpleName(), "Exception while updating conversation messages.", e);
                    }
                }


                return response.getPayload();
            } catch (Throwable e) {
                Log.e(getClass().getSimpleName(), "Exception while creating message(s).", e);

                try { Crashlytics.logException(e); } catch (Throwable e1) {}
            }
        }
        return null;
    }


    @Override
    public boolean isInitialized() {
        // Reads the inherited flag directly. initAnonymous sets it to true and reset sets it back
        // to false.
        return isInitialized;
    }

    // endregion
}
