/*
 * Handles incoming GCM push messages. The message, count and interaction ID are read from string
 * extras. For a positive ID, a continuation waits for app initialization and then fetches the
 * interaction from the app server. It drops interactions with no sender, ones sent by the current
 * user, and any that arrive while logged out. For a message-type elicitation or reaction it
 * resolves the message involved, and for a follow it records the new follower. It then
 * acknowledges duplicates, posts a system notification when no activity is open, or updates the
 * in-app lists and informs the open page.
 */
package application.service.gcm;

import activity.PageActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;
import com.google.android.gms.gcm.GcmListenerService;

import list.DumbstruckList;

import model.appserver.PayloadResponse;
import model.dumbstruck.Elicitation;
import model.dumbstruck.ElicitationInteraction;
import model.dumbstruck.Interaction;
import model.dumbstruck.Message;
import model.dumbstruck.Reaction;
import model.dumbstruck.ReactionInteraction;
import model.dumbstruck.User;
import model.dumbstruck.UserInteraction;

import threading.Async;

public class GcmListener extends GcmListenerService {
    // Keys of the push notification data.
    public static final String EXTRA_MESSAGE        = "message";
    /**
     * Push data arrives as strings, so the count and ID are parsed by the helpers at the end of
     * the class.
     */
    public static final String EXTRA_COUNT          = "count";
    public static final String EXTRA_INTERACTION_ID = "interactionId";

