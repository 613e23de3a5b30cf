/*
 * Shows a profile timeline for the user named by a PROFILE link, or otherwise for the current
 * user. onInitialize looks up the profile, then, inside Task.run, waits for it to initialize. It
 * selects the first timeline item and requests the next page when only one item is loaded. It then
 * publishes the timeline through elicitations and clears isBusy.
 */
package viewmodel;

import activity.PageActivity;

import android.databinding.ObservableField;

import application.Dumbstruck;

import list.PageableList;

import model.dumbstruck.Elicitation;
import model.dumbstruck.Profile;
import model.dumbstruck.User;

import page.Action;
import page.PageLinkData;

import threading.Task;

public class TimelineViewModel extends PageViewModel
{

    public final ObservableField<PageableList<Elicitation>> elicitations = new ObservableField<>();

    private Profile profile;


    @Override
    public void onInitialize(PageActivity<?> activity)
    {

        User user = null;
        PageLinkData pageLinkData = activity.getPageLinkData();
        if (pageLinkData != null && pageLinkData.getAction().equals(Action.PROFILE))
        {
            user = pageLinkData.getParamAs("u", User.class);
        }

        // fall back to the current user's timeline.
        if (user == null)
        {
            user = Dumbstruck.Me().user.get();
        }

        isBusy.set(true);
        profile = Dumbstruck.Profile().get(user);
        Task.run(() -> {

            // Reads the field into a local, so the whole task works on one profile.
            Profile profile = this.profile;
            if (profile != null)
            {
                profile.awaitInit();

                if (!profile.timeline.isEmpty())
                {
                    // select the first item to auto load
                    profile.timeline.get(0).selected.set(true);
                }

                // When exactly one item is loaded, the page after index 0 is requested, so the
                // list does not stop at a single entry.
                if (profile.timeline.getLoadedCount() == 1)
                {
                    profile.timeline.requestLoadPageAfter(0);
                }

                elicitations.set(profile.timeline);
            }
            isBusy.set(false);
        });

    }




}
