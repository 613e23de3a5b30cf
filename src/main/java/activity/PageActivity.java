package activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.databinding.Observable;
import android.databinding.ViewDataBinding;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import application.Dumbstruck;

import com.evdevo.dumbstruck.databinding.LayoutNotificationInAppBinding;

import java.util.ArrayList;

import model.appserver.PayloadResponse;
import model.dumbstruck.Interaction;

import navigation.NavigationRequest;

import page.Page;
import page.PageLinkData;

import toolbar.ToolbarItem;

import util.DisplayUtil;
import util.ThreadUtil;

import viewmodel.item.NotificationItemViewModel;

/**
 * Hosts a Page of type P as the layout root, and adds a faux status bar and an in-app notification
 * overlay above it.
 */
public class PageActivity<P extends Page> extends DumbstruckActivity {
    protected static final int NOTIFICATION_IN_APP_ANIMATION_DURATION = 400;
    protected static final int NOTIFICATION_IN_APP_REVEAL_DURATION = 5000;
    protected static final int NOTIFICATION_IN_APP_BOUNCE_PADDING = DisplayUtil.dpToPx(10f);

    protected static final boolean USING_FAUX_STATUS_BAR = true;
    /**
     * KITKAT is API 19.
     */
    protected static final boolean TRANSLUCENT_STATUS_BAR_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    /**
     * This is API 21 and up, because KITKAT_WATCH is API 20.
     */
    protected static final boolean COLORED_STATUS_BAR_SUPPORTED =
            Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH;

    /********************************************************************************
     ****************************** Page State ******************************
     ********************************************************************************/
    protected P page;
    protected boolean isTranslucentStatus;
    protected boolean isInAppNotificationsEnabled = true;
    protected boolean isInAppNotificationRevealed;
    /**
     * Set while a hide animation is pending. A new hide cancels it first.
     */
    protected boolean isInAppNotificationsHideScheduled;

    //Stores the elicitation type hint used in the navigation request
    protected String elicitationTypeHint;
    protected boolean isCore;
    protected NavigationRequest.PresentationType presentationType;
    protected NavigationRequest navigationRequest;


    /********************************************************************************
     ********************************** View Components *****************************
     ********************************************************************************/
    //The fauxStatusBar is a view that mimics the android system status bar. This
    //stores the current height of the status bar. If the value is 0 the status bar
    //is not being used.
    protected int fauxStatusBarHeight;
    protected View fauxStatusBar;
    protected LayoutNotificationInAppBinding inAppNotificationBinding;

    /********************************************************************************
     ********************************** System Components *****************************
     ********************************************************************************/
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    protected int pauseUiVisibility;
    protected View pauseFocus;
    protected int systemUiVisibility;


