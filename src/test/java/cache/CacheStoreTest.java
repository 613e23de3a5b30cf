package cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;

import application.Dumbstruck;

import appserverstub.AppServerStub;

import host.Media;
import host.ProcessPerTest;
import host.StandIns;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import model.cache.CacheStoreName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The media every screen shows comes through the application's cache stores: downloaded from
 * the stand-in's storage once, kept under the last segment of its path, the oldest dropped past
 * a store's capacity, images brought to the sizes the players expect.
 */
@RunWith(ProcessPerTest.class)
public class CacheStoreTest {

    private static AppServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIns.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Two requests for the same file while it downloads share one download; a later request,
     * whatever its query, finds the file under its name.
     */
    @Test
    public void aFileIsDownloadedOnceAndKeptUnderTheLastSegmentOfItsPath() throws Exception {
        String url = upload("cache/v1/clip.mp4", Media.mp4(), "video/mp4");
        List<CacheRequestEventArgs> done = Collections.synchronizedList(new ArrayList<>());

        fileCache().requestGet(new CacheStoreRequest(CacheStoreName.CONTENT_VIDEOS, url + "?sig=a"), done::add);
        fileCache().requestGet(new CacheStoreRequest(CacheStoreName.CONTENT_VIDEOS, url + "?sig=a"), done::add);
        waitUntil(() -> done.size() == 2);

        String path = new File(Dumbstruck.Current().getCacheDir(), "content_videos/clip.mp4").getPath();
        for (CacheRequestEventArgs args : done) {
            assertEquals(path, args.CachePath());
            assertEquals(Media.mp4().length, args.TotalBytes());
            assertEquals(Media.mp4().length, args.BytesReceived());
        }
        assertArrayEquals(Media.mp4(), Files.readAllBytes(new File(path).toPath()));
        assertEquals(Arrays.asList("clip.mp4"), store(CacheStoreName.CONTENT_VIDEOS).getCachedItems());

        CacheRequestEventArgs again = get(CacheStoreName.CONTENT_VIDEOS, url + "?sig=b");
        assertEquals(path, again.CachePath());
        assertEquals("a cached file needs no download", 0, again.TotalBytes());
        assertEquals(1, downloads("cache/v1/clip.mp4"));
    }

    /**
     * At most four downloads run at once; the others wait for a free slot (which a finished
     * download hands on from the main thread) and then run.
     */
    @Test
    public void requestsBeyondTheFourDownloadSlotsWaitForAFreeOne() throws Exception {
        List<CacheRequestEventArgs> done = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < 6; i++) {
            String url = upload("cache/slot" + i + ".mp4", Media.mp4(), "video/mp4");
            fileCache().requestGet(new CacheStoreRequest(CacheStoreName.CONTENT_VIDEOS, url), done::add);
        }

        long end = System.currentTimeMillis() + 10000;
        while (downloads("cache/slot") < 4 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        Thread.sleep(300);
        assertEquals(4, downloads("cache/slot"));

        waitUntil(() -> done.size() == 6);
        assertEquals(6, downloads("cache/slot"));
        for (CacheRequestEventArgs args : done) {
            assertEquals(Media.mp4().length, args.BytesReceived());
        }
    }

    /**
     * A waiting request whose file got cached meanwhile completes from the cache when a slot
     * frees, and the slot goes on to the next waiting request.
     */
    @Test
    public void aWaitingRequestThatBecameCachedPassesTheSlotOn() throws Exception {
        List<CacheRequestEventArgs> done = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < 4; i++) {
            String url = upload("cache/busy" + i + ".mp4", Media.mp4(), "video/mp4");
            fileCache().requestGet(new CacheStoreRequest(CacheStoreName.CONTENT_VIDEOS, url), done::add);
        }
        String z = upload("cache/z.mp4", Media.mp4(), "video/mp4");
        String x = upload("cache/x.mp4", Media.mp4(), "video/mp4");
        fileCache().requestGet(new CacheStoreRequest(CacheStoreName.CONTENT_VIDEOS, z), done::add);
        fileCache().requestGet(new CacheStoreRequest(CacheStoreName.CONTENT_VIDEOS, x + "?sig=a"), done::add);

        // x reaches the cache another way while both wait
        Files.write(new File(Dumbstruck.Current().getCacheDir(), "content_videos/x.mp4").toPath(), Media.mp4());
        store(CacheStoreName.CONTENT_VIDEOS).put("x.mp4");

