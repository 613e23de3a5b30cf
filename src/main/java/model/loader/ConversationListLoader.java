package model.loader;

import android.util.Log;

import application.Dumbstruck;

import java.io.Serializable;
import java.util.ArrayList;

import list.PageEventArgs;
import list.PageableList;
import list.PageableListLoader;

import model.appserver.ListPayloadResponse;
import model.dumbstruck.User;

import threading.Async;
import threading.Task;
import threading.TaskFunctionContinuation;

/**
 * Pages users from the app server and preloads each user's conversation messages before reporting
 * the page.
 */
public class ConversationListLoader implements PageableListLoader<User>, Serializable {

    @Override
    public Task<PageEventArgs> loadObjects(final PageableList<User> list, Class<User> objectClass, final int start, int count) {
        // Note that getRange takes count before start.
        return Dumbstruck.AppServer().getRange(list, objectClass, count, start).continueWith(new TaskFunctionContinuation() {
            @Override
            public Object execute(Object o) {
                ListPayloadResponse resp = (ListPayloadResponse) o;
                // A negative code is an error; the page then reports the message instead of a
                // count.
                if (resp.getCode() < 0) {
                    Log.e(ConversationListLoader.this.getClass().getSimpleName(), "error in loadObjects: " + resp.getCode() + "   message: " + resp.getMessage());
                    return new PageEventArgs(resp.getMessage());
                } else {
                    if (resp.getPayload() != null) {
                        // we need to grab the recent messages for all the users we loaded, and we'll need to wait for them to finish before we update our payload.
                        ArrayList<Task<?>> messageListTasks = new ArrayList<>();
                        // Every fetch starts first so the requests overlap, then one wait covers
                        // them all.
                        for (User user : (ArrayList<User>) resp.getPayload()) {
                            messageListTasks.add(Dumbstruck.getConversationMessages(user));
                        }

                        // nothing should continue on our simple failure, but we want to wait for all the tasks.
                        Async.await(Async.whenAll(messageListTasks));
                    }

                    // The count is zero when the payload is null, even on a success code.
                    return new PageEventArgs(start, resp.getPayload() != null ? resp.getPayload().size() : 0);
                }
            }
        });
    }
}
