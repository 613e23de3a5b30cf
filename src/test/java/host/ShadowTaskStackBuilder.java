package host;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.os.Bundle;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's side of a task stack start: the framework starts the stack "as user", a path
 * Robolectric does not log, so no activity of the stack would start. Started from an activity,
 * the stack goes through Activity.startActivities, which Robolectric logs for the Device.
 */
@Implements(TaskStackBuilder.class)
public class ShadowTaskStackBuilder {

    @RealObject
    private TaskStackBuilder real;

    @Implementation
    protected void startActivities(Bundle options, UserHandle userHandle) {
        Context source = ReflectionHelpers.getField(real, "mSourceContext");
        if (source instanceof Activity) {
            ((Activity) source).startActivities(real.getIntents(), options);
        } else {
            source.startActivities(real.getIntents(), options);
        }
    }
}
