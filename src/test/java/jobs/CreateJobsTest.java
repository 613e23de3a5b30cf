package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.databinding.DataBindingUtil;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import appserverstub.AppServerStub;

import com.fasterxml.jackson.databind.ObjectMapper;

import com.evdevo.dumbstruck.CreateContentActivity;
import com.evdevo.dumbstruck.CreateElicitationActivity;
import com.evdevo.dumbstruck.HomeActivity;
import com.evdevo.dumbstruck.MeProfileActivity;
import com.evdevo.dumbstruck.StitchElicitationActivity;
import com.evdevo.dumbstruck.R;
import com.evdevo.dumbstruck.databinding.CellFeedBinding;

import host.Device;
import host.JobTest;
import host.OtherDevice;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import view.AspectConstrainedFrameLayout;
import view.CameraRecorderView;
import view.CaptionLayout;
import view.CaptionTextView;
import view.DrawingView;
import view.IconTabView;
import view.MultiAutoCompleteTextView;
import view.adapter.TagSearchAdapter;
import view.ReactRevealOverlay;
import view.toolbar.CreateContentTopBar;
import view.toolbar.ProfileTopToolbar;

import viewmodel.cell.FeedViewModel;

/**
 * Jobs that make something: a reaction, a post, a profile photo, a saved video.
 */
public class CreateJobsTest extends JobTest {

