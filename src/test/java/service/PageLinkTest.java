package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import application.Dumbstruck;

import com.evdevo.dumbstruck.HomeActivity;
import com.evdevo.dumbstruck.ProfileActivity;
import com.evdevo.dumbstruck.SplashActivity;
import com.evdevo.dumbstruck.TestDriveActivity;

import java.util.Arrays;
import java.util.stream.Collectors;

import model.dumbstruck.Category;
import model.dumbstruck.Elicitation;
import model.dumbstruck.Hashtag;
import model.dumbstruck.Interaction;
import model.dumbstruck.Reaction;
import model.dumbstruck.ReactionInteraction;
import model.dumbstruck.User;
import model.dumbstruck.UserInteraction;
import model.dumbstruck.UserTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import page.Action;
import page.PageLinkData;

/**
 * Deep links (dumbstruck://referrer/action?params), the intents the splash and navigation make
 * from them, notification intents and shared web links.
 */
@RunWith(RobolectricTestRunner.class)
public class PageLinkTest {

    @Test
    public void aDeepLinkGivesItsReferrerActionAndParameters() {
        // The host becomes the referrer, the path the action, and each known query key a
        // parameter.
        PageLinkData link = parse("dumbstruck://twitter/elicitation?e=12&r=34&x=9");

        assertSame(Action.VIEW_ELICITATION, link.getAction());
        assertSame(Action.VIEW_ELICITATION_ANONYMOUS, link.getAnonymousAction());
        assertEquals("twitter", link.getReferrer());
        assertEquals(PageLinkData.TYPE_ACTION_LINK, link.getActionType());
        // getParamAs turns the text value into the model type it is given, here an Elicitation
        // with id 12.
        assertEquals(12, link.getParamAs("e", Elicitation.class).getId());
        assertEquals(34, link.getParamAs("r", Reaction.class).getId());
        // x is no known parameter kind, so no value is kept for it.
        assertNull("unknown parameters are dropped", link.getParams("x"));
    }

    @Test
    public void eachParameterKindIsReadAndCommasMakeLists() {
        // u=5,6 shows a comma list; %23cats is a URL-encoded # that does not reach the Hashtag
        // value.
        PageLinkData link = parse("dumbstruck://web/tag?u=5,6&utag=ann&htag=%23cats&catg=comedy");

        // getParamsAs gives one User per comma-separated id, in order.
        assertEquals(Arrays.asList(5L, 6L), link.getParamsAs("u", User.class).stream().map(User::getId).collect(Collectors.toList()));
        assertEquals("ann", link.getParamAs("utag", UserTag.class).getUsername());
        assertEquals("cats", link.getParamAs("htag", Hashtag.class).getHashtagValue());
        assertEquals("comedy", link.getParamAs("catg", Category.class).getValue());
    }

    /**
     * An unknown action is no link; a signed-out user follows a link only through its anonymous
     * variant, which some actions lack.
     */
    @Test
    public void unknownActionsAreNoLinkAndOnlySomeActionsHaveAnAnonymousVariant() {
        // parse gives null, not a PageLinkData without an action.
        assertNull(parse("dumbstruck://web/nowhere?u=1"));

        PageLinkData profile = parse("dumbstruck://web/profile?u=1");
        assertSame(Action.PROFILE, profile.getAction());
        // Profile has no anonymous variant, so a signed-out user gets no page from this link.
        assertNull(profile.getAnonymousAction());

        assertSame(Action.VIEW_TAG_ANONYMOUS, parse("dumbstruck://web/tag?htag=cats").getAnonymousAction());

        PageLinkData stitch = parse("dumbstruck://web/dl?e=3&r=4");
        assertSame(Action.STITCH_ELICITATION, stitch.getAction());
        // The dl action serves as its own anonymous variant, the same constant both ways.
        assertSame(Action.STITCH_ELICITATION, stitch.getAnonymousAction());
    }

