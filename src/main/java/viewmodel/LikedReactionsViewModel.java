/*
 * Shows the reactions a user has liked and the elicitations behind them, for the user in a PROFILE
 * link's "u" param or else the current user. Liked reactions are bound at once. The elicitation
 * list is bound on a background task after profile.awaitInit(), and isBusy stays true until that
 * task ends.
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

public class LikedReactionsViewModel extends PageViewModel {

//section data members

    public final ObservableField<PageableList<Elicitation>> elicitations = new ObservableField<>();
    public final ObservableField<PageableList<Reaction>> reactions = new ObservableField<>();
    
    private Profile profile;

//section lifecycle
    
    @Override
    public void onInitialize(PageActivity<?> activity) {
        
        User user = null;
        
        PageLinkData pageLinkData = activity.getPageLinkData();
        if (pageLinkData != null && pageLinkData.getAction().equals(Action.PROFILE)) {
            user = pageLinkData.getParamAs("u", User.class);
        }
        
        if (user == null) {
            user = Dumbstruck.Me().user.get();
        }

        isBusy.set(true);

        // With no profile, neither list is set and the task only clears isBusy.
        profile = Dumbstruck.Profile().get(user);
        if (profile != null) {
            reactions.set(profile.likedReactions);
        }
            
        Task.run(() -> {
            
            if (profile != null) {

                profile.awaitInit();

                elicitations.set(profile.likedReactionElicitations);
            }
            
            isBusy.set(false);
        });
        
        needExecuteBindings.set(true);
    }
}
