/*
 * Holds one user's profile: the user plus observable lists of their timeline, reactions, liked
 * reactions, the elicitations behind both reaction lists, and follow lists. init starts one shared
 * load that clears the content lists and fetches the user and the first three lists in parallel.
 * It then fetches the two elicitation lists, using loaders primed with the reactions just loaded.
 * initLock guards initTask and isInitialized, so init, awaitInit and reset agree on whether a load
 * is running. The static current profile user has its own lock and is separate from any instance.
 */
package model.dumbstruck;

import android.databinding.ObservableField;
import android.util.Log;

import application.Dumbstruck;

import java.util.ArrayList;

import list.DumbstruckList;

import model.appserver.PayloadResponse;
import model.loader.ElicitationListLoader;

import threading.Async;
import threading.Task;

public class Profile {

    protected static User currentProfileUser;
    protected static final Object[] currentProfileUserLock = new Object[0];

    /**
     * Set only while a load started by init is running. init's continuation sets it back to null,
     * and reset refuses to clear data while it is set.
     */
    protected Task initTask;

    public Profile(User user) {
        this.user.set(user);
    }

    @SuppressWarnings("unused")
    public Profile() {
    }

    public final ObservableField<User> user = new ObservableField<>();

    /**
     * These loaders are fields, unlike the timeline's loader, because initReactionElicitations
     * hands them the reaction lists before fetching.
     */
    protected final ElicitationListLoader reactionElicitationLoader = new ElicitationListLoader();
    protected final ElicitationListLoader likedReactionElicitationLoader = new ElicitationListLoader();

    public final DumbstruckList<Elicitation> timeline = new DumbstruckList<Elicitation>(
        Elicitation.class,
        10,
        new ElicitationListLoader()
    );

    public final DumbstruckList<Reaction> reactions = new DumbstruckList<Reaction>(
        Reaction.class,
        10
    );

    public final DumbstruckList<Elicitation> reactionElicitations = new DumbstruckList<Elicitation>(
        Elicitation.class,
        10,
        reactionElicitationLoader
    );

    public final DumbstruckList<Reaction> likedReactions = new DumbstruckList<Reaction>(
        Reaction.class,
        10
    );

    public final DumbstruckList<Elicitation> likedReactionElicitations = new DumbstruckList<Elicitation>(
        Elicitation.class,
        10,
        likedReactionElicitationLoader
    );

    public final DumbstruckList<User> following = new DumbstruckList<User>(
        User.class,
        20
    );

    public final DumbstruckList<User> followers = new DumbstruckList<User>(
        User.class,
        20
    );

    protected boolean isInitialized = false;

    protected Object initLock = new Object();

    public static User getCurrentProfileUser() {
        return currentProfileUser;
    }

    public static void setCurrentProfileUser(User currentProfileUser) {
        synchronized (currentProfileUserLock) {
            Profile.currentProfileUser = currentProfileUser;
        }
    }

    /**
     * Clears the current user only if it equals the given one, so clearing with a stale user keeps
     * a newer one in place. The nested setter call re-enters the same monitor, which Java allows.
     */
    public static void unsetCurrentProfileUser(User currentProfileUser) {
        synchronized (currentProfileUserLock) {
            if (    Profile.currentProfileUser != null
                    && Profile.currentProfileUser.equals(currentProfileUser)) {
                setCurrentProfileUser(null);
            }
        }
    }

    /**
     * Returns the running load if there is one, so concurrent callers share it. Otherwise it
     * chains a continuation that marks the profile initialized and clears initTask. It returns
     * that continuation, so awaiting the result also waits for the flag to be set.
     */
    public Task<Void> init() {
        synchronized (initLock) {
            if (initTask != null) {
                return initTask;
            }
            initTask = createInitTask();
            return initTask = initTask.continueWith(result -> {
                isInitialized = true;
                // The continuation runs after init has left its synchronized block, so it takes
                // initLock again before touching initTask.
                synchronized (initLock) {
                    initTask = null;
                }
                return null;
            });
        }
    }

    /**
     * Clearing first keeps a reload from mixing old and new items. The elicitation step waits for
     * the other four tasks because its loaders need the filled reactions and likedReactions lists.
     * The follow lists are not loaded here.
     */
    protected Task<Void> createInitTask() {
        return Async.wrap(() -> {
            timeline.clear();
            reactions.clear();
            likedReactions.clear();
            reactionElicitations.clear();
            likedReactionElicitations.clear();
            Task<?>[] initTasks = new Task<?>[]{
                (Task<?>) loadUserAsync(),
                getTimeline(),
                getReactions(),
                getLikedReactions()
            };

            Async.await(Async.whenAll(initTasks));
            Async.await(initReactionElicitations());
            return (Void)null;
        });
    }