    /**
     * Called when a push notification is received
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d(getClass().getSimpleName(), "Notification arrived: " + data);

        if (data != null) {
            final String message = data.getString(EXTRA_MESSAGE);
            // A missing or non-numeric extra parses to 0, and an interaction ID of 0 leaves the
            // whole message unhandled.
            final int count = parseIntExtra(data, EXTRA_COUNT);
            final long interactionId = parseLongExtra(data, EXTRA_INTERACTION_ID);

            if (interactionId > 0) {
                Dumbstruck.init().continueWith(t -> {
                    // Fetches run one after another through Async.await inside the continuation.
                    // The payload's code is checked only later, before anything is shown.
                    PayloadResponse<Interaction> interactionPayload = Async.await(Dumbstruck.AppServer().get(new Interaction(interactionId), Interaction.class));
                    Interaction interaction = interactionPayload.getPayload();

                    // All four conditions must hold: a fetched interaction, a non-null sender, a
                    // logged-in user, and a sender that differs from the current user.
                    if (interaction != null && interaction.getSender() != null && Dumbstruck.isLoggedIn() && !interaction.getSender().equals(Dumbstruck.Me().user.get()) ) {
                        Message messageTarget = null;

                        // Only elicitations whose target is a Message set messageTarget. Other
                        // elicitation targets leave it null and fall under the duplicate check.
                        if ((interaction instanceof ElicitationInteraction) &&
                            (((ElicitationInteraction)interaction).getTarget() instanceof Message))
                        {
                            messageTarget = (Message)((ElicitationInteraction)interaction).getTarget();
                        } else if (interaction instanceof ReactionInteraction) {
                            Reaction reaction = ((ReactionInteraction) interaction).getTarget();

                            // A null or non-positive elicitation ID skips the second fetch. For
                            // example, ID 0 leaves messageTarget null.
                            if (reaction != null && reaction.getElicitationId() != null && reaction.getElicitationId() > 0) {
                                PayloadResponse<Elicitation> elicitationPayload = Async.await(Dumbstruck.AppServer().get(new Elicitation(reaction.getElicitationId().longValue()), Elicitation.class));

                                if (elicitationPayload.getPayload() instanceof Message) {
                                    messageTarget = (Message)elicitationPayload.getPayload();
                                }

                                // The fetched elicitation is attached to the reaction whether or
                                // not it is a Message, even when the payload is null.
                                reaction.elicitation.set(elicitationPayload.getPayload());
                            }
                        } else if (interaction instanceof UserInteraction) {
                            User sender = interaction.getSender();
                            User receiver = ((UserInteraction)interaction).getTarget();

                            Interaction.Type type = null;

                            try {
                                // valueOf throws for unknown or null type strings. The throw is
                                // swallowed, so type stays null and no follower is recorded.
                                type = Interaction.Type.valueOf(interaction.getType());
                            } catch(Throwable e) {}

                            // A follower is added only when the followed user is the current user
                            // and the sender has a positive ID.
                            if (type == Interaction.Type.USER_FOLLOWING && sender != null && sender.getId() > 0 && receiver != null && receiver.equals(Dumbstruck.Me().user.get())) {
                                Dumbstruck.Me().newFollower(sender);
                            }
                        }

                        // Only interactions without a message target are checked for duplicates. A
                        // duplicate is acknowledged instead of shown, while messages always go on.
                        if (messageTarget == null && Dumbstruck.Me().isDuplicateNotification(interaction)) {
                            Log.d(getClass().getSimpleName(), "Notification rejected, duplicate");
                            Dumbstruck.Me().acknowledgeNotification(interaction);
                        } else if (interactionPayload.getCode() > 0 && interaction != null) {
                            // With no current activity, the interaction is saved as an offline
                            // notification and shown through the system tray.
                            if (Dumbstruck.currentActivity == null) {
                                Dumbstruck.Me().newOfflineNotification(interaction);

                                Context context = Dumbstruck.current;
                                NotificationManager notificationManger = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                                Intent newIntent = Dumbstruck.PageLink().createNotificationIntent(context, interaction);
                                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                Notification.Builder builder = new Notification.Builder(context)
                                        .setSmallIcon(R.drawable_2.ic_status)
                                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable_2.ic_launcher))
                                        .setContentTitle("Dumbstruck")
                                        .setStyle(new Notification.BigTextStyle().bigText(message))
                                        .setContentText(message)
                                        .setTicker(message)
                                        .setNumber(count)
                                        .setDefaults(Notification.DEFAULT_ALL)
                                        .setAutoCancel(true)
                                        .setContentIntent(contentIntent);

                                // The notification ID is the interaction ID narrowed to int. A
                                // later notification with the same int replaces this one, and
                                // 4294967297 narrows to 1.
                                notificationManger.notify((int)interactionId, builder.build());
                            } else if (Dumbstruck.isLoggedIn()) {
                                if (messageTarget != null) {
                                    // The conversation is looked up by the sender. A negative
                                    // index leaves the conversations unchanged, but the message is
                                    // still counted as unread.
                                    int conversationIndex = Dumbstruck.Me().conversations.indexOf(interaction.getSender());

                                    if (conversationIndex >= 0) {
                                        DumbstruckList<Message> messages = Dumbstruck.Me().conversations.get(conversationIndex).getMessages();
                                        // Removing before inserting at index 0 moves an already
                                        // present message to the top instead of listing it twice.
                                        messages.remove(messageTarget);
                                        messages.add(0, messageTarget);
                                    }

                                    try {
                                        // A failure here is logged and ignored, so the open page
                                        // is still told about the interaction.
                                        Dumbstruck.Me().unreadMessages.add(messageTarget);
                                    } catch(Exception e) {
                                        Log.e(getClass().getSimpleName(), "Error", e);
                                    }
                                } else {
                                    // Non-message interactions go to the front of the notification
                                    // list and into the unread set.
                                    Dumbstruck.Me().notifications.add(0, interaction);
                                    Dumbstruck.Me().unreadNotifications.add(interaction);
                                }

                                if (Dumbstruck.currentActivity instanceof PageActivity) {
                                    ((PageActivity) Dumbstruck.currentActivity).onInAppNotificationReceived(interaction);
                                }
                            }
                        }
                    } else {
                        Log.d(getClass().getSimpleName(), "Notification rejected   interaction: " + interaction);
                    }

                    // Nothing uses the continuation's result.
                    return null;
                });
            }
        }
    }

    /**
     * Any failure gives 0: "7" gives 7, while "abc" or a missing key (null string) gives 0.
     */
    public static int parseIntExtra(Bundle data, String name) {
        int result = 0;

        try {
            result = Integer.parseInt(data.getString(name));
        } catch(Exception ex) {}

        return result;
    }

    /**
     * Same rule as parseIntExtra. Text that is not a valid long, including values out of long
     * range, gives 0.
     */
    public static long parseLongExtra(Bundle data, String name) {
        long result = 0;

        try {
            result = Long.parseLong(data.getString(name));
        } catch(Exception ex) {}

        return result;
    }
}