    /**
     * The splash hands a parsed link on as intent extras (the anonymous variant when signed out);
     * navigation builds its intents from objects. Either way the page reads back the same link.
     */
    @Test
    public void aLinkSurvivesTheIntentThatHandsItOn() {
        PageLinkData link = parse("dumbstruck://facebook/elicitation?e=12&r=34");

        // The signed-in elicitation action routes to HomeActivity.
        Intent signedIn = pageLink().createIntent(context(), link.getAction(), link.getReferrer(), link.getParameters());
        assertEquals(HomeActivity.class.getName(), signedIn.getComponent().getClassName());
        PageLinkData onHome = pageLink().parseIntent(signedIn);
        assertSame(Action.VIEW_ELICITATION, onHome.getAction());
        assertEquals("facebook", onHome.getReferrer());
        assertEquals(12, onHome.getParamAs("e", Elicitation.class).getId());
        assertEquals(34, onHome.getParamAs("r", Reaction.class).getId());

        // The anonymous action with the same parameters routes to TestDriveActivity.
        Intent signedOut = pageLink().createIntent(context(), link.getAnonymousAction(), link.getReferrer(), link.getParameters());
        assertEquals(TestDriveActivity.class.getName(), signedOut.getComponent().getClassName());
        assertEquals(12, pageLink().parseIntent(signedOut).getParamAs("e", Elicitation.class).getId());

        // 7 is the initial page resource; the plain string matches no parameter kind and is left
        // out.
        Intent navigated = pageLink().createIntent(context(), Action.PROFILE, 7, Arrays.<Object>asList(new User(5), "not a parameter"));
        assertEquals(ProfileActivity.class.getName(), navigated.getComponent().getClassName());
        PageLinkData onProfile = pageLink().parseIntent(navigated);
        assertSame(Action.PROFILE, onProfile.getAction());
        assertEquals(7, onProfile.getInitialPageRes());
        assertEquals(5, onProfile.getParamAs("u", User.class).getId());
        // Only the User made it into the intent as a parameter.
        assertEquals(1, onProfile.getParameters().size());
    }

    /**
     * A notification opens the app at the page of its interaction: the follower's profile, the
     * post a reaction belongs to.
     */
    @Test
    public void aNotificationIntentOpensThePageOfItsInteraction() {
        UserInteraction followed = new UserInteraction();
        followed.setType(Interaction.Type.USER_FOLLOWING.name());
        followed.setSender(new User(5));
        followed.setTarget(new User(6));

        // Notification intents start at SplashActivity, not at the target page.
        Intent intent = pageLink().createNotificationIntent(context(), followed);
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        PageLinkData link = pageLink().parseIntent(intent);
        assertSame(Action.PROFILE, link.getAction());
        // The page is the sender's profile, user 5, not the target, user 6.
        assertEquals(5, link.getParamAs("u", User.class).getId());
        // The interaction itself rides in the intent and comes back equal.
        assertEquals(followed, link.getInteraction());

        Reaction reaction = new Reaction(34);
        // The reaction carries its post's id, which becomes the e parameter of the link.
        reaction.setElicitationId(12L);
        ReactionInteraction reacted = new ReactionInteraction();
        reacted.setType(Interaction.Type.REACTED_POST.name());
        reacted.setTarget(reaction);

        link = pageLink().parseIntent(pageLink().createNotificationIntent(context(), reacted));
        assertSame(Action.VIEW_ELICITATION, link.getAction());
        assertEquals(12, link.getParamAs("e", Elicitation.class).getId());
        assertEquals(34, link.getParamAs("r", Reaction.class).getId());
    }

    /**
     * The server may send interaction types this version does not know; they open no page.
     */
    @Test
    public void anInteractionOfAnUnknownTypeHasNoActionTargetOrIntent() {
        Reaction reaction = new Reaction(34);
        reaction.setElicitationId(12L);
        ReactionInteraction unknown = new ReactionInteraction();
        // A type string that matches no Interaction.Type constant.
        unknown.setType("SOMETHING_NEW");
        unknown.setTarget(reaction);

        assertNull(pageLink().getActionForInteraction(unknown));
        assertNull(pageLink().getTargetForInteraction(unknown));
        // Null rather than an intent, so callers of createNotificationIntent need a null check.
        assertNull(pageLink().createNotificationIntent(context(), unknown));
    }

    @Test
    public void aSharedWebLinkNamesThePostInItsPathAndTheReactionInItsQuery() {
        User ann = new User(5);
        ann.setUsername("ann");

        // The post id goes in the path after /u/ and the reaction id as r; the username is
        // required but does not show in the link.
        assertEquals("http://short.weblink.example/u/12?r=34", pageLink().createTimelineWebLink(ann, new Elicitation(12), new Reaction(34)));
        assertEquals("http://short.weblink.example/u/12", pageLink().createTimelineWebLink(ann, new Elicitation(12)));
        // User 6 has no username set, so there is no link at all.
        assertNull("no link for a user without a username", pageLink().createTimelineWebLink(new User(6), new Elicitation(12)));
    }

    private static PageLinkData parse(String uri) {
        // Wraps the text as the data of an ACTION_VIEW intent, the way a tapped link arrives.
        return pageLink().parseIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    private static PageLink pageLink() {
        return Dumbstruck.PageLink();
    }

    /**
     * The Robolectric application is the Context the intents are built with.
     */
    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
