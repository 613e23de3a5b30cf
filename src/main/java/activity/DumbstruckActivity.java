package activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import annotation.NavigationGroup;

import application.Dumbstruck;

import page.PageLinkData;

/**
 * Base activity for the app. Group finishing works by returning a result that carries group flags,
 * so each caller in the same group finishes in turn.
 */
public class DumbstruckActivity extends AppCompatActivity {
    public static final String EXTRA_FINISH_GROUP_FLAGS = "com.evdevo.dumbstruck.finishGroups";


    protected Integer groupId;
    protected PageLinkData pageLinkData;


    /********************************************************************************
     *************************************** Groups *********************************
     ********************************************************************************/
    /**
     * Gets the group ID of this activity. Returns 0 if not part of any group.
     *
     * @return The group ID of this activity
     */
    public int getGroupId() {
        // The group ID is cached after the first lookup, so the annotation is read only once per
        // instance. Null means it has not been looked up yet.
        if(groupId != null)
            return groupId;

        try {
            //Get the group of the activity
            Class activityClass = getClass();
            // The annotation is read from the runtime class, so a subclass's own annotation
            // decides the group.
            NavigationGroup navigationGroup = (NavigationGroup)activityClass.getAnnotation(NavigationGroup.class);
            if(navigationGroup != null) {
                //Grouped
                groupId = navigationGroup.value();
                return groupId;
            }
        } catch (Exception e) {
            // Any failure falls through and caches group 0.
            Log.d(getClass().getSimpleName(), "Exception getting group ID.", e);
        }

        //Not grouped
        groupId = 0;
        return 0;
    }


    /**
     * Finishes the activities of all groups.
     * <br>
     * The groups to finish are passed to the activity that started the current activity by
     * calling setResult, where the resultCode will be -1 (Activity.RESULT_OK).
     */
    public void finishAllGroups() { finishAllGroups(RESULT_OK); }

    /**
     * Finishes the activities of the current group with a result code of RESULT_OK.
     */
    public void finishCurrentGroup() { finishCurrentGroup(RESULT_OK); }

    /**
     * Finishes only the activities with the given group flags.
     *
     * @param groupFlags The groups to finish. Holds IDs of the groups to finish.
     */
    public void finishGroups(int groupFlags) {
        finishGroups(RESULT_OK, groupFlags);
    }

    /**
     * Finishes all groups activities and finishes.
     *
     * @param resultCode The result code of the operation
     */
    public void finishAllGroups(int resultCode) {
        // 0xFFFF matches every group ID that has a bit in the low 16 bits. Group 0 never matches,
        // so an ungrouped caller stops the chain.
        finishGroups(resultCode, 0xFFFF);
    }

    /**
     * Finishes only the current group activities and finishes.
     *
     * @param resultCode The result code of the operation
     */
    public void finishCurrentGroup(int resultCode) {
        // An ungrouped activity passes 0, so only this activity finishes. Its caller's check (id &
        // 0) is always 0.
        finishGroups(resultCode, getGroupId());
    }

    /**
     * Finishes all activities within the specified group.
     *
     * @param resultCode The code that will be returned to the activities.
     * @param groupFlags The groups to finish. Holds IDs of the groups to finish.
     */
    public void finishGroups(int resultCode, int groupFlags) {
        // The launching intent is reused as the result data, so the flags also stay on this
        // activity's own intent. onNewIntent does not replace getIntent().
        getIntent().putExtra(EXTRA_FINISH_GROUP_FLAGS, groupFlags);
        setResult(resultCode, getIntent());
        finish();
    }


    /********************************************************************************
     ************************************** Lifecycle *******************************
     ********************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageLinkData = Dumbstruck.PageLink().parseIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance re-parses the page link from the new intent rather than from
        // getIntent().
        pageLinkData = Dumbstruck.PageLink().parseIntent(intent);
    }

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        super.onStart();
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        Dumbstruck.setCurrentActivity(this);
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
        Dumbstruck.unsetCurrentActivity(this);
    }

    /** {@inheritDoc} */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * This is called when an activity returns to this one. Passes on finish group commands,
     * otherwise gives Facebook and Twitter a chance to handle the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Group IDs are treated as bit flags. Group 2 with flags 3 gives 2 & 3 = 2, so this
        // activity finishes too, with the same result code and flags. Group 4 with flags 3 gives
        // 0, so the chain stops here.
        if(data != null && data.hasExtra(EXTRA_FINISH_GROUP_FLAGS)) {
            int groupFlags = data.getIntExtra(EXTRA_FINISH_GROUP_FLAGS, 0);
            if((getGroupId() & groupFlags) != 0) {
                //This activity is grouped with the finishing activity, pass on the finish groups
                //command.
                finishGroups(resultCode, groupFlags);
                // A cascading finish skips the Facebook and Twitter callbacks.
                return;
            }
        }

        //Give facebook a chance to respond to the result
        Dumbstruck.Facebook().callbackManager.onActivityResult(requestCode, resultCode, data);

        //Give twitter a chance to respond to the result
        Dumbstruck.Twitter().getAuthClient().onActivityResult(requestCode, resultCode, data);
    }

    //This is called when permissions have been granted
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Dumbstruck.Permissions().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
