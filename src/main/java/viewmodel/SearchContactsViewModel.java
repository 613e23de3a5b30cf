/*
 * Shows the device contacts in matched and unmatched sections, as a list of heading and user-list
 * pairs. Sections are built on initialize and rebuilt after each refresh, which reruns contact
 * matching through loadUsersAsync.
 */
package viewmodel;

import activity.PageActivity;

import android.databinding.ObservableField;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import java.util.ArrayList;
import java.util.List;

import list.PageableList;

import model.dumbstruck.User;

import table.RefreshHandler;

import threading.Task;

public class SearchContactsViewModel extends PageViewModel {

    public final ObservableField<List<Pair<String, PageableList<User>>>> userSections = new ObservableField<>();

    /**
     * The refresh handler is loadUsersAsync itself, so a refresh reruns matching and then rebuilds
     * the sections.
     */
    public final ObservableField<RefreshHandler> refreshHandler = new ObservableField<>(this::loadUsersAsync);

    public final View.OnClickListener onClickSync = view -> onSyncClicked(view);

    @Override
    public void onInitialize(PageActivity<?> activity) {
        createSections();
    }

    public Task<Void> loadUsersAsync() {
        return Dumbstruck.Contacts().matchContacts()
                .continueWith(ignore -> {
                    createSections();
                    return null;
                });
    }

    private void createSections() {
        // Runs on the app handler, so the sections are read from the contact lists there rather
        // than on the caller's thread.
        Dumbstruck.runOnHandler(() -> {
            final List<Pair<String, PageableList<User>>> sections = new ArrayList<>();

            // Empty lists get no section, so with no contacts at all an empty list, not null, is
            // published. Three matched and no unmatched contacts give one section.
            if (!Dumbstruck.Contacts().matchedContacts.isEmpty()) {
                sections.add(
                        new Pair<>(
                                Dumbstruck.string(R.string.matched_contacts_section_heading),
                                Dumbstruck.Contacts().matchedContacts
                        )
                );
            }

            if (!Dumbstruck.Contacts().unmatchedContacts.isEmpty()) {
                sections.add(
                        new Pair<>(
                                Dumbstruck.string(R.string.unmatched_contacts_section_heading),
                                Dumbstruck.Contacts().unmatchedContacts
                        )
                );
            }

            // A new list is set each time, replacing the previous one rather than changing it.
            userSections.set(sections);
        });
    }

    // Only logs the click
    final void onSyncClicked(View view) {
        Log.d(getClass().getSimpleName(), "Sync clicked!");
    }
}
