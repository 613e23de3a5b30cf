package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import appserverstub.AppServerStub;

import com.evdevo.dumbstruck.HomeActivity;
import com.evdevo.dumbstruck.R;

import host.Device;
import host.JobTest;
import host.OtherDevice;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import view.CameraRecorderView;
import view.ReactRevealOverlay;

/**
 * Jobs that make something: a reaction, a post, a profile photo, a saved video.
 */
public class CreateJobsTest extends JobTest {

    /**
     * J9: React opens the recorder on the front camera under the post; the host has no GL and no
     * video encoder, so a recording cannot start (the recorder reports it failed). The test
     * stops the take, puts the file the encoder would have written in place, and sends it: the
     * reaction is first under the post at once, its video and thumb go to storage, and
     * /create/reaction names them.
     */
    @Test
    public void reactRecordsOnTheFrontCameraAndSendsTheTake() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann9", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben9", "secret1");
        ann.follow(ben.id);
        long post = ben.post("Guess what");
        ben.react(post);
        Device.storeCredentials("ann9", "secret1");
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        waitUntil("the feed shows ben9's post", () -> shown(home.findViewById(R.id.fullScreenButton)));
        // React from the expanded post. (From the card, the recorder would come up during the
        // popup's opening, while the post still plays; the host's camera is ready at once, so
        // the take would start by itself.)
        tap(home.findViewById(R.id.fullScreenButton));
        waitUntil("the post opens in the popup", () -> shown(popupButton(home, R.id.popupButtonsContainer))
                && popupButton(home, R.id.popupButtonsContainer).getAlpha() == 1f);
        tap(popupButton(home, R.id.reactButton));

        waitUntil("the recorder asks for a reaction", () -> shownText(home.getWindow().getDecorView(), "Record your reaction!") != null);
        CameraRecorderView recorder = find(home.getWindow().getDecorView(), CameraRecorderView.class);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraFacing(ShadowCamera.getLastOpenedCameraId()));
        waitUntil("the camera is ready", () -> (recorder.getStatus() & CameraRecorderView.STATUS_READY) != 0);

        tapRecordIcon(find(home.getWindow().getDecorView(), ReactRevealOverlay.class));
        // The host stops here: no GL surface and no encoder, so the take cannot start.
        waitUntil("the recording fails to start", () -> (recorder.getStatus() & CameraRecorderView.STATUS_RECORDING_FAILED) != 0);

        tap(recordStopButton(home));
        waitUntil("the take is offered for sending", () -> shown(home.findViewById(R.id.sendReactionButton)));
        File take = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tmp_reaction.mp4");
        Files.write(take.toPath(), host.Media.mp4());
        tap(home.findViewById(R.id.sendReactionButton));

        waitUntil("the reaction reaches the server", () -> request("/v2/create/reaction") != null);
        AppServerStub.Request create = request("/v2/create/reaction");
        assertEquals("" + post, create.params.get("elicitationId"));
        assertTrue(create.params.get("path"), create.params.get("path").matches("reaction-videos/.+\\.mp4"));
        assertTrue(reachedStorage(create.params.get("path")));
        assertTrue(reachedStorage(create.params.get("thumbPath")));
        assertEquals("true", create.params.get("publicFlag"));
        waitUntil("the reaction is ann9's, first under the post", () -> {
            TextView reactor = home.findViewById(R.id.reactorName);
            return reactor != null && "ann9".contentEquals(reactor.getText());
        });
    }

    // --- helpers ---

    private static void addCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(Camera.getNumberOfCameras(), info);
    }

    private static int cameraFacing(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info.facing;
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static boolean shown(View view) {
        return view != null && view.isShown();
    }

    private AppServerStub.Request request(String path) {
        AppServerStub.Request found = null;
        for (AppServerStub.Request r : server.getRequests()) {
            if (r.path.equals(path) && r.code >= 0) {
                found = r;
            }
        }
        return found;
    }

    private boolean reachedStorage(String objectName) {
        for (AppServerStub.Request r : server.getRequests()) {
            if (r.method.equals("PUT") && r.path.equals("/storage/" + objectName) && r.code == 200) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View view, Class<V> cls) {
        if (cls.isInstance(view) && view.isShown()) {
            return (V) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView shownText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View popupButton(HomeActivity home, int id) {
        View popup = find(home.getWindow().getDecorView(), view.FeedPopupLayout.class);
        return popup != null ? popup.findViewById(id) : null;
    }

    /**
     * A finger on the overlay's record icon: down and up at its centre.
     */
    private void tapRecordIcon(ReactRevealOverlay overlay) {
        android.graphics.Rect icon = overlay.getRecordIconScreenRect();
        int[] at = new int[2];
        overlay.getLocationOnScreen(at);
        float x = icon.exactCenterX() - at[0];
        float y = icon.exactCenterY() - at[1];
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        device.pump();
    }

    /**
     * The stop button that replaces the record icon while recording: the progress ring's frame.
     */
    private static View recordStopButton(HomeActivity home) {
        ProgressBar ring = find(home.getWindow().getDecorView(), ProgressBar.class);
        assertNotNull("no record stop button", ring);
        return (View) ring.getParent();
    }
}
