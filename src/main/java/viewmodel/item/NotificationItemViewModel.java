/*
 * Binds one Interaction to observable sender and display text for a notification row.
 * setInteraction, which setItem delegates to, runs through Dumbstruck.runOnHandler and rebuilds
 * both fields from the interaction's sender and type name. A click first runs the optional
 * external callback, then resolves a page target for the interaction and navigates to it only when
 * that target is Navigable.
 */
package viewmodel.item;

import android.databinding.BaseObservable;
import android.databinding.ObservableField;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;

import application.Dumbstruck;

import model.dumbstruck.Interaction;
import model.dumbstruck.Navigable;
import model.dumbstruck.User;

import span.SpanReplacement;

import util.SpannableStringUtil;

public class NotificationItemViewModel extends BaseObservable implements DumbstruckItemViewModel<Interaction> {

    public final ObservableField<Interaction> notification = new ObservableField<>();

    public final ObservableField<CharSequence> text = new ObservableField<>();
    public final ObservableField<User> sender = new ObservableField<>();

    private View.OnClickListener onClickCallback;

    public final View.OnClickListener onClick = this::onClicked;

    final void onClicked(View v) {
        if (onClickCallback != null) {
            onClickCallback.onClick(v);
        }

        // Acknowledging the notification and navigating both happen only when the resolved target
        // is Navigable; any other target ignores the click apart from the callback.
        Object target = Dumbstruck.PageLink().getTargetForInteraction(notification.get());
        if (target instanceof Navigable) {
            Dumbstruck.Me().acknowledgeNotification(notification.get());
            ((Navigable) target).navigateTo();
        }
    }

    public void setInteraction(Interaction notification) {
        Dumbstruck.runOnHandler(() -> {
            // Identity check: setting the same instance again rebuilds nothing.
            if (this.notification.get() != notification) {
                this.notification.set(notification);
                // A missing sender or a sender with a non-positive id shows as User.ANONYMOUS, so
                // sender is non-null whenever the interaction is.
                sender.set(notification != null
                        ? notification.getSender() != null && notification.getSender().getId() > 0
                        ? notification.getSender()
                        : User.ANONYMOUS
                        : null);

                if (notification != null) {
                    // valueOf throws IllegalArgumentException for a type name with no matching
                    // constant; such a type clears the text.
                    Interaction.Type type = null;
                    if (notification.getType() != null) {
                        try {
                            type = Interaction.Type.valueOf(notification.getType());
                        } catch (IllegalArgumentException e) {
                            type = null;
                        }
                    }
                    if (type != null) {
                        String str = type.getNotificationString();
                        // A type without a notification string clears the text.
                        if (str != null) {
                            // only strings with a "^s" placeholder get the sender's name filled in
                            if (str.contains("^s")) {
                                // The sender's username replaces the placeholder and is rendered
                                // bold.
                                text.set(SpannableStringUtil.format(str, new SpanReplacement(sender.get().getUsername(), new CharacterStyle[]{new StyleSpan(Typeface.BOLD)})));
                            } else
                                text.set(str);
                        } else
                            text.set(null);
                    } else
                        text.set(null);
                } else
                    text.set(null);
            }
        });
    }

    @Override
    public void setItem(Interaction item) {
        setInteraction(item);
    }

    @Override
    public Interaction getItem() {
        return notification.get();
    }

    public View.OnClickListener getOnClickCallback() {
        return onClickCallback;
    }

    public void setOnClickCallback(View.OnClickListener onClickCallback) {
        this.onClickCallback = onClickCallback;
    }
}
