package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evdevo.dumbstruck.HomeActivity;
import com.evdevo.dumbstruck.R;
import com.evdevo.dumbstruck.StartActivity;

import host.Device;
import host.JobTest;
import host.OtherDevice;

import org.junit.Test;

/**
 * Jobs of the account: launch with and without a stored sign-in.
 */
public class AccountJobsTest extends JobTest {

    /**
     * J1: with stored credentials the launch signs in again and shows the home feed with the
     * posts of the people the user follows.
     */
    @Test
    public void launchRestoresTheSignInAndShowsTheFeed() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann1", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben1", "secret1");
        ann.follow(ben.id);
        ben.post("Sunset at the pier");
        Device.storeCredentials("ann1", "secret1");

        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);

        waitUntil("the feed shows ben1's post", () -> {
            TextView caption = home.findViewById(R.id.captionText);
            return caption != null && caption.isShown() && caption.getText().toString().equals("Sunset at the pier");
        });
        assertTrue(reached("/authenticate/user"));
        assertTrue(reached("/list/elicitations/user/feed"));
    }

    /**
     * J1: without stored credentials the launch ends on the start page.
     */
    @Test
    public void launchWithoutSignInShowsTheStartPage() {
        device.launch(null);
        StartActivity start = waitFor(StartActivity.class);
        assertEquals(1, device.activities().size());
        assertTrue(start.findViewById(R.id.termsAgreementDisclaimer).isShown());
    }
}