    /**
     * React opens the recorder on the front camera under the post; the host has no GL and no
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

    /**
     * The recorder's stop ring fills against the post's length plus four seconds, also
     * for a long post: 250 s into a 300 s post it stands at 8223 of 10000. The host cannot
     * record or play, so the test gives the post's view model what the player would report.
     */
    @Test
    public void theStopRingFillsForALongPost() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann10", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben10", "secret1");
        ann.follow(ben.id);
        ben.react(ben.post("A long one"));
        Device.storeCredentials("ann10", "secret1");
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        waitUntil("the feed shows ben10's post", () -> shown(home.findViewById(R.id.fullScreenButton)));
        View fullScreen = home.findViewById(R.id.fullScreenButton);
        tap(fullScreen);
        waitUntil("the post opens in the popup", () -> shown(popupButton(home, R.id.popupButtonsContainer))
                && popupButton(home, R.id.popupButtonsContainer).getAlpha() == 1f);
        tap(popupButton(home, R.id.reactButton));
        waitUntil("the recorder asks for a reaction", () -> shownText(home.getWindow().getDecorView(), "Record your reaction!") != null);
        CameraRecorderView recorder = find(home.getWindow().getDecorView(), CameraRecorderView.class);
        waitUntil("the camera is ready", () -> (recorder.getStatus() & CameraRecorderView.STATUS_READY) != 0);
        tapRecordIcon(find(home.getWindow().getDecorView(), ReactRevealOverlay.class));
        waitUntil("the recording fails to start", () -> (recorder.getStatus() & CameraRecorderView.STATUS_RECORDING_FAILED) != 0);

        View cell = fullScreen;
        while (!(DataBindingUtil.getBinding(cell) instanceof CellFeedBinding)) {
            cell = (View) cell.getParent();
        }
        FeedViewModel post = ((CellFeedBinding) DataBindingUtil.getBinding(cell)).getCellVm();
        post.contentDurationMs.set(300000);
        post.recordedTimeMs.set(250000);
        device.pump();
        assertEquals(8223, find(home.getWindow().getDecorView(), ProgressBar.class).getProgress());
    }

    /**
     * The camera button opens the camera; the user picks a photo from the gallery instead,
     * captions it in the "Top & Bottom" style (the free style's caption is not shown), draws on
     * it with the editing tools and goes on. With the gallery allowed (write
     * permission, setting on by default) the edited photo is saved to Pictures/Dumbstruck and
     * handed to the media scanner, and the next step shows its thumb.
     */
    @Test
    public void pickAPhotoFromTheGalleryDrawOnItAndSaveItToTheGallery() throws Exception {
        OtherDevice.signUp(server, "ann13", "secret1");
        Device.storeCredentials("ann13", "secret1");
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery.add(0xFF2ECC71);

        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        tap(home.findViewById(R.id.toolbarItemPrimaryCamera));
        CreateContentActivity camera = waitFor(CreateContentActivity.class);
        pickGalleryPhoto(camera);

        waitUntil("the editor shows", () -> "EDIT".contentEquals(title(camera)));
        ViewGroup tools = (ViewGroup) find(camera.findViewById(R.id.editor), IconTabView.class).getChildAt(0);
        assertEquals("crop, draw, caption and sticker", 4, tools.getChildCount());
        tap(tools.getChildAt(2));
        waitUntil("the caption styles show", () -> shownText(camera, "Top & Bottom") != null);
        tap(shownText(camera, "Top & Bottom"));
        CaptionTextView top = find(camera.findViewById(R.id.editor), CaptionTextView.class);
        top.append("LOW TIDE");
        device.pump();
        CaptionLayout captions = (CaptionLayout) top.getParent();
        for (int i = 0; i < captions.getChildCount(); i++) {
            View caption = captions.getChildAt(i);
            if (caption instanceof CaptionTextView) {
                boolean free = ((CaptionLayout.LayoutParams) caption.getLayoutParams()).getGroupId() == R.id.captionGroupFree;
                assertEquals("caption " + i + " shown", !free, caption.isShown());
            }
        }
        tap(tools.getChildAt(1));
        waitUntil("the drawing tool is on", () -> find(camera.findViewById(R.id.editor), DrawingView.class) != null
                && find(camera.findViewById(R.id.editor), DrawingView.class).isEnabled());
        DrawingView drawing = find(camera.findViewById(R.id.editor), DrawingView.class);
        drag(drawing, 0.2f, 0.2f, 0.8f, 0.6f);
        assertTrue(drawing.hasDrawing());
        tap(forwardButton(camera));

        CreateElicitationActivity next = waitFor(CreateElicitationActivity.class);
        waitUntil("the next step shows the photo's thumb", () -> shown(next.findViewById(R.id.contentThumb))
                && ((ImageView) next.findViewById(R.id.contentThumb)).getDrawable() != null);
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Dumbstruck").listFiles();
        assertNotNull("nothing saved to the gallery", saved);
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
    }

    /**
     * With a photo picked, the post tab takes a caption whose @user and #tag are completed
     * from the server's suggestions; posting uploads the thumb and photo, creates the content
     * and the post, closes the group, and the post is first on the user's own profile.
     */
    @Test
    public void postAPhotoWithACompletedCaption() throws Exception {
        OtherDevice.signUp(server, "ann14", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "bennett14", "secret1");
        ben.post("Swim #beachday");
        Device.storeCredentials("ann14", "secret1");
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Gallery.add(0xFF2980B9);

        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        tap(home.findViewById(R.id.toolbarItemPrimaryCamera));
        CreateContentActivity camera = waitFor(CreateContentActivity.class);
        pickGalleryPhoto(camera);
        waitUntil("the editor shows", () -> "EDIT".contentEquals(title(camera)));
        tap(forwardButton(camera));

        CreateElicitationActivity create = waitFor(CreateElicitationActivity.class);
        closeToolTips(create);

        MultiAutoCompleteTextView caption = create.findViewById(R.id.captionText);
        caption.requestFocus();
        type(caption, "Sunny with @benn");
        complete(caption, "@bennett14");
        type(caption, "at the #beach");
        complete(caption, "#beachday");
        String text = caption.getText().toString();
        assertEquals("Sunny with @bennett14 at the #beachday ", text);
        assertEquals("" + (140 - text.length()), ((TextView) create.findViewById(R.id.captionTextCount)).getText().toString());
        tap(forwardButton(create));

        HomeActivity back = waitFor(HomeActivity.class);
        assertEquals(1, device.activities().size());
        AppServerStub.Request content = request("/v2/create/content");
        assertEquals("0", content.params.get("typeId"));
        assertEquals("true", content.params.get("publicFlag"));
        assertTrue(content.params.get("path"), content.params.get("path").matches("message-content/\\w+_\\d+\\.jpg"));
        assertEquals(content.params.get("path").replace(".jpg", ".thumb.jpg"), content.params.get("thumbPath"));
        assertTrue(reachedStorage(content.params.get("path")));
        assertTrue(reachedStorage(content.params.get("thumbPath")));
        AppServerStub.Request post = request("/v2/create/post");
        assertEquals(text, post.params.get("supplement"));
        assertNotNull(post.params.get("contentId"));

        tap(back.findViewById(R.id.toolbarItemSecondaryProfile));
        Activity profile = waitFor(MeProfileActivity.class);
        waitUntil("the post is first on the profile", () -> {
            TextView first = profile.findViewById(R.id.captionText);
            return first != null && first.isShown() && text.trim().contentEquals(first.getText().toString().trim());
        });
    }

    /**
     * On the own profile, the photo asks for the camera and opens it in photo mode. The
     * host's camera gives an empty picture, so the user picks one from the gallery,
     * crops it and goes on: the photo reaches the server as a multipart /update/user, a toast
     * confirms it, and the server serves the new picture and its .thumb.
     */
    @Test
    public void changeTheProfilePhotoToAPickedOne() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann26", "secret1");
        Device.storeCredentials("ann26", "secret1");
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Gallery.add(0xFFE67E22);

        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        tap(home.findViewById(R.id.toolbarItemSecondaryProfile));
        MeProfileActivity profile = waitFor(MeProfileActivity.class);
        waitUntil("the profile shows its photo", () -> shown(profilePhoto(profile)));
        tap(profilePhoto(profile));

        CreateContentActivity camera = waitFor(CreateContentActivity.class);
        waitUntil("the camera is ready for a photo", () -> "PROFILE PHOTO".contentEquals(title(camera).toString().toUpperCase())
                && (find(camera.getWindow().getDecorView(), CameraRecorderView.class).getStatus() & CameraRecorderView.STATUS_READY) != 0);
        // The host's camera gives an empty picture, so the photo is picked from the gallery.
        pickGalleryPhoto(camera);
        waitUntil("the editor shows", () -> "EDIT".contentEquals(title(camera)));
        ViewGroup tools = (ViewGroup) find(camera.findViewById(R.id.editor), IconTabView.class).getChildAt(0);
        assertEquals("crop only", 1, tools.getChildCount());
        tap(forwardButton(camera));

        waitFor(MeProfileActivity.class);
        waitUntil("a toast confirms the change", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().trim().equals("Profile photo changed"));
        AppServerStub.Request update = request("/v2/update/user");
        assertEquals("" + ann.id, update.params.get("id"));
        String picture = new ObjectMapper().readTree(new URL(server.getBaseUrl() + "/get/user?id=" + ann.id))
                .path("payload").path(0).path("profilePicture").asText();
        assertEquals("image/jpeg", contentType(picture));
        assertEquals("image/jpeg", contentType(picture.replace(".jpg", ".thumb.jpg")));
    }

    /**
     * The "dl" link loads the post and the reaction and downloads their media under a
     * progress dialog. The host has no video decoder, so the stitcher cannot start on the
     * reaction's video: the app shows its error alert, saves nothing, and OK closes the page.
     */
    @Test
    public void saveAPostAndItsReactionFromTheDlLinkStopsAtTheMissingCodec() throws Exception {
        OtherDevice.signUp(server, "ann30", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben30", "secret1");
        long post = ben.post("Look at this");
        long reaction = ben.react(post);
        Device.storeCredentials("ann30", "secret1");
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("dumbstruck://ann30/dl?e=" + post + "&r=" + reaction)));
        waitFor(StitchElicitationActivity.class);
        // The host stops here: the stitcher finds no decoder for the reaction's video.
        waitUntil("the error alert shows", () -> "The video could not be created. Please try again.".equals(alertMessage()));
        ProgressDialog progress = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            progress = shown instanceof ProgressDialog ? (ProgressDialog) shown : progress;
        }
        assertEquals("Creating your video...", ((TextView) progress.findViewById(android.R.id.message)).getText().toString());

        assertEquals("" + post, request("/v2/get/elicitation").params.get("id"));
        assertEquals("" + reaction, request("/v2/get/reaction").params.get("id"));
        assertTrue(reachedStorageGet("reaction-videos/"));
        assertTrue(reachedStorageGet("message-content/"));
        assertNull(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Dumbstruck").listFiles());
        tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        waitUntil("the page closes", () -> !(device.top() instanceof StitchElicitationActivity));
    }

    // --- helpers ---

    /**
     * The device's photo gallery: the media store's images, files on the external storage.
     */
    public static class Gallery extends ContentProvider {
        private static final List<File> photos = new ArrayList<>();

        static void add(int color) throws Exception {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            dir.mkdirs();
            File photo = new File(dir, "IMG_" + photos.size() + ".jpg");
            Files.write(photo.toPath(), host.Media.jpeg(color));
            photos.add(photo);
            Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (int i = 0; i < photos.size(); i++) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        switch (projection[c]) {
                            case MediaStore.Images.Media._ID: row[c] = i + 1; break;
                            case MediaStore.Images.Media.DATA: row[c] = photos.get(i).getAbsolutePath(); break;
                            case MediaStore.Images.Media.WIDTH: case MediaStore.Images.Media.HEIGHT: row[c] = 64; break;
                            case MediaStore.Images.Media.MIME_TYPE: row[c] = "image/jpeg"; break;
                            default: row[c] = null;
                        }
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * On the camera page: the picker button, the photos tab, the first photo, forward.
     */
    private void pickGalleryPhoto(CreateContentActivity camera) {
        waitUntil("the camera page shows", () -> shown(camera.findViewById(R.id.mediaPickerButton)));
        // The page takes the tap only once its camera is ready; until the picker shows, the user
        // taps again (a tap while the picker opens is ignored).
        waitUntil("the picker shows its photos tab", () -> {
            if (shownText(camera.findViewById(R.id.picker), "PHOTOS") == null) {
                tap(camera.findViewById(R.id.mediaPickerButton));
            }
            return shownText(camera.findViewById(R.id.picker), "PHOTOS") != null;
        });
        tap(shownText(camera.findViewById(R.id.picker), "PHOTOS"));
        waitUntil("the gallery's photo shows", () -> find(camera.findViewById(R.id.picker), AspectConstrainedFrameLayout.class) != null);
        tap(find(camera.findViewById(R.id.picker), AspectConstrainedFrameLayout.class));
        waitUntil("forward is enabled", () -> forwardButton(camera).isEnabled());
        tap(forwardButton(camera));
    }

    /**
     * Types the text at the end of the field, a key at a time, and lets the app work.
     */
    private void type(MultiAutoCompleteTextView field, String text) {
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
            device.pump();
        }
    }

    /**
     * Waits for the suggestions and picks the one shown as the text.
     */
    private void complete(MultiAutoCompleteTextView field, String suggestion) {
        waitUntil("suggestions for " + suggestion, () -> field.isPopupShowing() && position(field, suggestion) >= 0);
        field.setListSelection(position(field, suggestion));
        field.performCompletion();
        device.pump();
    }

    private static int position(MultiAutoCompleteTextView field, String suggestion) {
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (suggestion.contentEquals(((TagSearchAdapter) field.getAdapter()).getFilter()
                    .convertResultToString(field.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The photo in the profile's top bar.
     */
    private static View profilePhoto(MeProfileActivity profile) {
        ProfileTopToolbar bar = find(profile.getWindow().getDecorView(), ProfileTopToolbar.class);
        for (int i = 0; bar != null && i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof view.ImageView && bar.getChildAt(i).hasOnClickListeners()) {
                return bar.getChildAt(i);
            }
        }
        return null;
    }

    private static String contentType(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        return c.getResponseCode() == 200 ? c.getContentType() : "status " + c.getResponseCode();
    }

    private static CharSequence title(Activity activity) {
        TextSwitcher title = activity.findViewById(R.id.action_bar_title);
        return ((TextView) title.getCurrentView()).getText();
    }

    /**
     * The top bar's forward icon: the last item of its middle block.
     */
    private static View forwardButton(Activity activity) {
        ViewGroup bar = find(activity.getWindow().getDecorView(), CreateContentTopBar.class);
        ViewGroup middle = (ViewGroup) ((TextSwitcher) bar.findViewById(R.id.action_bar_title)).getParent().getParent();
        return middle.getChildAt(middle.getChildCount() - 1);
    }

    /**
     * A finger drawn across the view, from and to points given as fractions of its size.
     */
    private void drag(View view, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        float w = view.getWidth();
        float h = view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
        for (int i = 1; i <= 10; i++) {
            float f = i / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 16, MotionEvent.ACTION_MOVE,
                    (x0 + (x1 - x0) * f) * w, (y0 + (y1 - y0) * f) * h, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
        device.pump();
    }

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

    private boolean reachedStorageGet(String folder) {
        for (AppServerStub.Request r : server.getRequests()) {
            if (r.method.equals("GET") && r.path.startsWith("/storage/" + folder) && r.code == 200) {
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
