/*
 * Base for page view models. initialize stores the activity in a weak reference and then calls the
 * subclass's onInitialize. Lifecycle hooks are empty defaults for subclasses to override. The
 * finish helpers and addResultExtra overloads act on that activity and silently do nothing once it
 * is gone. When needExecuteBindings turns false, onBindingsExecuted runs. That callback is
 * registered at construction and removed in onPreFinish.
 */
package viewmodel;

import activity.PageActivity;

import android.content.Intent;
import android.databinding.BaseObservable;
import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;

import java.lang.ref.WeakReference;

import util.IntentUtil;

public abstract class PageViewModel extends BaseObservable {
    /**
     * A weak reference lets the activity be collected while this model still exists. It stays null
     * until initialize runs.
     */
    protected WeakReference<PageActivity<?>> activityRef;

    public final ObservableField<String> title = new ObservableField<>("Dumbstruck");
    public final ObservableBoolean isBusy = new ObservableBoolean(false);
    /**
     * Setting this to false triggers onBindingsExecuted through the callback below.
     */
    public final ObservableBoolean needExecuteBindings = new ObservableBoolean();

    public PageViewModel() {
        // onNeedExecuteBindingsChanged is a field initializer, and those run before the
        // constructor body, so it is already non-null here.
        needExecuteBindings.addOnPropertyChangedCallback(onNeedExecuteBindingsChanged);
    }

    public void initialize(PageActivity<?> activity) {
        // The reference is stored before onInitialize, so subclasses can call getActivity or
        // finish from inside it.
        this.activityRef = new WeakReference<>(activity);

        onInitialize(activity);
    }

    public abstract void onInitialize(PageActivity<?> activity);

    protected void onBindingsExecuted() {
    }

    public PageActivity<?> getActivity() {
        // Returns null both before initialize and after the activity has been garbage collected.
        return activityRef != null
               ? activityRef.get()
               : null;
    }

    /**
     * Default returns false for every back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onPreFinish() {
        // Subclasses overriding onPreFinish must call super, as NotificationsViewModel does, or
        // this callback stays registered.
        needExecuteBindings.removeOnPropertyChangedCallback(onNeedExecuteBindingsChanged);
    }

    public void onFinish() {
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
    }

    public void finish() {
        PageActivity activity = activityRef != null
                                ? activityRef.get()
                                : null;
        if (activity != null)
            activity.finish();
    }

    public void finishGroup() {
        PageActivity activity = activityRef != null
                                ? activityRef.get()
                                : null;
        if (activity != null)
            activity.finishCurrentGroup();
    }

    /**
     * Ends the whole current group with the code, through finishCurrentGroup(resultCode), rather
     * than calling finish.
     */
    public void finishWithResult(int resultCode) {
        PageActivity activity = activityRef != null
                                ? activityRef.get()
                                : null;
        if (activity != null) {
            activity.finishCurrentGroup(resultCode);
        }
    }

    public void addResultExtra(String key, Object value) {
        // Null values are dropped without a write. The primitive overloads below need no such
        // check.
        if (value == null)
            return;

        PageActivity activity = activityRef != null
                                ? activityRef.get()
                                : null;
        // Extras go into the activity's own intent, the one getIntent returns, and are skipped
        // when it is null.
        if (activity != null && activity.getIntent() != null) {
            Intent intent = activity.getIntent();
            // The Object overload goes through IntentUtil.putExtra, while the primitive overloads
            // call Intent.putExtra directly.
            IntentUtil.putExtra(intent, key, value);
        }
    }

    public void addResultExtra(String key, int value) {
        PageActivity activity = activityRef != null
                                ? activityRef.get()
                                : null;
        if (activity != null && activity.getIntent() != null) {
            activity.getIntent().putExtra(key, value);
        }
    }

    public void addResultExtra(String key, char value) {
        PageActivity activity = activityRef != null
                                ? activityRef.get()
                                : null;
        if (activity != null && activity.getIntent() != null) {
            activity.getIntent().putExtra(key, value);
        }
    }

    public void addResultExtra(String key, float value) {
        PageActivity activity = activityRef != null
                                ? activityRef.get()
                                : null;
        if (activity != null && activity.getIntent() != null) {
            activity.getIntent().putExtra(key, value);
        }
    }

    public void addResultExtra(String key, long value) {
        PageActivity activity = activityRef != null
                                ? activityRef.get()
                                : null;
        if (activity != null && activity.getIntent() != null) {
            activity.getIntent().putExtra(key, value);
        }
    }

    public void addResultExtra(String key, boolean value) {
        PageActivity activity = activityRef != null
                                ? activityRef.get()
                                : null;
        if (activity != null && activity.getIntent() != null) {
            activity.getIntent().putExtra(key, value);
        }
    }

    public void addResultExtra(String key, short value) {
        PageActivity activity = activityRef != null
                                ? activityRef.get()
                                : null;
        if (activity != null && activity.getIntent() != null) {
            activity.getIntent().putExtra(key, value);
        }
    }

    public void addResultExtra(String key, double value) {
        PageActivity activity = activityRef != null
                                ? activityRef.get()
                                : null;
        if (activity != null && activity.getIntent() != null) {
            activity.getIntent().putExtra(key, value);
        }
    }

    public void addResultExtra(String key, byte value) {
        PageActivity activity = activityRef != null
                                ? activityRef.get()
                                : null;
        if (activity != null && activity.getIntent() != null) {
            activity.getIntent().putExtra(key, value);
        }
    }

    private Observable.OnPropertyChangedCallback onNeedExecuteBindingsChanged = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Only a change that leaves the flag false triggers the hook. A change to true is
            // ignored.
            if (sender == needExecuteBindings && !needExecuteBindings.get())
                onBindingsExecuted();
        }
    };
}
