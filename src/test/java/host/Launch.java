package host;

import android.content.Intent;
import android.net.Uri;

import appserverstub.AppServerStub;

import com.evdevo.dumbstruck.SplashActivity;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its host does (README: "Start the app"); not part of the test run.
 * Options (system properties): launch.server, the base of a stand-in already running (else one
 * is started here); launch.link, a dumbstruck:// deep link as the launch intent's data;
 * launch.user and launch.password, stored credentials of a user who exists in the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    private static AppServerStub server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        String running = System.getProperty("launch.server");
        if (running != null && !running.isEmpty()) {
            System.setProperty("dumbstruck.appserver.url", running + "/v2");
            System.setProperty("dumbstruck.storage.url", running + "/storage");
        } else {
            server = StandIns.startServer();
        }
        System.out.println("App server: " + System.getProperty("dumbstruck.appserver.url"));
    }

    @AfterClass
    public static void stopStandIn() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void run() throws Exception {
        String user = System.getProperty("launch.user");
        if (user != null && !user.isEmpty()) {
            Device.storeCredentials(user, System.getProperty("launch.password", ""));
        }
        Intent intent = null;
        String link = System.getProperty("launch.link");
        if (link != null && !link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        Device device = new Device();
        device.launch(intent);
        device.waitUntil(() -> !(device.top() instanceof SplashActivity), 20000);
        device.settle(4000);
        File[] files = device.capture(new File("target/launch"), "screen");
        System.out.println("Top activity: " + device.top().getClass().getName());
        System.out.println("Screen: " + files[0].getAbsolutePath());
        System.out.println("Views:  " + files[1].getAbsolutePath());
    }
}