        waitUntil(() -> done.size() == 6);
        assertEquals(1, downloads("cache/z.mp4"));
        assertEquals(0, downloads("cache/x.mp4"));
    }

    @Test
    public void aFailedDownloadIsReportedAndNotKept() throws Exception {
        String url = server.getStorageUrl() + "/cache/late.mp4";

        CacheRequestEventArgs failed = get(CacheStoreName.CONTENT_VIDEOS, url);
        assertEquals(-1, failed.TotalBytes());
        assertEquals(0, failed.BytesReceived());
        assertTrue(store(CacheStoreName.CONTENT_VIDEOS).getCachedItems().isEmpty());

        upload("cache/late.mp4", Media.mp4(), "video/mp4");
        CacheRequestEventArgs later = get(CacheStoreName.CONTENT_VIDEOS, url);
        assertEquals(Media.mp4().length, later.BytesReceived());
        assertEquals(2, downloads("cache/late.mp4"));
    }

    /**
     * A store keeps its most recently used files up to its capacity, and the next launch reads
     * the same list back.
     */
    @Test
    public void pastItsCapacityAStoreDropsTheLeastRecentlyUsedFile() throws Exception {
        fileCache().registerCacheStore(new FileDownloadCacheStore("recent_test", 2));
        String a = upload("cache/a.mp4", Media.mp4(), "video/mp4");
        String b = upload("cache/b.mp4", Media.mp4(), "video/mp4");
        String c = upload("cache/c.mp4", Media.mp4(), "video/mp4");

        String pathA = get("recent_test", a).CachePath();
        String pathB = get("recent_test", b).CachePath();
        get("recent_test", a);
        String pathC = get("recent_test", c).CachePath();

        assertEquals(Arrays.asList("c.mp4", "a.mp4"), store("recent_test").getCachedItems());
        assertFalse(new File(pathB).exists());
        assertTrue(new File(pathA).exists() && new File(pathC).exists());

        waitUntil(() -> "c.mp4|a.mp4".equals(Dumbstruck.Preferences().getString("Cache_recent_test", null)));
        assertEquals(Arrays.asList("c.mp4", "a.mp4"), new FileDownloadCacheStore("recent_test", 2).getCachedItems());
    }

    /**
     * A content thumb is brought to the nearest of the sizes the players use (64x64 to 360x320)
     * and gets a mini copy for list cells (33 dp square); a profile photo past the store's pixel
     * limit (400 K) is scaled down.
     */
    @Test
    public void imagesAreBroughtToTheSizesTheScreensUse() throws Exception {
        String url = upload("cache/thumb.jpg", Media.jpeg(0xFF3498DB), "image/jpeg");

        CacheRequestEventArgs args = get(CacheStoreName.CONTENT_THUMBS, url);

        File thumb = new File(args.CachePath());
        assertEquals(thumb.length(), args.TotalBytes());
        assertEquals(args.TotalBytes(), args.BytesReceived());
        assertEquals("360x320", bounds(thumb));
        assertEquals("33x33", bounds(new File(thumb.getParent(), "thumb.mini.jpg")));

        String photo = upload("cache/photo.jpg", largeJpeg(), "image/jpeg");
        assertEquals("500x500", bounds(new File(get(CacheStoreName.PROFILE_IMAGES, photo).CachePath())));
    }

    @Test
    public void clearingTheStoresDeletesTheirFilesAndTellsTheirListeners() throws Exception {
        String thumbUrl = upload("cache/clear.jpg", Media.jpeg(0xFFE74C3C), "image/jpeg");
        String videoUrl = upload("cache/clear.mp4", Media.mp4(), "video/mp4");
        File thumb = new File(get(CacheStoreName.CONTENT_THUMBS, thumbUrl).CachePath());
        File video = new File(get(CacheStoreName.CONTENT_VIDEOS, videoUrl).CachePath());
        File mini = new File(thumb.getParent(), "clear.mini.jpg");
        assertTrue(thumb.exists() && mini.exists() && video.exists());
        AtomicBoolean told = new AtomicBoolean();
        store(CacheStoreName.CONTENT_VIDEOS).cacheClearedEvent().add((store, cleared) -> told.set(cleared));

        fileCache().clearCacheStores();

        assertFalse(thumb.exists() || mini.exists() || video.exists());
        assertTrue(store(CacheStoreName.CONTENT_THUMBS).getCachedItems().isEmpty());
        assertTrue(told.get());
        assertEquals(Media.mp4().length, get(CacheStoreName.CONTENT_VIDEOS, videoUrl).BytesReceived());
        assertEquals(2, downloads("cache/clear.mp4"));
    }

    private static CacheStoreManager fileCache() {
        return Dumbstruck.FileCache();
    }

    private static CacheStore store(String name) {
        return fileCache().getCacheStore(name);
    }

    /**
     * Requests the file as the views do, and waits for the answer on the main thread.
     */
    private static CacheRequestEventArgs get(String storeName, String url) {
        List<CacheRequestEventArgs> done = Collections.synchronizedList(new ArrayList<>());
        fileCache().requestGet(new CacheStoreRequest(storeName, url), done::add);
        waitUntil(() -> !done.isEmpty());
        return done.get(0);
    }

    /**
     * Puts the bytes in the stand-in's storage, as an upload does; their URL.
     */
    private static String upload(String name, byte[] bytes, String contentType) throws IOException {
        HttpURLConnection put = (HttpURLConnection) new URL(server.getStorageUrl() + "/" + name).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = put.getOutputStream()) {
            out.write(bytes);
        }
        assertEquals(200, put.getResponseCode());
        return server.getStorageUrl() + "/" + name;
    }

    /**
     * How many downloads of files whose names start so reached the storage.
     */
    private static long downloads(String name) {
        return server.getRequests().stream().filter(r -> r.method.equals("GET") && r.path.startsWith("/storage/" + name)).count();
    }

    private static byte[] largeJpeg() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static String bounds(File image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        return options.outWidth + "x" + options.outHeight;
    }

    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
