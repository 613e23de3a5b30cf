/*
 * Launch screen that waits for app initialisation and then picks a destination: home for a
 * logged-in user, a linked page with a back stack built by TaskStackBuilder, or the start screen.
 * The choice is made in the continueWith step of Dumbstruck.init() and yields either a single
 * Intent or a TaskStackBuilder, which is stored in intentObj on the main thread. Launching waits
 * while an alert is on screen. pushNextIntent starts the target only when a result exists and no
 * dialog is shown, and it is called both when the result arrives and when a dialog is dismissed,
 * so whichever comes last triggers navigation.
 */
package com.evdevo.dumbstruck;

import activity.DumbstruckActivity;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import application.Dumbstruck;

import model.appserver.Authentication;
import model.appserver.Response;

import navigation.NavigationRequest;

public class SplashActivity extends DumbstruckActivity {

    /**
     * Boolean extra added to single-intent launches so the target knows it came from the splash;
     * activities started through a TaskStackBuilder do not get it.
     */
    public static final String EXTRA_SPLASH_TRANSITION_PAGE = "com.evdevo.dumbstruck.IsSplashTransitionPage";

    /**
     * True while an alert is on screen; pushNextIntent does nothing while it is set.
     */
    private boolean isDialogShown = false;
    /**
     * The routing result: an Intent, a TaskStackBuilder, or null until the init chain completes.
     */
    private Object intentObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);

        ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        // Lets the splash layout extend under the status bar.
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // A crash-flag extra on the launch intent shows a crash alert first, and navigation waits
        // until it is dismissed.
        if (getIntent().hasExtra("com.evdevo.dumbstruck.CrashFlag")) {
            showDialog(R.string.alert_crash_exception_title, R.string.alert_crash_exception_message);
        }

        Dumbstruck.init()
                .continueWith(object -> {
                        boolean isAuthenticated = Dumbstruck.isLoggedIn();
                        // A link counts as anonymous only for a user who is not logged in and
                        // whose link data names an anonymous action.
                        boolean isAnonymousLink = !isAuthenticated && pageLinkData != null && pageLinkData.getAnonymousAction() != null;

                        Intent intent = null;
                        TaskStackBuilder taskStackBuilder = null;
                        Object ret = null;

                        if(isAuthenticated || isAnonymousLink) {
                            // The root screen placed beneath any linked page: home when logged in,
                            // start for an anonymous link.
                            Intent rootIntent = new Intent(this, isAuthenticated ? HomeActivity.class : StartActivity.class);
                            if (pageLinkData != null) {
                                // Logged-in users follow the link's normal action and anonymous
                                // users its anonymous action; if no intent can be created, only
                                // the root is launched.
                                intent = Dumbstruck.PageLink().createIntent(this, isAnonymousLink ? pageLinkData.getAnonymousAction() : pageLinkData.getAction(), pageLinkData.getReferrer(), pageLinkData.getParameters());
                                if (intent != null) {
                                    if (pageLinkData.getInteraction() != null) {
                                        // The interaction behind the link is acknowledged only
                                        // when the link resolves to an intent.
                                        Dumbstruck.Me().acknowledgeNotification(pageLinkData.getInteraction());
                                    }

                                    // An anonymous link always gets a back stack rooted at the
                                    // start screen.
                                    if (!isAuthenticated) {
                                        taskStackBuilder = TaskStackBuilder.create(this).addNextIntent(rootIntent);
                                        ret = taskStackBuilder;
                                    }

                                    Class<? extends Activity> activityCls = Dumbstruck.PageLink().getClassForAction(isAnonymousLink ? pageLinkData.getAnonymousAction() : pageLinkData.getAction());
                                    // Pages not presented as CORE also need the root beneath them.
                                    // For example, an authenticated link to a modal page yields
                                    // the stack [home, linked page], while a core page is started
                                    // alone as a single intent.
                                    NavigationRequest.PresentationType presentationType = Dumbstruck.Navigation().findPresentationType(activityCls);
                                    if (presentationType != NavigationRequest.PresentationType.CORE) {
                                        if (ret == null) {
                                            taskStackBuilder = TaskStackBuilder.create(this).addNextIntent(rootIntent);
                                            ret = taskStackBuilder;
                                        }
                                        // A modal child also gets its parent screen between the
                                        // root and the link, giving [root, parent, linked page]
                                        // when a parent class is found.
                                        if(presentationType == NavigationRequest.PresentationType.MODAL_CHILD){
                                            Class<? extends Activity> parent = Dumbstruck.Navigation().findParentActivityClass(activityCls);
                                            if(parent != null){
                                                Intent parentIntent = new Intent(this, parent);
                                                taskStackBuilder.addNextIntent(parentIntent);
                                            }
                                        }
                                    }
                                    // ret is set here only when a stack was created above, so
                                    // taskStackBuilder is non-null whenever this branch runs.
                                    if (ret != null) {
                                        // the linked page goes on top of the back stack
                                        taskStackBuilder.addNextIntent(intent);
                                    }
                                }else {
                                    // The link could not be resolved, so only the root screen is
                                    // launched.
                                    intent = rootIntent;
                                }
                            } else {
                                intent = rootIntent;
                            }
                        }else{
                            // Not logged in and no anonymous link: an auth error with response
                            // code -98 is shown as a server-error alert, but the start screen is
                            // still chosen.
                            if (Authentication.isError(Dumbstruck.AppServer().getCurrentAuth())) {
                                Response response = Dumbstruck.AppServer().getCurrentAuth().getResponse();
                                if(response.getCode() == -98){
                                    showDialog(R.string.alert_server_error_title, response.getMessage());
                                }
                            }
                            intent = new Intent(this, StartActivity.class);
                        }
                        // When no stack was built, the single intent is the result.
                        if(ret == null) {
                            ret = intent;
                        }
                        return ret;
                    }
                )
                .continueOnMainTread(intentObj -> {
                    // Stored so that a later dialog dismissal can retry the launch.
                    this.intentObj = intentObj;
                    pushNextIntent();
                });


    }

    /**
     * Resolves the message resource to text and delegates to the CharSequence overload.
     */
    private void showDialog(int title, int message) {
        showDialog(title, Dumbstruck.string(message));
    }

    private void showDialog(int title, CharSequence message) {
        // Makes this activity the current one before the alert is shown through
        // Dumbstruck.Alert().
        Dumbstruck.setCurrentActivity(this);

        // Set before the alert appears, so a routing result that arrives in the meantime is held
        // back.
        isDialogShown = true;

        Dumbstruck.Alert().showOkAlert(title, message).setOnDismissListener(dialog -> {
            // On dismissal, the flag is cleared and the launch is retried through
            // Dumbstruck.runOnHandler; if the result has not arrived yet, nothing starts until it
            // does.
            Dumbstruck.runOnHandler(() -> {
                isDialogShown = false;
                pushNextIntent();
            });
        });
    }

    private void pushNextIntent() {
        // Does nothing unless a routing result exists and no alert is showing; both callers rely
        // on this check.
        if(intentObj != null && !isDialogShown) {
            if (intentObj instanceof Intent) {
                Intent intent = (Intent) intentObj;
                // Only single intents are marked with the splash-transition extra.
                intent.putExtra(EXTRA_SPLASH_TRANSITION_PAGE, true);
                startActivity(intent);
            } else if (intentObj instanceof TaskStackBuilder) {
                ((TaskStackBuilder) intentObj).startActivities();
            }
        }
    }
}
