package jobs;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

import appserverstub.AppServerStub;

import com.evdevo.dumbstruck.InputActivity;
import com.evdevo.dumbstruck.R;

import host.JobTest;

import java.util.function.Predicate;

import org.robolectric.shadows.ShadowDialog;

/**
 * What the user of the account jobs does and sees: finds buttons and form fields by what they
 * show, types into the fields, taps a form's button once the fields' checks accept them, reads
 * and dismisses alerts.
 */
abstract class UserActions extends JobTest {


    /**
     * The clickable view that shows the text (a button, or the card holding its label).
     */
    protected View button(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text));
        assertNotNull("no " + text + " on screen", view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Whether the activity shows the text (leading and trailing blanks aside).
     */
    protected boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) != null;
    }

    /**
     * The form field that shows the hint, or null.
     */
    protected EditText field(Activity activity, String hint) {
        return (EditText) find(activity.getWindow().getDecorView(), v -> v instanceof EditText
                && ((EditText) v).getHint() != null && ((EditText) v).getHint().toString().equals(hint));
    }

    protected String title(InputActivity form) {
        TextView title = (TextView) ((TextSwitcher) form.findViewById(R.id.inputFormTitleTextSwitcher)).getCurrentView();
        return title.getText().toString();
    }

    protected void type(EditText field, String text) {
        assertNotNull(field);
        tap(field);
        field.requestFocus();
        field.setText(text);
        device.pump();
    }

    /**
     * Taps the form's button once the fields' checks let it light up.
     */
    protected void tapWhenValid(View button) {
        waitUntil("the page's fields are accepted", () -> button.isShown() && button.isEnabled() && button.getAlpha() == 1f);
        tap(button);
    }

    /**
     * A finger lifted on the icon at the end of the field.
     */
    protected void tapEndIcon(EditText field) {
        float x = field.getWidth() - field.getPaddingRight() - field.getCompoundDrawablesRelative()[2].getBounds().width() / 2f;
        float y = field.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        device.pump();
    }

    /**
     * The texts of the alert on screen, or null when none shows.
     */
    protected String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        StringBuilder texts = new StringBuilder();
        find(dialog.getWindow().getDecorView(), v -> {
            if (v instanceof TextView) {
                texts.append(((TextView) v).getText()).append('\n');
            }
            return false;
        });
        return texts.toString();
    }

    protected void dismissAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(find(dialog.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase("OK")));
    }

    protected static View find(View view, Predicate<View> wanted) {
        if (!view.isShown()) {
            return null;
        }
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
