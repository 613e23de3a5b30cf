/*
 * Loads a page of users from the app server, then removes some of them from the pageable list
 * itself. A user is removed when it is loaded, is not the current user, and has a messages setting
 * that is null or zero. The reported page size is the server's count minus the users removed.
 */
package model.loader;

import android.util.Log;

import application.Dumbstruck;

import java.io.Serializable;

import list.PageEventArgs;
import list.PageableList;
import list.PageableListLoader;

import model.appserver.ListPayloadResponse;
import model.dumbstruck.User;

import threading.Task;
import threading.TaskFunctionContinuation;

public class MessageableUserListLoader implements PageableListLoader<User>, Serializable {
    @Override
    public Task<PageEventArgs> loadObjects(final PageableList<User> list, Class<User> objectClass, int start, int count) {
        // A negative start means append: it resolves to the list's loaded count, floored at 0.
        final int fStart = start >= 0 ? start : Math.max(list.getLoadedCount(), 0);
        return Dumbstruck.AppServer().getRange(list, objectClass, count, fStart).continueWith(new TaskFunctionContinuation() {
            @Override
            public Object execute(Object o) {
                ListPayloadResponse resp = (ListPayloadResponse) o;
                if (resp.getCode() < 0) {
                    Log.e(MessageableUserListLoader.this.getClass().getSimpleName(), "error in loadObjects: " + resp.getCode() + "   message: " + resp.getMessage());
                    return new PageEventArgs(resp.getMessage());
                } else {
                    int filteredCount = 0;

                    if (resp.getPayload() != null) {
                        for (int i = 0; i < resp.getPayload().size(); ++i) {
                            User u = (User) resp.getPayload().get(i);
                            // Users are removed in place, so each removal shifts the later page
                            // items left by one. Subtracting filteredCount keeps the index on the
                            // right item: with fStart 20 and removals at i 1 and 3, indexes 21 and
                            // then 22 are removed.
                            if (!u.equals(Dumbstruck.Me().user.get()) && u.isLoaded() && (u.getMessagesSetting() == null || u.getMessagesSetting().intValue() == 0)) {
                                // this user cannot be messaged.  Remove them from our list.
                                int listIndex = fStart - filteredCount + i;
                                // The identity comparison ensures no other object is removed if
                                // the list no longer holds this page at fStart.
                                if (list.get(listIndex) == u) {
                                    list.remove(listIndex);
                                } else {
                                    Log.e(MessageableUserListLoader.this.getClass().getSimpleName(), "List out of sync while filtering!");
                                }

                                ++filteredCount;
                            }
                        }
                    }

                    return new PageEventArgs(fStart, resp.getPayload() != null ? resp.getPayload().size() - filteredCount : 0);
                }
            }
        });
    }
}
