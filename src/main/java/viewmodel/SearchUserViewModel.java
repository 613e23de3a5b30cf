/*
 * Drives a type-ahead user search in which each query from the bound text field goes to a
 * WheelieTask. The task records the query as the latest text and waits for a server search for
 * User results. It then returns a succeeded or failed WordWheelerResult. Results and the two
 * visibility flags are published only while the query still equals the latest recorded text,
 * checked under a shared lock, so a late reply to an older query cannot overwrite a newer one.
 * Changes to the word-wheeler status switch the end drawable and reset or hide results. The
 * keyboard is hidden on pause and before finishing.
 */
package viewmodel;

import activity.PageActivity;

import android.app.Activity;
import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.text.TextUtils;

import application.Dumbstruck;

import binding.FieldToTextProperty;
import binding.ObservableTextField;
import binding.PropertyChangedEvent;
import binding.PropertyToField;
import binding.PropertyToTextField;

import com.evdevo.dumbstruck.R;

import event.EventTarget;

import list.DumbstruckList;
import list.PageableList;

import model.dumbstruck.User;

import table.RefreshHandler;

import threading.Async;
import threading.Task;

import util.KeyboardUtil;

import view.AnimatedEditText;

import soltenia.Wheelie;
import soltenia.WheelieTask;
import soltenia.WordWheeler;
import soltenia.WordWheelerResult;

public class SearchUserViewModel extends PageViewModel {

    /**
     * This is the latest query passed to the wheelie, or null after the field was emptied while
     * idle. It is read and written only under currentTextLock.
     */
    private String currentText;

    public final ObservableField<PageableList<User>> users;

    public final ObservableField<RefreshHandler> refreshHandler;

    public final ObservableInt endDrawableState;

    /**
     * The field is watched by onWordWheelerStatusChanged, which is added in the constructor and
     * removed in onPreFinish. Its state drives endDrawableState and both visibility flags.
     */
    public final ObservableField<WordWheeler.Status> wordWheelerStatus;
    public final PropertyToField<WordWheeler.Status> wordWheelerStatusToSource;

    public final ObservableTextField text;
    public final PropertyToTextField textToSource;
    public final FieldToTextProperty textToTarget;

    /**
     * The two flags are set opposite to each other when a reply is published, but both are false
     * while a search is working.
     */
    public final ObservableBoolean showNoResults;
    public final ObservableBoolean showResults;

    public final Wheelie<Integer> wheelie;

    public SearchUserViewModel() {
        super();

        users = new ObservableField<>();
        refreshHandler = new ObservableField<>(this::loadUsersAsync);
        endDrawableState = new ObservableInt(R.id.layerStateIdle);
        wordWheelerStatus = new ObservableField<>();
        wordWheelerStatusToSource = new PropertyToField<>(wordWheelerStatus);
        text = new ObservableTextField();
        textToSource = new PropertyToTextField(text);
        textToTarget = new FieldToTextProperty(text);

        showNoResults = new ObservableBoolean(false);
        showResults = new ObservableBoolean(true);

        wordWheelerStatus.addOnPropertyChangedCallback(onWordWheelerStatusChanged);

        // Inside this lambda, text is the query string parameter and not the text field.
        wheelie = new WheelieTask<>(text -> {
            // The query is recorded before the request, so replies that arrive later can be
            // compared against it.
            setCurrentText(text);

            WordWheelerResult response = (WordWheelerResult) Async.await(Dumbstruck.AppServer()
                    .search(text, User.class)
                    .continueWith(task -> {
                        // A negative code counts as failure and shows the no-results state, but
                        // only if this query is still the current one.
                        if (task.getCode() < 0) {
                            synchronized (currentTextLock) {
                                if (currentText != null && currentText.equals(text)) {
                                    showNoResults.set(true);
                                    showResults.set(false);
                                }
                            }
                            return WordWheelerResult.createFailed(task.getCode(), task.getMessage());
                        }
                        else {
                            // Any non-negative reply is tracked, and a null or empty payload
                            // counts as finding no results.
                            Dumbstruck.EventTracking().trackEvent(task.getPayload() != null && !task.getPayload().isEmpty()
                                    ? "SearchFoundResults"
                                    : "SearchFoundNoResults");

                            DumbstruckList<User> matchedUsers = new DumbstruckList<User>(User.class, 20);
                            // A null payload leaves matchedUsers empty. The current query then
                            // publishes an empty list, with showNoResults true and showResults
                            // false.
                            if (task.getPayload() != null) {
                                matchedUsers.addAll(task.getPayload());
                            }

                            // Only publish results that still match the latest search text
                            synchronized (currentTextLock) {
                                if (currentText != null && currentText.equals(text)) {
                                    users.set(matchedUsers);
                                    showNoResults.set(matchedUsers == null || matchedUsers.isEmpty());
                                    showResults.set(!showNoResults.get());
                                }
                            }

                            return WordWheelerResult.createSucceeded(task.getCode());
                        }
                    })
            );

            return response;
        });
    }

    private void setCurrentText(String value) {
        synchronized (currentTextLock) {
            currentText = value;
        }
    }

    /**
     * Instance initializers run before the constructor body, so this lock already exists before
     * the wheelie can run.
     */
    private Object currentTextLock = new Object();

    @Override
    public void onInitialize(final PageActivity<?> pageActivity) {
    }

    public Task<Void> loadUsersAsync() {
        return Task.run(() -> {
            return null;
        });
    }

    public final EventTarget<AnimatedEditText, Integer> onClickDrawable = this::onDrawableClicked;

    final void onDrawableClicked(final AnimatedEditText target, final Integer location) {
        // Only a click reported at location 5 clears the field.
        if (location.intValue() == 5) {
            textToTarget.fromSource("");
        }
    }

    protected PropertyChangedEvent onWordWheelerStatusChanged =
            new PropertyChangedEvent(this::wordWheelerStatusChanged);

    /**
     * States 0, 1 and 2 map to the idle, working and finished drawables, and any other state
     * changes nothing.
     */
    final void wordWheelerStatusChanged(final Observable sender, final Integer propertyId) {
        int state = wordWheelerStatus.get().getState();
        if (state == 0) {
            endDrawableState.set(R.id.layerStateIdle);

            // Clearing currentText under the lock makes every reply still in flight fail its
            // equals check. For example, if "ab" is typed and then deleted, the late reply for
            // "ab" is dropped instead of refilling the list.
            if (TextUtils.isEmpty(text.get())) {
                synchronized (currentTextLock) {
                    currentText = null;
                    users.set(null);
                    showResults.set(true);
                    showNoResults.set(false);
                }
            }
            else {
                // When the wheeler is idle with text still present, no results are shown.
                showResults.set(false);
                showNoResults.set(true);
            }
        }
        else if (state == 1) {
            // While a search runs, both result views are hidden until a reply or a new state
            // decides which one to show.
            endDrawableState.set(R.id.layerStateWorking);
            showNoResults.set(false);
            showResults.set(false);
        }
        else if (state == 2) {
            endDrawableState.set(R.id.layerStateFinished);
        }
    }

    private void hideKeyboard() {
        final Activity activity = getActivity();
        if (activity != null) {
            KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
        }
    }

    @Override
    public void onPreFinish() {
        super.onPreFinish();

        wordWheelerStatus.removeOnPropertyChangedCallback(onWordWheelerStatusChanged);

        hideKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();

        hideKeyboard();
    }
}
