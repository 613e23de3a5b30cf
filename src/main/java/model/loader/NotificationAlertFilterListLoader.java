/*
 * Refreshes a window of interactions already in a pageable list and filters it in place. The slice
 * from the resolved start is sent to the app server. A loaded result is removed if its type is not
 * an Interaction.Type constant, or if it duplicates an alert earlier in the list or one already
 * kept from this page. The kept results are handed back to the list with setAll. Errors during
 * filtering are logged and reported rather than thrown, and the event reports how many items were
 * kept.
 */
package model.loader;

import android.util.Log;

import application.Dumbstruck;

import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.util.ArrayList;

import list.PageEventArgs;
import list.PageableList;
import list.PageableListLoader;

import model.appserver.ListPayloadResponse;
import model.dumbstruck.Interaction;

import threading.Task;
import threading.TaskFunctionContinuation;

public class NotificationAlertFilterListLoader implements PageableListLoader<Interaction>, Serializable {
    @Override
    public Task<PageEventArgs> loadObjects(final PageableList<Interaction> list, Class<Interaction> objectClass, int start, int count) {
        // A negative start resolves to the loaded count, floored at 0, so start -1 with 40 loaded
        // gives 40.
        final int fStart = start >= 0 ? start : Math.max(list.getLoadedCount(), 0);
        // The end is clamped to the list size, so start 40 and count 20 on a 50-item list request
        // items 40 to 49. The slice is copied into a new ArrayList before the request.
        ArrayList<Interaction> subObjects = new ArrayList<>(list.subList(fStart, Math.min(list.size(), fStart + count)));
        return Dumbstruck.AppServer().get(subObjects, objectClass).continueWith(new TaskFunctionContinuation() {
            @Override
            public Object execute(Object o) {
                ListPayloadResponse resp = (ListPayloadResponse) o;
                if (resp.getCode() < 0) {
                    Log.e(NotificationAlertFilterListLoader.this.getClass().getSimpleName(), "error in loadObjects: " + resp.getCode() + "   message: " + resp.getMessage());
                    return new PageEventArgs(resp.getMessage());
                } else {
                    ArrayList<Interaction> filtered = new ArrayList<>();
                    try {
                        int filteredCount = 0;

                        if (resp.getPayload() != null) {
                            for (int i = 0; i < resp.getPayload().size(); ++i) {
                                Interaction n = (Interaction) resp.getPayload().get(i);
                                // Only loaded items are checked, and the index subtracts earlier
                                // removals because each remove shifts the rest of the page left.
                                if (n.isLoaded()) {
                                    // remove any duplicate alerts.
                                    int listIndex = fStart - filteredCount + i;
                                    Interaction listNotification = list.get(listIndex);
                                    // If a different interaction sits at that index, it is only
                                    // logged: it is not added to filtered and filteredCount is
                                    // unchanged.
                                    if (listNotification.equals(n)) {

                                        // remove and skip unsupported types
                                        boolean remove = false;
                                        try {
                                            // valueOf throws for a type name with no matching
                                            // constant, which marks the item for removal.
                                            Interaction.Type.valueOf(n.getType());
                                        } catch (Exception e) {
                                            remove = true;
                                        }

                                        if (remove) list.remove(listIndex);

                                        // remove and skip duplicates of alerts already in the list
                                        if (remove == false) {
                                            // Compares only against items before fStart, that is,
                                            // alerts from earlier pages.
                                            for (int j = 0; j < fStart; ++j) {
                                                if (n.isDuplicate(list.get(j))) {
                                                    list.remove(listIndex);
                                                    remove = true;
                                                    break;
                                                }
                                            }
                                        }

                                        // remove and skip duplicate alerts within this page
                                        if (remove == false) {
                                            // filtered holds the items kept so far from this page,
                                            // including unloaded ones, so the first of several
                                            // duplicates survives.
                                            for (int j = 0; j < filtered.size(); ++j) {
                                                if (n.isDuplicate(filtered.get(j))) {
                                                    list.remove(listIndex);
                                                    remove = true;
                                                    break;
                                                }
                                            }
                                        }

                                        // Every removal path raises filteredCount exactly once,
                                        // which keeps later listIndex values aligned.
                                        if (remove) ++filteredCount;
                                        else filtered.add(n);
                                    } else {
                                        Log.e(NotificationAlertFilterListLoader.this.getClass().getSimpleName(), "List out of sync while filtering!");
                                    }
                                } else {
                                    // unloaded items are passed through unchanged
                                    filtered.add(n);
                                }
                            }

                            // Hands the kept items, in payload order, to the list at fStart
                            // through setAll.
                            list.setAll(fStart, filtered);
                        }
                    } catch (Throwable e) {
                        // Any failure, including a throwing list operation, is logged and passed
                        // to Crashlytics. A failure in that reporting is ignored, and the method
                        // still returns the count of items kept so far.
                        Log.e(NotificationAlertFilterListLoader.this.getClass().getSimpleName(), "Exception while filtering notifications.", e);
                        try {
                            Crashlytics.logException(e);
                        } catch (Throwable t2) {
                        }
                    }

                    // Uses the resolved fStart, never the original negative start.
                    return new PageEventArgs(fStart, filtered.size());
                }
            }
        });
    }
}
