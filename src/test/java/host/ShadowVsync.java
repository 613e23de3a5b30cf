package host;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.res.android.NativeObjRegistry;
import org.robolectric.shadows.ShadowDisplayEventReceiver;

/**
 * The display's vsync: each window's choreographer (one per thread that shows a window) that asks
 * for a frame gets the next vsync, which Device gives as its clock moves on. Robolectric gives
 * one vsync to one choreographer only, so a window shown from a background thread (an alert
 * from a HandlerThread) starved while a main-thread window asked for a frame every frame.
 */
@Implements(className = "android.view.DisplayEventReceiver", isInAndroidSdk = false)
public class ShadowVsync extends ShadowDisplayEventReceiver {

    private static final Set<Long> waiting = new LinkedHashSet<>();

    @Implementation
    protected static void nativeScheduleVsync(long receiverPtr) {
        synchronized (waiting) {
            waiting.add(receiverPtr);
        }
    }

    /**
     * One vsync: every choreographer that asked for a frame since the last one gets it.
     */
    static void vsync() {
        List<Long> due;
        synchronized (waiting) {
            due = new ArrayList<>(waiting);
            waiting.clear();
        }
        if (due.isEmpty()) {
            return;
        }
        try {
            Field registryField = ShadowDisplayEventReceiver.class.getDeclaredField("nativeObjRegistry");
            registryField.setAccessible(true);
            NativeObjRegistry<?> registry = (NativeObjRegistry<?>) registryField.get(null);
            for (long ptr : due) {
                Object receiver = registry.peekNativeObject(ptr);
                if (receiver != null) {
                    Method doVsync = receiver.getClass().getDeclaredMethod("doVsync");
                    doVsync.setAccessible(true);
                    doVsync.invoke(receiver);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
