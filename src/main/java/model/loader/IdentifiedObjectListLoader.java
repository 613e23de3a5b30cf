/*
 * Generic page loader for any IdentifiedObject type. It asks the app server for count items
 * starting at start, preferring authentication, and turns the reply into a PageEventArgs. A
 * negative response code is logged and becomes an error event carrying the server message.
 * Otherwise no post-processing happens.
 */
package model.loader;

import android.util.Log;

import application.Dumbstruck;

import java.io.Serializable;

import list.PageEventArgs;
import list.PageableList;
import list.PageableListLoader;

import model.appserver.AuthOption;
import model.appserver.IdentifiedObject;
import model.appserver.ListPayloadResponse;

import threading.Task;
import threading.TaskFunctionContinuation;

public class IdentifiedObjectListLoader<T extends IdentifiedObject> implements PageableListLoader<T>, Serializable {

    @Override
    public Task<PageEventArgs> loadObjects(final PageableList<T> list, Class<T> objectClass, final int start, int count) {
        return Dumbstruck.AppServer().getRange(list, objectClass, AuthOption.PREFERRED, count, start).continueWith(new TaskFunctionContinuation() {
            @Override
            public Object execute(Object o) {
                ListPayloadResponse resp = (ListPayloadResponse) o;
                if (resp.getCode() < 0) {
                    Log.e(IdentifiedObjectListLoader.this.getClass().getSimpleName(), "error in loadObjects: " + resp.getCode() + "   message: " + resp.getMessage());
                    return new PageEventArgs(resp.getMessage());
                } else {

                    // A successful reply with no payload reports zero items at start.
                    return new PageEventArgs(start, resp.getPayload() != null ? resp.getPayload().size() : 0);
                }
            }
        });
    }
}
