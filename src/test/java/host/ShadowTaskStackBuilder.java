package host;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's side of a task stack: the framework hands the stack to the system's activity
 * manager, which Robolectric does not record. Here the builder's source context starts the
 * intents itself, in order, so the device starts them as the system would.
 */
@Implements(TaskStackBuilder.class)
public class ShadowTaskStackBuilder {

    @RealObject
    private TaskStackBuilder real;

    @Implementation
    protected void startActivities(Bundle options) {
        try {
            Field source = TaskStackBuilder.class.getDeclaredField("mSourceContext");
            source.setAccessible(true);
            ((Context) source.get(real)).startActivities(real.getIntents(), options);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
