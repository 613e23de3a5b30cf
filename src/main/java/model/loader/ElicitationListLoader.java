/*
 * Loads one page of elicitations from the app server into a pageable list. It then starts a
 * reaction fetch for every elicitation in the page and blocks until all of them finish before
 * reporting the page. An optional set of priority reactions, copied in through
 * setPriorityReactions, is passed to each fetch. Likes still pending for the current user are
 * added to each elicitation's total before its reactions are fetched.
 */
package model.loader;

import android.util.Log;

import application.Dumbstruck;

import java.io.Serializable;
import java.util.ArrayList;

import list.PageEventArgs;
import list.PageableList;
import list.PageableListLoader;

import model.appserver.AuthOption;
import model.appserver.ListPayloadResponse;
import model.dumbstruck.Elicitation;
import model.dumbstruck.Reaction;

import threading.Async;
import threading.Task;
import threading.TaskFunctionContinuation;

public class ElicitationListLoader implements PageableListLoader<Elicitation>, Serializable {
    /**
     * Owned copy of the caller's reactions, which is also the lock used when replacing them.
     */
    private final ArrayList<Reaction> priorityReactions = new ArrayList<>();
    /**
     * Cached non-empty test, so loadObjects can pass null instead of an empty list.
     */
    private boolean hasPriorityReactions;

    public ElicitationListLoader() {

    }

    public ElicitationListLoader(Iterable<Reaction> priorityReactions) {
        setPriorityReactions(priorityReactions);
    }

    /**
     * Replaces the whole priority set; passing null leaves an empty list and hasPriorityReactions
     * false.
     */
    public void setPriorityReactions(Iterable<Reaction> rxns) {
        synchronized(priorityReactions) {
            priorityReactions.clear();
            if (rxns != null) {
                for (Reaction r : rxns) {
                    priorityReactions.add(r);
                }
            }

            hasPriorityReactions = priorityReactions.size() > 0;
        }
    }

    @Override
    public Task<PageEventArgs> loadObjects(final PageableList<Elicitation> list, Class<Elicitation> objectClass, final int start, int count) {
        return Dumbstruck.AppServer().getRange(list, objectClass, AuthOption.PREFERRED, count, start).continueWith(new TaskFunctionContinuation() {
            @Override
            public Object execute(Object o) {
                ListPayloadResponse resp = (ListPayloadResponse) o;
                if (resp.getCode() < 0) {
                    Log.e(ElicitationListLoader.this.getClass().getSimpleName(), "error in loadObjects: " + resp.getCode() + "   message: " + resp.getMessage());
                    return new PageEventArgs(resp.getMessage());
                } else {
                    if (resp.getPayload() != null) {
                        ArrayList<Task<?>> reactionListTasks = new ArrayList<>();
                        for (Elicitation e : (ArrayList<Elicitation>) resp.getPayload()) {
                            // Adds the current user's pending liked reactions to the server's like
                            // total, so 7 likes from the server plus 2 pending likes shows 9.
                            if (Dumbstruck.Me().hasPendingReactions(e)) {
                                e.setTotalLikes(e.getTotalLikes() + Dumbstruck.Me().getPendingLikedReactions(e).size());
                            }

                            // The returned tasks are collected only so they can be awaited
                            // together; their results are not read here.
                            reactionListTasks.add(Dumbstruck.getElicitationReactions(e, hasPriorityReactions ? priorityReactions : null, true));
                        }

                        // nothing should continue on our simple failure, but we want to wait for all the tasks.
                        Async.await(Async.whenAll(reactionListTasks));
                    }

                    return new PageEventArgs(start, resp.getPayload() != null ? resp.getPayload().size() : 0);
                }
            }
        });
    }
}
