/*
 * Backs a page listing a profile's reactions and reaction elicitations, for the user named by a
 * PROFILE link or else the signed-in user. Reactions are bound at once. Elicitations are bound
 * from a background task after the profile's init finishes, and isBusy covers that wait.
 */
package viewmodel;

import activity.PageActivity;

import android.databinding.ObservableField;

import application.Dumbstruck;

import list.PageableList;

import model.dumbstruck.Elicitation;
import model.dumbstruck.Profile;
import model.dumbstruck.Reaction;
import model.dumbstruck.User;

import page.Action;
import page.PageLinkData;

import threading.Task;

public class ReactionsViewModel extends PageViewModel {

    public final ObservableField<PageableList<Elicitation>> elicitations = new ObservableField<>();
    public final ObservableField<PageableList<Reaction>> reactions = new ObservableField<>();

    private Profile profile;

    @Override
    public void onInitialize(PageActivity<?> activity) {
        User user = null;
        final PageLinkData linkData = activity.getPageLinkData();
        if (linkData != null && linkData.getAction().equals(Action.PROFILE)) {
            user = linkData.getParamAs("u", User.class);
        }

        if (user == null) {
            user = Dumbstruck.Me().user.get();
        }

        // Set before the task starts and cleared by it even when no profile was found.
        isBusy.set(true);
        profile = Dumbstruck.Profile().get(user);
        if (profile != null) {
            reactions.set(profile.reactions);
        }

        Task.run(() -> {
            // Read into a local so the task uses one value for both the null check and the calls.
            final Profile profile = this.profile;
            if (profile != null) {
                profile.awaitInit();
                elicitations.set(profile.reactionElicitations);
            }
            isBusy.set(false);
        });

        needExecuteBindings.set(true);
    }

}
