/*
 * Keeps at most one InputActivity showing a form for a page view model, and reuses it when the
 * same form is requested again. showInput records the request in the shared activityArgs and
 * launches the activity with an intent. The new activity reports itself through
 * setCurrentInputActivity and its end through inputActivityClosed. Every state change is posted
 * through Dumbstruck.runOnHandler, and activityCreationPending stops a second launch while one is
 * still starting.
 */
package service;

import android.content.Intent;
import android.view.View;

import application.Dumbstruck;

import com.evdevo.dumbstruck.InputActivity;

import viewmodel.PageViewModel;

public class CustomInputManager
{
    /**
     * Overwritten by each accepted showInput request, so it describes the latest request even
     * while a launch is pending.
     */
    public final InputActivityArgs activityArgs;

    protected InputActivity currentInputActivity;
    protected boolean activityCreationPending;

    public CustomInputManager()
    {
        this.activityArgs = new InputActivityArgs();
    }

    /**
     * The null selects the Integer background overload: the background is left unchanged on reuse
     * and set to 0 on a new launch.
     */
    public void showInput(PageViewModel viewModel, int formLayout)
    {
        showInput(viewModel, formLayout, null);
    }

    public void showInput(PageViewModel viewModel, int formLayout, int customInputLayout, View customInputFocus)
    {
        showInput(viewModel, formLayout, customInputLayout, customInputFocus, null);
    }

    /**
     * Passes 0 as the custom input layout and null as its focus view.
     */
    public void showInput(PageViewModel viewModel, int formLayout, Integer backgroundColor)
    {
        showInput(viewModel, formLayout, 0, null, backgroundColor);
    }

    public void showInput(PageViewModel viewModel, int formLayout, int customInputLayout, View customInputFocus, Integer backgroundColor)
    {
        // Requests without a view model, without its activity or with a zero form layout are
        // ignored.
        if (viewModel != null && viewModel.getActivity() != null && formLayout != 0) {
            Dumbstruck.runOnHandler(() -> {

                this.activityArgs.viewModel = viewModel;
                this.activityArgs.formLayout = formLayout;
                this.activityArgs.customInputLayout = customInputLayout;
                this.activityArgs.customInputFocus = customInputFocus;
                this.activityArgs.isActive = true;

                // The same view model and form layout reuse the open activity and only swap the
                // custom input; any other request closes the activity first.
                if (this.currentInputActivity != null) {
                    // Current input activity is already of the type that's open, just set the custom layout even if there is one.
                    if (this.currentInputActivity.getViewModel() == viewModel &&
                        this.currentInputActivity.getFormViewLayout() == formLayout) {
                        this.currentInputActivity.setCustomInput(customInputLayout, customInputFocus);

                        if (backgroundColor != null) {
                            this.currentInputActivity.setBackgroundColor(backgroundColor);
                        }

                        return;
                    }

                    this.currentInputActivity.close();
                    this.currentInputActivity = null;
                }

                // While a launch is pending no second intent is started. The new arguments are
                // already in activityArgs, and only a non-null color is copied over. A null color
                // on a new launch becomes 0.
                if (!this.activityCreationPending) {
                    this.activityCreationPending = true;
                    this.activityArgs.backgroundColor = backgroundColor != null ? backgroundColor : 0;

                    final Intent inputIntent = new Intent(viewModel.getActivity(), InputActivity.class);
                    viewModel.getActivity().startActivity(inputIntent);
                }
                else if (backgroundColor != null) {
                    this.activityArgs.backgroundColor = backgroundColor;
                }
            });
        }
    }

    public void closeInput()
    {
        Dumbstruck.runOnHandler(() -> {
            // Clearing isActive first means an activity still being created is not kept as current
            // when it registers.
            this.activityArgs.isActive = false;

            if (this.currentInputActivity != null) {
                this.currentInputActivity.close();
            }

            this.currentInputActivity = null;
        });
    }

    public void setCurrentInputActivity(InputActivity createdActivity)
    {
        Dumbstruck.runOnHandler(() -> {
            if (createdActivity != null) {
                // An activity that registers after closeInput is not kept as current, but the
                // pending flag is still reset.
                if (this.activityArgs.isActive) {
                    this.currentInputActivity = createdActivity;
                }
                else {
                    this.currentInputActivity = null;
                }

                this.activityCreationPending = false;
            }
        });
    }

    public void inputActivityClosed(InputActivity createdActivity)
    {
        Dumbstruck.runOnHandler(() -> {
            if (createdActivity != null) {
                // Close reports from any activity other than the current one are ignored. While a
                // launch is pending, the reference is left alone and only the pending flag resets.
                if (createdActivity == this.currentInputActivity) {
                    if (!this.activityCreationPending) {
                        this.currentInputActivity = null;
                    }

                    this.activityCreationPending = false;
                }
            }
        });
    }

    public boolean isInputOpen()
    {
        // A launch still in progress counts as open unless closeInput has run since it started.
        return this.currentInputActivity != null || (this.activityCreationPending && this.activityArgs.isActive);
    }

    public boolean isInputOpen(PageViewModel forViewModel)
    {
        // Compares the requested view model by reference.
        return isInputOpen() && this.activityArgs.viewModel == forViewModel;
    }

    public class InputActivityArgs
    {
        public PageViewModel viewModel;
        public int backgroundColor;
        public int formLayout;
        public int customInputLayout;
        public View customInputFocus;
        public boolean isActive; // The input is actually open, though it might pend its activity creation.
    }

}