    /**
     * Starts init only when nothing is running and the profile is not initialized. It then awaits
     * outside the lock, because the continuation needs initLock to finish. It returns at once when
     * the profile is already initialized.
     */
    public void awaitInit() {
        Task _initTask;
        synchronized (initLock) {
            if (    initTask == null
                    && !isInitialized()) {
                init();
            }
            _initTask = initTask;
        }
        if (_initTask != null) {
            Async.await(_initTask);
        }
    }

    /**
     * Also clears the follow lists, which the load leaves alone. While a load is running it only
     * logs an error and changes nothing.
     */
    public void reset() {
        synchronized (initLock) {
            if (initTask != null) {
                Log.e(
                        getClass().getSimpleName(),
                        "Tried to reset profile while initializing!"
                );
            }
            else {
                timeline.clear();
                reactions.clear();
                likedReactions.clear();
                reactionElicitations.clear();
                likedReactionElicitations.clear();
                followers.clear();
                following.clear();

                user.set(null);
                isInitialized = false;
            }
        }
    }

    /**
     * A null user is stored back unchanged. A loaded user that reports zero followers and zero
     * following is fetched anyway. A response with a non-negative code replaces the user with its
     * payload, marked loaded; a null response or a negative code keeps the old user.
     */
    private Task loadUserAsync() {
        return Async.wrap(() -> {
            User _user = user.get();
            // Reload when not loaded yet or when the follow counts are missing
            if (    _user != null
                    && (!_user.isLoaded()
                        || _user.getNumFollowers() == 0L && _user.getNumFollowing() == 0L)) {
                PayloadResponse<User> resp = Async.await(Dumbstruck.AppServer().get(
                        _user,
                        User.class
                ));
                if (    resp != null
                        && resp.getCode() >= 0) {
                    User loadedUser = resp.getPayload();
                    loadedUser.setLoaded(true);
                    _user = loadedUser;
                }
            }

            user.set(_user);
            return null;
        });
    }

    /**
     * createInitTask calls this only after the reaction loads finish, which ensures the loaders
     * get filled lists before the two requests start.
     */
    protected Task<Void> initReactionElicitations() {
        //noinspection WeakerAccess
        reactionElicitationLoader.setPriorityReactions(reactions);
        //noinspection WeakerAccess
        likedReactionElicitationLoader.setPriorityReactions(likedReactions);

        Task<?>[] tasks = new Task<?>[]{
            getReactionElicitations(),
            getLikedReactionElicitations()
        };
        return Async.whenAll(tasks);
    }

    public Task<ArrayList<Elicitation>> getTimeline() {
        return Dumbstruck.getUserTimeline(
                user.get(),
                timeline
        );
    }

    public Task<ArrayList<Reaction>> getReactions() {
        return Dumbstruck.getUserReactions(
                user.get(),
                reactions
        );
    }

    public Task<ArrayList<Reaction>> getLikedReactions() {
        return Dumbstruck.getUserLikedReactions(
                user.get(),
                likedReactions
        );
    }

    /**
     * Keeps only users with a positive id and replaces the contents of following; for example, ids
     * 7, 0 and -3 leave only 7. A null result empties following and returns an empty list.
     * getFollowers filters the same way.
     */
    public Task<ArrayList<User>> getFollowing() {
        return Dumbstruck.getUserFollowing(user.get(), null).continueWith(f -> {
            ArrayList<User> filtered = new ArrayList<>();
            if (f != null) {
                for (User user : f) {
                    if (user.getId() > 0) {
                        filtered.add(user);
                    }
                }
            }

            following.clear();
            following.addAll(filtered);

            return filtered;
        });
    }

    public Task<ArrayList<User>> getFollowers() {
        return Dumbstruck.getUserFollowers(user.get(), null).continueWith(f -> {
            ArrayList<User> filtered = new ArrayList<>();
            if (f != null) {
                for (User user : f) {
                    if (user.getId() > 0) {
                        filtered.add(user);
                    }
                }
            }
            followers.clear();
            followers.addAll(filtered);

            return filtered;
        });
    }

    /**
     * Appends to reactionElicitations without clearing it, so repeated calls add to what is
     * already there. createInitTask clears the list before the load.
     */
    public Task<ArrayList<Elicitation>> getReactionElicitations() {
        return Dumbstruck.getUserReactionElicitations(
                user.get(),
                null
        ).continueWith(reactionElicitationList -> {
            if (reactionElicitationList != null) {
                reactionElicitations.addAll(reactionElicitationList);
            }
            return reactionElicitationList;
        });
    }

    public Task<ArrayList<Elicitation>> getLikedReactionElicitations() {
        return Dumbstruck.getUserLikedReactionElicitations(
                user.get(),
                likedReactionElicitations
        );
    }

    public boolean isInitialized() {
        return isInitialized;
    }
}