    /********************************************************************************
     ************************************* Listeners ********************************
     ********************************************************************************/
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    Dumbstruck.ToolTip().onActivityLayout(PageActivity.this);
                }

            };

    protected Observable.OnPropertyChangedCallback statusBarColorChangedListener =
            new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    setStatusBarColor();
                }
            };


    /********************************************************************************
     ******************************* Lifecycle ********************************
     ********************************************************************************/
    @Override
    protected void onApplyThemeResource(Resources.Theme theme, @StyleRes int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Height 0 means the faux status bar is not in use. setTranslucentStatus switches between
        // 0 and the real height.
        fauxStatusBarHeight = DisplayUtil.getStatusBarHeight();

        //Find the navigation information for the activity
        ArrayList<Class<? extends Activity>> currentClasses = new ArrayList<Class<? extends Activity>>();
        // Order is this class, then the flow's core class, then any modal parent. ToolbarItem
        // receives them in this order.
        currentClasses.add(getClass());
        isCore = false;
        presentationType = Dumbstruck.Navigation().findPresentationType(this);
        // A request for this class and presentation type is preferred, with a class-only lookup as
        // the fallback.
        navigationRequest = NavigationRequest.find(getClass(), presentationType);

        if(navigationRequest == null)
            navigationRequest = NavigationRequest.find(getClass());

        //Figure out the elicitation type hint for this activity. First check to see
        //if overridden in the navigation request, otherwise use the elicitation type
        //hint already set for the current flow
        if(navigationRequest != null && !TextUtils.isEmpty(navigationRequest.getElicitationTypeHint())) {
            elicitationTypeHint = navigationRequest.getElicitationTypeHint();
        } else {
            elicitationTypeHint = Dumbstruck.Navigation().getElicitationTypeHint();
        }

        //This activity is the core, no parents to add
        if(presentationType == NavigationRequest.PresentationType.CORE) {
            isCore = true;
        } else {
            //The parent is the core of the current flow
            Class<? extends Activity> currentCoreActivityClass = Dumbstruck.Navigation().getCurrentCoreActivityClass();
            if(currentCoreActivityClass != null)
                currentClasses.add(currentCoreActivityClass);

            //Check for a modal parent
            if(presentationType == NavigationRequest.PresentationType.MODAL_CHILD) {
                Class<? extends Activity> parentClass = Dumbstruck.Navigation().findParentActivityClass(getClass());
                if(parentClass != null)
                    currentClasses.add(parentClass);
            }
        }
        ToolbarItem.setCurrentItems(currentClasses);
        // A core activity has no back target.
        ToolbarItem.setEnabled(ToolbarItem.BACK, !isCore);

        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setTranslucentStatus(boolean translucentStatus) {
        // Does nothing if the value is unchanged or below API 19, so isTranslucentStatus stays
        // false on older devices.
        if(translucentStatus == isTranslucentStatus ||
                !TRANSLUCENT_STATUS_BAR_SUPPORTED)
            return;

        isTranslucentStatus = translucentStatus;

        //Check to see if we can remove the status bar altogether
        if(translucentStatus) {
            //Add translucent flag
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //Remove the status bar
            fauxStatusBarHeight = 0;
        } else {
            // On API 19 and 20 the translucent flag, once added, stays set. Only the faux bar
            // height is restored.
            if(COLORED_STATUS_BAR_SUPPORTED) {
                //Remove translucent flag
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            //Show the status bar
            fauxStatusBarHeight = DisplayUtil.getStatusBarHeight();
        }

        //Re-apply modified insets
        if(page != null) {
            ((View)page).setFitsSystemWindows(!translucentStatus);
        }

        setFauxStatusBarVisibility();
    }

    public boolean isTranslucentStatus() {
        return isTranslucentStatus;
    }




    public void setContentPage(int layoutResourceID) {
        //Inflate the page
        ViewDataBinding pageBinding = DataBindingUtil.setContentView(this, layoutResourceID);

        //Initialize the page
        try {
            // Due to erasure this cast checks only against Page. A root that is not a Page throws
            // here, and the catch logs it, leaving page unchanged.
            page = (P)pageBinding.getRoot();

            //If the status bar is translucent then we want to set this view so that it does
            //not fit the system windows, otherwise it should.
            pageBinding.getRoot().setFitsSystemWindows(!isTranslucentStatus);

            //Keep the layout stable while system ui visibility flags change
            pageBinding.getRoot().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            //Populate the page if it's cached
            page.updateInfo(null);


            //Get the current system ui visibility of the window to determine the
            //what system ui visibility flags are set. This will effect how we
            //display any scaffolding that we have displayed on top of the page.
            detectSystemUiVisibility(getWindow().getAttributes());

            //Listen for status bar color changes
            page.getPageProperties().statusBarColor.addOnPropertyChangedCallback(statusBarColorChangedListener);

            //Do page decor work
            createPageDecorViews();
        } catch (Exception e) {
            //Ensure that the T passed into the activity matches a page in the activity
            Log.e(getClass().getSimpleName(),
                    "Page activity type parameter does not have a matching page in the layout",
                    e);
        }
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        // The faux bar is re-evaluated whenever the window's fullscreen flags change.
        detectSystemUiVisibility(params);
        setFauxStatusBarVisibility();
    }

    protected void detectSystemUiVisibility(WindowManager.LayoutParams params) {
        // The status bar counts as hidden if either the window flag or the system UI flag requests
        // fullscreen.
        boolean hideStatus =
                (params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0 ||
                        (params.systemUiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;

        // This holds a View visibility constant, not system UI flags.
        systemUiVisibility = hideStatus ? View.GONE : View.VISIBLE;
    }

    protected void setFauxStatusBarVisibility() {
        if(fauxStatusBar != null) {
            //Only show the faux status bar if the status bar is in use and the
            //window isn't hiding it.
            fauxStatusBar.setVisibility(fauxStatusBarHeight > 0 && systemUiVisibility == View.VISIBLE ?
                    View.VISIBLE : View.GONE);
        }
    }

    protected void setStatusBarColor() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // page must be non-null, including when the color listener fires.
            getWindow().setStatusBarColor(page.getPageProperties().getStatusBarColor());
        }

        if(fauxStatusBar != null) {
            fauxStatusBar.setBackgroundColor(page.getPageProperties().getStatusBarColor());
        }
    }

    protected void createPageDecorViews() {
        //Get the content view
        final ViewGroup contentView = (ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content);
        LayoutInflater inflater = LayoutInflater.from(this);

        //Lay the content out behind the status bar
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);


        //In app notification view
        inAppNotificationBinding = LayoutNotificationInAppBinding.inflate(
                inflater, contentView, false);
        inAppNotificationBinding.setVm(new NotificationItemViewModel());
        inAppNotificationBinding.getVm().setOnClickCallback(view -> onInAppNotificationClicked(view));
        // INVISIBLE rather than GONE keeps the view laid out, so getHeight() is valid when the
        // reveal positions it off screen.
        inAppNotificationBinding.getRoot().setVisibility(View.INVISIBLE);
        addContentView(inAppNotificationBinding.getRoot(), inAppNotificationBinding.getRoot().getLayoutParams());


        //Add faux status bar
        fauxStatusBar = new View(this);
        fauxStatusBar.setFitsSystemWindows(false);

        setStatusBarColor();
        // The faux bar's layout height is fixed at the value set here. Later height changes only
        // toggle its visibility, through the height > 0 test.
        setFauxStatusBarVisibility();

        // Added after the notification view, so the faux bar draws above it.
        addContentView(fauxStatusBar, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                fauxStatusBarHeight));
    }



    /********************************************************************************
     *************************** Lifecycle ********************************
     ********************************************************************************/
    /**
     * This is called when resuming the activity and also called the first
     * time the activity starts.
     */
    @Override
    public void onResume() {
        super.onResume();

        //If the app is sending the user off to settings or the system has dialogs showing, the
        //user may leave and hide the UI. When they return we have to account for this by
        //checking to see if the dialog was hiding the UI and restore it if true.
        final View pauseFocus = this.pauseFocus;
        if(pauseFocus != null) {
            mainHandler.post(() -> pauseFocus.requestFocus());

            if((pauseFocus.getWindowSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                //The window no longer has the system ui hidden. See if we need to restore
                //it to restore state. Wait a bit for it to settle.
                if((pauseUiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0)
                    //The dialog or activity that was above us hid the UI. So we will restore that state.
                    mainHandler.postDelayed(() -> {
                        // pauseUiVisibility is read when this runs, 200 ms later, not when the
                        // runnable is posted.
                        pauseFocus.setSystemUiVisibility(pauseUiVisibility);
                        pauseFocus.requestFocus();
                    }, 200);
            }
        }

        //Record the current navigation state values
        Dumbstruck.Navigation().setElicitationTypeHint(elicitationTypeHint);
        if(isCore)
            Dumbstruck.Navigation().setCurrentCoreActivityClass(getClass());


        //Pass on resume action to child page
        if(page != null)
            page.onResume();
    }

    @Override
    public void onPause() {
        //Save the focused view for use in restoring the UI the next time the Activity resumes.
        pauseFocus = getWindow().getDecorView().findFocus();
        if(pauseFocus != null)
            pauseUiVisibility = pauseFocus.getSystemUiVisibility();

        super.onPause();

        //Pass on pause action to child page
        if(page != null)
            page.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    /*
     * Instructs the page to perform clean up around finishing.
     */
    @Override
    public void onDestroy() {
        // finish() and onDestroy() both run these hooks. finishPage nulls page, so the page sees
        // onPreFinish and onFinish at most once. The pre-hook runs before the platform call and
        // the other after it.
        preFinishPage();
        super.onDestroy();
        finishPage();
    }

    /*
     * Instructs the page to perform clean up around finishing.
     */
    @Override
    public void finish() {
        preFinishPage();
        super.finish();
        finishPage();
    }

    protected void preFinishPage() {
        if(page != null)
            page.onPreFinish();
    }

    protected void finishPage() {
        if(page != null)
            page.onFinish();

        page = null;
    }


    /*
     * Passes result calls to the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(page != null)
            page.onResult(requestCode, resultCode, data);
    }

    public boolean isInAppNotificationsEnabled() {
        return isInAppNotificationsEnabled;
    }

    public void setIsInAppNotificationsEnabled(boolean isInAppNotificationsEnabled) {
        this.isInAppNotificationsEnabled = isInAppNotificationsEnabled;
    }

    public PageLinkData getPageLinkData() {
        return pageLinkData;
    }

    public P getPage() {
        return page;
    }



    public void onInAppNotificationReceived(Interaction notification) {
        // Notifications are dropped while disabled or when null.
        if(!isInAppNotificationsEnabled || notification == null)
            return;

        if(notification.isLoaded()) {
            revealInAppNotification(notification);
        } else {
            //Load the notification
            Dumbstruck.AppServer().get(notification, Interaction.class)
                    .continueOnMainTread(response -> {
                        PayloadResponse payloadResponse = (PayloadResponse)response;
                        // Only a positive code shows the loaded notification. Anything else is
                        // ignored.
                        if(payloadResponse.getCode() > 0)
                            revealInAppNotification((Interaction)payloadResponse.getPayload());
                    });
        }
    }

    public void onInAppNotificationClicked(View view) {
        scheduleHideInAppNotification(0);
    }


    protected void revealInAppNotification(Interaction notification) {
        if(inAppNotificationBinding == null || notification == null)
            return;

        // Posted to the main thread, because this may be called from a server callback.
        ThreadUtil.postOnHandler(mainHandler, () -> {
            inAppNotificationBinding.getRoot().setVisibility(View.VISIBLE);
            inAppNotificationBinding.getRoot().setAlpha(1);
            inAppNotificationBinding.getVm().setItem(notification);
            // Content is replaced on every call, but only the first reveal animates. Later ones
            // update the visible banner in place.
            if(!isInAppNotificationRevealed) {
                isInAppNotificationRevealed = true;

                // Starts fully above the top edge.
                inAppNotificationBinding.getRoot().setY(-inAppNotificationBinding.getRoot().getHeight());

                // Final y sums the faux bar height, minus the real status bar height when not
                // translucent, minus the bounce padding. For example, with a visible 63 px faux
                // bar and no translucency, 63 − 63 − padding = −padding. When translucent,
                // fauxStatusBarHeight is 0, so the result is also −padding.
                int y = 0;

                //Check for faux status bar showing
                if(fauxStatusBar != null && fauxStatusBar.getVisibility() == View.VISIBLE)
                    y += fauxStatusBarHeight;

                //Check for translucent status and we have a status bar showing
                if(!isTranslucentStatus)
                    y += -DisplayUtil.getStatusBarHeight();

                y -= NOTIFICATION_IN_APP_BOUNCE_PADDING;

                inAppNotificationBinding.getRoot().animate()
                        .setStartDelay(0)
                        .y(y)
                        .setDuration(NOTIFICATION_IN_APP_ANIMATION_DURATION)
                        .setInterpolator(new OvershootInterpolator(1.5f))
                        .withEndAction(() -> scheduleHideInAppNotification(NOTIFICATION_IN_APP_REVEAL_DURATION));
            }
        });
    }

    /**
     * delay is in milliseconds, and a click passes 0. Does nothing if no notification is revealed.
     */
    protected void scheduleHideInAppNotification(int delay) {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            if(isInAppNotificationRevealed) {
                if(isInAppNotificationsHideScheduled)
                    inAppNotificationBinding.getRoot().animate().cancel();

                isInAppNotificationsHideScheduled = true;

                inAppNotificationBinding.getRoot().animate()
                        .setStartDelay(delay)
                        .y(-inAppNotificationBinding.getRoot().getHeight())
                        .setDuration(NOTIFICATION_IN_APP_ANIMATION_DURATION)
                        .setInterpolator(new AnticipateInterpolator(1.5f))
                        .withEndAction(() -> {
                            inAppNotificationBinding.getRoot().setVisibility(View.INVISIBLE);

                            isInAppNotificationRevealed = false;
                            isInAppNotificationsHideScheduled = false;
                        });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The page gets the first chance. Returning true consumes the back press.
        if(page == null || !page.onBackPressed())
            super.onBackPressed();
    }

    public int getFauxStatusBarHeight() {
        return fauxStatusBarHeight;
    }

    public NavigationRequest.PresentationType getPresentationType() {
        return presentationType;
    }

    public NavigationRequest getNavigationRequest() {
        return navigationRequest;
    }

    public boolean isCore() {
        return isCore;
    }
}
